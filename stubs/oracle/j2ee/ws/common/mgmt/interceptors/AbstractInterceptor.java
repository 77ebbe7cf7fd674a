/*
 * Stand-in for the host container's base class of interceptors.
 */
package oracle.j2ee.ws.common.mgmt.interceptors;

import oracle.j2ee.ws.common.mgmt.Interceptor;

public abstract class AbstractInterceptor
  implements Interceptor
{
}
