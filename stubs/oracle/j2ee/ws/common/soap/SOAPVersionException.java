/*
 * Stand-in for the host container's unknown SOAP version error.
 */
package oracle.j2ee.ws.common.soap;

public class SOAPVersionException extends Exception
{
  public SOAPVersionException(String message)
  {
    super(message);
  }
}
