/*
 * Stand-in for the host container's interceptor contract: the container initialises an
 * interceptor with its context and hands it each request and response.
 */
package oracle.j2ee.ws.common.mgmt;

import javax.xml.rpc.handler.HandlerInfo;

public interface Interceptor
{
  void init(HandlerInfo info);

  void destroy();

  boolean handleRequest(InterceptorMessageContext messageContext);

  boolean handleResponse(InterceptorMessageContext messageContext);
}
