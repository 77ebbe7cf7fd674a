/*
 * Stand-in for the vendor crypto library's X.509 certificate, over the JDK's.
 */
package oracle.security.crypto.cert;

import java.security.cert.X509Certificate;

public class X509
{
  private final X509Certificate cert;

  public X509(X509Certificate cert)
  {
    this.cert = cert;
  }

  public X509Certificate getCertificate()
  {
    return cert;
  }

  public String getSubjectDN()
  {
    return cert.getSubjectX500Principal().getName();
  }
}
