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

  public List<X509Certificate> getTrustedCertificates()
  {
    return trusted;
  }
}
