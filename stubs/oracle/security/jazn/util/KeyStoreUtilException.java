/*
 * Stand-in for the vendor JAAS provider's key store failure.
 */
package oracle.security.jazn.util;

public class KeyStoreUtilException extends Exception
{
  public KeyStoreUtilException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
