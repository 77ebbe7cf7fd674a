package oracle.security.wss.config;

/**
 * A global or port configuration whose key store, keys and certificates a ConfigVisitor loads.
 * The type is the interceptor's, 1 for a client and 2 for a service.
 */
public class VisitableConfig
{
  private SecurityConfigType _config;
  private int _type;

  public VisitableConfig(SecurityConfigType config, int type)
  {
    _config = config;
    _type = type;
  }

  public SecurityConfigType getConfig()
  {
    return _config;
  }

  public int getType()
  {
    return _type;
  }
}
