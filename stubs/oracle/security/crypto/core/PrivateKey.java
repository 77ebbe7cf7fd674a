/*
 * Stand-in for the vendor crypto library's private key, over the JDK's.
 */
package oracle.security.crypto.core;

public class PrivateKey
{
  private final java.security.PrivateKey key;

  public PrivateKey(java.security.PrivateKey key)
  {
    this.key = key;
  }

  public java.security.PrivateKey getKey()
  {
    return key;
  }
}
