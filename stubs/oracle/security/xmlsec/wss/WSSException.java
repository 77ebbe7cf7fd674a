/*
 * Stand-in for the vendor XML security library's WS-Security failure: a fault code and a fault
 * string.
 */
package oracle.security.xmlsec.wss;

import javax.xml.namespace.QName;

/**
 * Keeps the fault string as the message, and the QName's namespace and local part as a FaultCode.
 */
public class WSSException extends Exception
{
  private final FaultCode faultCode;

  public WSSException(QName faultCode, String faultString, Throwable cause)
  {
    super(faultString, cause);
    this.faultCode = new FaultCode(faultCode.getNamespaceURI(), faultCode.getLocalPart());
  }

  public FaultCode getFaultCode()
  {
    return faultCode;
  }

  public String getFaultString()
  {
    return getMessage();
  }

  public static class FaultCode
  {
    private final String namespace;
    private final String localPart;

    FaultCode(String namespace, String localPart)
    {
      this.namespace = namespace;
      this.localPart = localPart;
    }

    public String getNamespace()
    {
      return namespace;
    }

    public String getLocalPart()
    {
      return localPart;
    }
  }
}
