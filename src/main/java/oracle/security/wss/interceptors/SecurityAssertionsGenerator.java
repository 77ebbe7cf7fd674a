package oracle.security.wss.interceptors;

import oracle.j2ee.ws.common.processor.model.mgmt.CapabilityAssertionsGenerator;

/**
 * The security interceptor's capability assertions generator; the host calls nothing on it.
 */
public class SecurityAssertionsGenerator
  implements CapabilityAssertionsGenerator
{
}
