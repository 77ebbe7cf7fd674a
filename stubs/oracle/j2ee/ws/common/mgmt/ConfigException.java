/*
 * Stand-in for the host container's management exception: a configuration that cannot be read
 * or used.
 */
package oracle.j2ee.ws.common.mgmt;

public class ConfigException extends Exception
{
  public ConfigException(String message)
  {
    super(message);
  }

  public ConfigException(Throwable cause)
  {
    super(cause);
  }

  public ConfigException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
