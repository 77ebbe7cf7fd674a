/*
 * Stand-in for the host container's interceptor context: the global, port and operation
 * configurations that apply to the interceptor.
 */
package oracle.j2ee.ws.common.mgmt;

public class InterceptorContext
{
  private final Object globalConfig;
  private final Object portConfig;
  private final Object operationConfig;

  public InterceptorContext(Object globalConfig, Object portConfig, Object operationConfig)
  {
    this.globalConfig = globalConfig;
    this.portConfig = portConfig;
    this.operationConfig = operationConfig;
  }

  public Object getGlobalConfig()
  {
    return globalConfig;
  }

  public Object getPortConfig()
  {
    return portConfig;
  }

  public Object getOperationConfig()
  {
    return operationConfig;
  }
}
