/*
 * Logs the security interceptor's severe errors through the shared SecurityLogger. Only the
 * configuration error passes the exception itself, which keeps its stack trace; the other two log
 * text alone.
 */
package oracle.security.wss;

import java.util.logging.Level;

import oracle.security.jazn.util.SecurityLogger;

/**
 * Severe messages of the security interceptor, logged through SecurityLogger.
 */
public class SecurityMessages
{
  public static void severeInvalidConfiguration(Exception e)
  {
    SecurityLogger.getLogger().log(Level.SEVERE, "Invalid security configuration: " + e.getMessage(), e);
  }

  public static void severeInvalidAuthenticationType(int type)
  {
    SecurityLogger.getLogger().severe("Invalid authentication type: " + type);
  }

  public static void severeNoLoginmodule(String name)
  {
    SecurityLogger.getLogger().severe("No LoginModule configured for " + name);
  }
}
