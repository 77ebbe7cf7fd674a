/*
 * Holds the interceptor state that spans all ports. It manages static serializers shared by every
 * instance, creates port descriptors, and turns the global config into a cached keystore, keys,
 * certificates, trusted-CA policy and nonce settings that the getters expose. configure skips
 * clients and null input. For a service, it validates when the config differs from the stored one,
 * or when it is the same but no validation has succeeded since the last reset. validate clears the
 * valid flag first and sets it only at the end, so a failed validation leaves the flag false.
 */
package oracle.security.wss.interceptors;

import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.ws.common.mgmt.ConfigException;
import oracle.j2ee.ws.common.mgmt.ConfigSerializer;
import oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor;
import oracle.j2ee.ws.common.mgmt.InterceptorGlobalInfo;
import oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor;
import oracle.j2ee.ws.common.processor.model.mgmt.CapabilityAssertionsGenerator;
import oracle.security.crypto.cert.TrustedCAPolicy;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.jazn.util.KeyStoreUtil;
import oracle.security.jazn.util.KeyStoreUtilException;
import oracle.security.jazn.util.SecurityLogger;
import oracle.security.wss.SecurityMessages;
import oracle.security.wss.config.ConfigVisitor;
import oracle.security.wss.config.NonceConfigType;
import oracle.security.wss.config.SecurityGlobal;
import oracle.security.wss.config.VisitableConfig;

public class SecurityDescriptor
  implements InterceptorGlobalDescriptor
{
  /**
   * These are static, so all descriptor instances share them: init or destroy on any instance
   * replaces or clears them for every instance.
   */
  static SecurityGlobalSerializer globalSerializer = null;
  static SecurityPortSerializer portSerializer = null;
  static SecurityOperationSerializer operationSerializer = null;

  private static final Logger LOGGER = SecurityLogger.getLogger();
  private int _type;
  private SecurityGlobal _globalConfig = null;
  private KeyStore _globalKeyStore = null;
  private PrivateKey _globalSignKey = null;
  private PrivateKey _globalCryptKey = null;
  private X509 _globalSignCert = null;
  private X509 _globalCryptCert = null;
  /**
   * Both default to 300 until a validated config with nonce settings replaces them, matching
   * SecurityGlobalSerializer.getDefaultConfig.
   */
  private int _globalCacheTtl = 300;
  private int _globalClockSkew = 300;

  private TrustedCAPolicy _globalTrustedCAPolicy = null;
  /**
   * True only after validate has finished without an exception.
   */
  private boolean _isConfigValid = false;

  public SecurityDescriptor(int type)
  {
    _type = type;
  }

  private static final Logger getLogger()
  {
    return LOGGER;
  }

  /**
   * Clearing the flag makes the next configure validate again, even when given the same config.
   */
  public void destroy() {
    _isConfigValid = false;
    destroyGlobalSerializer();
    destroyPortAndOpSerializer();
  }
  public String getInterceptorName() {
    return SecurityConstants.INTERCEPTOR_NAME;
  }
  public void init(InterceptorGlobalInfo info) {
    initGlobalSerializer();
    initPortAndOpSerializer();
  }
  /**
   * Always replaces the shared global serializer, whereas the port and operation serializers are
   * created only when both are null.
   */
  private void initGlobalSerializer() {
    globalSerializer = new SecurityGlobalSerializer();
  }

  private void destroyGlobalSerializer()
  {
    if (globalSerializer != null)
    {
      globalSerializer.releaseJAXBContext();
      globalSerializer = null;
    }
  }

  public void initPortAndOpSerializer()
  {
    // If exactly one of the two is null, neither is recreated.
    if ((portSerializer == null) && (operationSerializer == null))
    {
      portSerializer = new SecurityPortSerializer();
      operationSerializer = new SecurityOperationSerializer();
    }
  }

  public void destroyPortAndOpSerializer() {
    // Releases only when both exist.
    if ((portSerializer != null) && (operationSerializer != null))
    {
      portSerializer.releaseJAXBContext();
      operationSerializer.releaseJAXBContext();
      portSerializer = null;
      operationSerializer = null;
    }
  }

  /**
   * Not created lazily, so this returns null before init and after destroy.
   */
  public ConfigSerializer getGlobalSerializer()
  {
    return globalSerializer;
  }

  public ConfigSerializer getPortSerializer()
  {
    // Recreates the pair on demand after destroy.
    if (portSerializer == null) {
      initPortAndOpSerializer();
    }
    return portSerializer;
  }

  public ConfigSerializer getOperationSerializer()
  {
    if (operationSerializer == null) {
      initPortAndOpSerializer();
    }
    return operationSerializer;
  }
  public InterceptorPortDescriptor createPortDescriptor() {
    // Each port descriptor is linked back to this global descriptor.
    return new SecurityPortDescriptor(this);
  }

  public void configure(Object globalConfig)
  {
    // Clients take no global config.
    if (_type == SecurityConstants.CLIENT_INTERCEPTOR)
    {
      if (getLogger().isLoggable(Level.FINEST))
        getLogger().log(Level.FINEST, "Nothing to configure globally for client");
      return;
    }if (globalConfig == null)
    {
      if (getLogger().isLoggable(Level.FINEST))
        getLogger().log(Level.FINEST, "Input configuration is null");
      return;
    }

    try
    {
      // On the first call the stored config is null, so any non-null input goes to validate.
      if (globalConfig.equals(_globalConfig))
      {
        if (getLogger().isLoggable(Level.FINEST))
          getLogger().log(Level.FINEST, "No changes in configuration detected");
        // The config is the same, but the last validate failed or destroy cleared the flag.
        if (!_isConfigValid)
          validate(globalConfig);
      }
      else
      {
        validate(globalConfig); return;
      } } catch (ConfigException ce) { SecurityMessages.severeInvalidConfiguration(ce);
      // Rethrown unchecked with the ConfigException's cause rather than the ConfigException
      // itself.
      throw new RuntimeException("Invalid configuration ", ce.getCause());
    }
  }

  public void validate(Object globalConfig) throws ConfigException
  {
    try
    {
      _isConfigValid = false;

      // Stored before validation, so getConfig returns it even when validation throws.
      _globalConfig = (SecurityGlobal)globalConfig;

      ConfigVisitor visitor = new ConfigVisitor();
      // The visitor resolves the keystore, keys and certificates from the config for this
      // interceptor type.
      visitor.visitGlobalConfig(new VisitableConfig(_globalConfig, _type));
      _globalKeyStore = visitor.m_keyStore;
      _globalSignKey = visitor.m_signKey;
      _globalCryptKey = visitor.m_encKey;
      _globalSignCert = visitor.m_signCert;
      _globalCryptCert = visitor.m_encCert;

      // Set only when both a keystore and a signature key entry exist; otherwise the previous
      // policy is kept.
      if ((_globalKeyStore != null) && (_globalConfig.getSignatureKey() != null))
      {
        _globalTrustedCAPolicy = KeyStoreUtil.getTrustedCAPolicy(_globalKeyStore, _globalConfig.getSignatureKey().getAlias(), _globalSignCert);
      }

      NonceConfigType nonceConfig = _globalConfig.getNonceConfig();
      // Without a nonce config, the previous TTL and skew remain (300 at first). With one, both
      // values must be non-null for intValue to succeed.
      if (nonceConfig != null)
      {
        _globalCacheTtl = nonceConfig.getCacheTtl().intValue();
        _globalClockSkew = nonceConfig.getClockSkew().intValue();
      }

      _isConfigValid = true;
      if (getLogger().isLoggable(Level.FINEST))
        getLogger().log(Level.FINEST, "Security global configuration valid");
    }
    catch (KeyStoreUtilException kse)
    {
      // Rewrapped as ConfigException so configure reports it as an invalid configuration.
      throw new ConfigException(kse.getMessage(), kse.getCause());
    }
  }

  public CapabilityAssertionsGenerator getCapabilityAssertionsGenerator() {
    return new SecurityAssertionsGenerator();
  }

  public int getType() {
    return _type;
  }

  public SecurityGlobal getConfig() {
    return _globalConfig;
  }

  public KeyStore getKeyStore() {
    return _globalKeyStore;
  }

  public PrivateKey getSignatureKey() {
    return _globalSignKey;
  }

  public PrivateKey getEncryptionKey() {
    return _globalCryptKey;
  }

  public X509 getSignatureCert() {
    return _globalSignCert;
  }

  public X509 getEncryptionCert() {
    return _globalCryptCert;
  }

  public TrustedCAPolicy getTrustedCAPolicy() {
    return _globalTrustedCAPolicy;
  }

  public int getCacheTtl() {
    return _globalCacheTtl;
  }

  public int getClockSkew() {
    return _globalClockSkew;
  }
}
