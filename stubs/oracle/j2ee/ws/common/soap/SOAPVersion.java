/*
 * Stand-in for the host container's SOAP versions, named by their version strings.
 */
package oracle.j2ee.ws.common.soap;

public class SOAPVersion
{
  public static final SOAPVersion SOAP_11 = new SOAPVersion();
  public static final SOAPVersion SOAP_12 = new SOAPVersion();

  public static SOAPVersion getSOAPVersionForVersionFailIfUnknown(String version) throws SOAPVersionException
  {
    if ("1.1".equals(version))
      return SOAP_11;
    if ("1.2".equals(version))
      return SOAP_12;
    throw new SOAPVersionException("Unknown SOAP version " + version);
  }
}
