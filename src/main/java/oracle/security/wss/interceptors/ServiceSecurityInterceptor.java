/*
 * Service side of the port's security interceptor: incoming requests go through the base class's
 * inbound handling and outgoing responses through its outbound handling, the mirror of
 * ClientSecurityInterceptor.
 */
package oracle.security.wss.interceptors;

import oracle.j2ee.ws.common.mgmt.InterceptorMessageContext;

/**
 * The service security interceptor: checks requests and secures responses.
 */
public class ServiceSecurityInterceptor
  extends AbstractSecurityInterceptor
{
  public ServiceSecurityInterceptor(SecurityPortDescriptor portDescriptor)
  {
    super(portDescriptor);
  }

  public int getInterceptorType()
  {
    return SecurityConstants.SERVICE_INTERCEPTOR;
  }

  public boolean handleRequest(InterceptorMessageContext messageContext)
  {
    return handleInbound(messageContext);
  }

  public boolean handleResponse(InterceptorMessageContext messageContext)
  {
    return handleOutbound(messageContext);
  }
}
