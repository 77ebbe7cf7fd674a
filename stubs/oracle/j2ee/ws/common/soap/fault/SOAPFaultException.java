/*
 * Stand-in for the host container's SOAP fault exception, a JAX-RPC SOAPFaultException.
 */
package oracle.j2ee.ws.common.soap.fault;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;

public class SOAPFaultException extends javax.xml.rpc.soap.SOAPFaultException
{
  public SOAPFaultException(QName faultCode, String faultString, String faultActor, Detail detail)
  {
    super(faultCode, faultString, faultActor, detail);
  }
}
