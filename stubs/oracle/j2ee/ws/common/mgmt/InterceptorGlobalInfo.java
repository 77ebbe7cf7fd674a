/*
 * Stand-in for what the host container hands an interceptor's global descriptor at init.
 */
package oracle.j2ee.ws.common.mgmt;

public class InterceptorGlobalInfo
{
}
