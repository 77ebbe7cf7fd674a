/*
 * Stand-in for the vendor JAAS provider's logger: the "oracle.security.wss" java.util.logging
 * logger.
 */
package oracle.security.jazn.util;

import java.util.logging.Logger;

public class SecurityLogger
{
  public static Logger getLogger()
  {
    return Logger.getLogger("oracle.security.wss");
  }
}
