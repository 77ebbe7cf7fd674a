/*
 * Stand-in for the host container's contract for an interceptor's per-port descriptor.
 */
package oracle.j2ee.ws.common.mgmt;

public interface InterceptorPortDescriptor
{
  void configure(Object portConfig);
}
