/*
 * Stand-in for the host container's SOAP 1.1 fault exception.
 */
package oracle.j2ee.ws.common.soap.fault;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;

public class SOAP11FaultException extends SOAPFaultException
{
  public SOAP11FaultException(QName faultCode, String faultString, String faultActor, Detail detail)
  {
    super(faultCode, faultString, faultActor, detail);
  }
}
