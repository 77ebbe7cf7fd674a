/*
 * Stand-in for the host container's contract for an interceptor's per-port descriptor: the
 * container configures it and asks it for the port's interceptor.
 */
package oracle.j2ee.ws.common.mgmt;

public interface InterceptorPortDescriptor
{
  void configure(Object portConfig);

  Interceptor createInterceptor();
}
