/*
 * Stand-in for the host container's contract for publishing an interceptor's capabilities; the
 * container calls nothing on it here.
 */
package oracle.j2ee.ws.common.processor.model.mgmt;

public interface CapabilityAssertionsGenerator
{
}
