/*
 * Stand-in for the host container's contract for an interceptor's global descriptor: the
 * container initialises it, takes its serializers, configures it and asks it for port
 * descriptors.
 */
package oracle.j2ee.ws.common.mgmt;

import oracle.j2ee.ws.common.processor.model.mgmt.CapabilityAssertionsGenerator;

public interface InterceptorGlobalDescriptor
{
  String getInterceptorName();

  void init(InterceptorGlobalInfo info);

  void destroy();

  ConfigSerializer getGlobalSerializer();

  ConfigSerializer getPortSerializer();

  ConfigSerializer getOperationSerializer();

  void configure(Object globalConfig);

  InterceptorPortDescriptor createPortDescriptor();

  CapabilityAssertionsGenerator getCapabilityAssertionsGenerator();
}
