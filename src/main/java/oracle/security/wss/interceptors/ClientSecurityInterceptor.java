/*
 * Client side of the port's security interceptor: outgoing requests go through the base class's
 * outbound handling and incoming responses through its inbound handling, the reverse of
 * ServiceSecurityInterceptor.
 */
package oracle.security.wss.interceptors;

import oracle.j2ee.ws.common.mgmt.InterceptorMessageContext;

/**
 * The client security interceptor: secures requests and checks responses.
 */
public class ClientSecurityInterceptor
  extends AbstractSecurityInterceptor
{
  public ClientSecurityInterceptor(SecurityPortDescriptor portDescriptor)
  {
    super(portDescriptor);
  }

  public int getInterceptorType()
  {
    return SecurityConstants.CLIENT_INTERCEPTOR;
  }

  public boolean handleRequest(InterceptorMessageContext messageContext)
  {
    return handleOutbound(messageContext);
  }

  public boolean handleResponse(InterceptorMessageContext messageContext)
  {
    return handleInbound(messageContext);
  }
}
