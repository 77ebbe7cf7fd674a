/*
 * Joins a port's own security settings with the global descriptor's. configure loads the port's
 * key store and keys through a ConfigVisitor, and each getter returns the port value when one was
 * loaded, otherwise the global one. The choice is made field by field, so the key store can come
 * from the port while the signature key comes from the global descriptor. createInterceptor hands
 * this object to a client or service interceptor, which then reads keys, trust policy, cache TTL
 * and clock skew through it.
 */
package oracle.security.wss.interceptors;

import java.security.KeyStore;

import oracle.j2ee.ws.common.mgmt.ConfigException;
import oracle.j2ee.ws.common.mgmt.Interceptor;
import oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor;
import oracle.security.crypto.cert.TrustedCAPolicy;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.jazn.util.KeyStoreUtil;
import oracle.security.jazn.util.KeyStoreUtilException;
import oracle.security.wss.SecurityMessages;
import oracle.security.wss.config.ConfigVisitor;
import oracle.security.wss.config.SecurityGlobal;
import oracle.security.wss.config.SecurityPort;
import oracle.security.wss.config.VisitableConfig;

/**
 * Holds a port's security config and the key material loaded from it. A client has no global
 * config, so the port's own keys are loaded here; where the port names none, the global
 * descriptor's are used.
 */
public class SecurityPortDescriptor
  implements InterceptorPortDescriptor
{
  private SecurityDescriptor _descriptor;
  private SecurityPort _portConfig = null;
  /**
   * Starts empty, so before configure every getter falls back to the global descriptor.
   */
  private ConfigVisitor _keys = new ConfigVisitor();
  private TrustedCAPolicy _trustedCAPolicy = null;

  public SecurityPortDescriptor(SecurityDescriptor descriptor)
  {
    _descriptor = descriptor;
  }

  public void configure(Object portConfig)
  {
    try
    {
      _portConfig = (SecurityPort)portConfig;
      // Reset before loading, so a second configure never keeps keys or a trust policy from the
      // previous port config, and a null config falls back wholly to the global descriptor.
      _keys = new ConfigVisitor();
      _trustedCAPolicy = null;
      if (_portConfig == null)
        return;
      // The global descriptor's type decides whether load errors name the client or the service
      // key store.
      _keys.visitGlobalConfig(new VisitableConfig(_portConfig, _descriptor.getType()));
      // A port trust policy is built only when the port has both its own key store and a signature
      // key entry; otherwise the global policy applies.
      if ((_keys.m_keyStore != null) && (_portConfig.getSignatureKey() != null))
        _trustedCAPolicy = KeyStoreUtil.getTrustedCAPolicy(_keys.m_keyStore, _portConfig.getSignatureKey().getAlias(), _keys.m_signCert);
    }
    catch (KeyStoreUtilException | ConfigException e)
    {
      // As SecurityDescriptor.configure: logged, then rethrown unchecked with the cause.
      SecurityMessages.severeInvalidConfiguration(e);
      throw new RuntimeException("Invalid configuration ", e.getCause());
    }
  }

  /**
   * The interceptor for this port, a client's or a service's as the global descriptor's type.
   */
  public Interceptor createInterceptor()
  {
    if (_descriptor.getType() == SecurityConstants.CLIENT_INTERCEPTOR)
      return new ClientSecurityInterceptor(this);
    return new ServiceSecurityInterceptor(this);
  }

  public SecurityPort getConfig()
  {
    return _portConfig;
  }

  public SecurityGlobal getGlobalConfig()
  {
    return _descriptor.getConfig();
  }

  public KeyStore getKeyStore()
  {
    return _keys.m_keyStore != null ? _keys.m_keyStore : _descriptor.getKeyStore();
  }

  public PrivateKey getSignatureKey()
  {
    return _keys.m_signKey != null ? _keys.m_signKey : _descriptor.getSignatureKey();
  }

  public PrivateKey getEncryptionKey()
  {
    return _keys.m_encKey != null ? _keys.m_encKey : _descriptor.getEncryptionKey();
  }

  public X509 getSignatureCert()
  {
    return _keys.m_signCert != null ? _keys.m_signCert : _descriptor.getSignatureCert();
  }

  public X509 getEncryptionCert()
  {
    return _keys.m_encCert != null ? _keys.m_encCert : _descriptor.getEncryptionCert();
  }

  public TrustedCAPolicy getTrustedCAPolicy()
  {
    return _trustedCAPolicy != null ? _trustedCAPolicy : _descriptor.getTrustedCAPolicy();
  }

  /**
   * The cache TTL and clock skew have no port-level setting and always come from the global
   * descriptor.
   */
  public int getCacheTtl()
  {
    return _descriptor.getCacheTtl();
  }

  public int getClockSkew()
  {
    return _descriptor.getClockSkew();
  }
}
