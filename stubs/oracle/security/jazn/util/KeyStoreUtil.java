/*
 * Stand-in for the vendor JAAS provider's key store helper: builds the trust policy from a key
 * store's trusted certificates and the signing key's certificate chain.
 */
package oracle.security.jazn.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.security.crypto.cert.TrustedCAPolicy;
import oracle.security.crypto.cert.X509;

/**
 * Builds a TrustedCAPolicy from the key store's trusted-certificate entries, then the alias's
 * certificate chain, then signCert's certificate if it is not already listed.
 */
public class KeyStoreUtil
{
  public static TrustedCAPolicy getTrustedCAPolicy(KeyStore keyStore, String alias, X509 signCert)
    throws KeyStoreUtilException
  {
    try
    {
      List<X509Certificate> trusted = new ArrayList<>();
      for (String name : Collections.list(keyStore.aliases()))
      {
        if (keyStore.isCertificateEntry(name))
          trusted.add((X509Certificate)keyStore.getCertificate(name));
      }
      Certificate[] chain = keyStore.getCertificateChain(alias);
      if (chain == null)
        throw new KeyStoreUtilException("No certificate chain for " + alias, null);
      for (Certificate cert : chain)
        trusted.add((X509Certificate)cert);
      if (signCert != null && !trusted.contains(signCert.getCertificate()))
        trusted.add(signCert.getCertificate());
      return new TrustedCAPolicy(trusted);
    }
    catch (KeyStoreException kse)
    {
      throw new KeyStoreUtilException(kse.getMessage(), kse);
    }
  }
}
