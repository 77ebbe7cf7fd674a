/*
 * Stand-in for the vendor crypto library's trust policy: the set of certificates trusted as
 * issuers.
 */
package oracle.security.crypto.cert;

import java.security.cert.X509Certificate;
import java.util.List;

public class TrustedCAPolicy
{
  private final List<X509Certificate> trusted;

  public TrustedCAPolicy(List<X509Certificate> trusted)
  {
    this.trusted = trusted;
  }

  /**
   * A certificate is trusted when it is one of the trusted certificates, or is currently valid
   * and signed by one.
   */
  public boolean isTrusted(X509Certificate cert)
  {
    for (X509Certificate ca : trusted)
    {
      try
      {
        if (ca.equals(cert))
          return true;
        if (ca.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
        {
          cert.verify(ca.getPublicKey());
          cert.checkValidity();
          return true;
        }
      }
      catch (java.security.GeneralSecurityException notIssuedByThisCA)
      {
      }
    }
    return false;
  }

  public List<X509Certificate> getTrustedCertificates()
  {
    return trusted;
  }
}
