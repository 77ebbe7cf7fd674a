/*
 * Loads a security configuration's key store from a file path and takes out the private keys and
 * certificates it names by alias. visitGlobalConfig loads the key store first, because getKey and
 * getCert read m_keyStore. Results are left in the public fields for the caller to read after the
 * visit. A configuration without a key store leaves every field null, and load or lookup errors
 * become ConfigExceptions naming the client or service side.
 */
package oracle.security.wss.config;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import oracle.j2ee.ws.common.mgmt.ConfigException;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.PrivateKey;

/**
 * Loads the key store of a configuration and takes its signature and encryption keys and
 * certificates by alias. Fields stay null for what the configuration does not name.
 */
public class ConfigVisitor
{
  public KeyStore m_keyStore;
  public PrivateKey m_signKey;
  public PrivateKey m_encKey;
  public X509 m_signCert;
  public X509 m_encCert;

  public void visitGlobalConfig(VisitableConfig visitable) throws ConfigException
  {
    SecurityConfigType config = visitable.getConfig();
    KeyStoreType store = config.getKeyStore();
    if (store == null)
      return;
    // Type 1 labels the messages client; any other type labels them service.
    String who = visitable.getType() == 1 ? "client" : "service";
    try (InputStream in = new FileInputStream(store.getPath()))
    {
      // With no store type configured, the JVM's default key store type is used.
      m_keyStore = KeyStore.getInstance(store.getType() == null ? KeyStore.getDefaultType() : store.getType());
      m_keyStore.load(in, toChars(store.getPassword()));
    }
    catch (Exception e)
    {
      throw new ConfigException("Cannot load " + who + " key store " + store.getPath(), e);
    }
    // Key and certificate share one alias, so a signature or encryption entry needs both under the
    // same name.
    if (config.getSignatureKey() != null)
    {
      m_signKey = getKey(config.getSignatureKey(), who);
      m_signCert = getCert(config.getSignatureKey(), who);
    }
    if (config.getEncryptionKey() != null)
    {
      m_encKey = getKey(config.getEncryptionKey(), who);
      m_encCert = getCert(config.getEncryptionKey(), who);
    }
  }

  private PrivateKey getKey(KeyType key, String who) throws ConfigException
  {
    Key found;
    try
    {
      found = m_keyStore.getKey(key.getAlias(), toChars(key.getPassword()));
    }
    catch (Exception e)
    {
      throw new ConfigException("Cannot read " + who + " key " + key.getAlias(), e);
    }
    // This also covers a missing alias, since getKey then returns null, and a secret-key entry.
    if (!(found instanceof java.security.PrivateKey))
      throw new ConfigException("No private key in " + who + " key store for alias " + key.getAlias(),
                                new UnrecoverableKeyException("No private key for alias " + key.getAlias()));
    return new PrivateKey((java.security.PrivateKey)found);
  }

  private X509 getCert(KeyType key, String who) throws ConfigException
  {
    try
    {
      return new X509((X509Certificate)m_keyStore.getCertificate(key.getAlias()));
    }
    catch (Exception e)
    {
      throw new ConfigException("Cannot read " + who + " certificate " + key.getAlias(), e);
    }
  }

  /**
   * A null password is passed on as null, not as an empty array.
   */
  private static char[] toChars(String password)
  {
    return password == null ? null : password.toCharArray();
  }
}
