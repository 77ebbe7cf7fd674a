/*
 * Stand-in for the host container's message context handed to interceptors.
 */
package oracle.j2ee.ws.common.mgmt;

import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.handler.SOAPMessageContextImpl;

public class InterceptorMessageContext extends SOAPMessageContextImpl
{
  public InterceptorMessageContext(SOAPMessage message)
  {
    super(message);
  }
}
