/*
 * Builds and checks WS-Security headers with WSS4J for the security interceptors. build inserts a
 * mustUnderstand Security header and adds, in order, a UsernameToken, a SAML or plain signature,
 * then encryption. process runs the WSS4J engine over the inbound header, checks every signer
 * against the trusted CA policy, enforces each policy item that is set, and maps the strongest
 * identity token found to a Subject. Both take keys from a new Merlin crypto on each call, whose
 * lookups are routed to the port descriptor's keys; inbound nonces go to a replay cache that lasts
 * as long as the instance.
 */
package oracle.security.wss;

import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.xml.namespace.QName;

import com.evermind.security.UserManager;
import com.evermind.server.ThreadState;
import com.sun.xml.messaging.saaj.soap.SOAPPartImpl;

import oracle.j2ee.ws.common.mgmt.InterceptorContext;
import oracle.j2ee.ws.common.mgmt.InterceptorMessageContext;
import oracle.security.crypto.cert.TrustedCAPolicy;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.callback.WSSAuthCallback;
import oracle.security.jazn.oc4j.JAZNUserAdaptor;
import oracle.security.jazn.oc4j.JAZNUserManager;
import oracle.security.wss.config.EncryptType;
import oracle.security.wss.config.PolicyType;
import oracle.security.wss.config.SamlTokenType;
import oracle.security.wss.config.SecurityGlobal;
import oracle.security.wss.config.UsernameTokenType;
import oracle.security.wss.interceptors.SecurityConstants;
import oracle.security.wss.interceptors.SecurityPortDescriptor;
import oracle.security.wss.jaas.AuthManager;
import oracle.security.wss.jaas.JAASAuthManager;
import oracle.security.xmlsec.wss.WSSException;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSEncryptionPart;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSConfig;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.WSUsernameTokenPrincipal;
import org.apache.ws.security.cache.MemoryReplayCache;
import org.apache.ws.security.cache.ReplayCache;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.CryptoType;
import org.apache.ws.security.components.crypto.Merlin;
import org.apache.ws.security.handler.RequestData;
import org.apache.ws.security.message.WSSecEncrypt;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.apache.ws.security.saml.WSSecSignatureSAML;
import org.apache.ws.security.saml.ext.AssertionWrapper;
import org.apache.ws.security.saml.ext.SAMLCallback;
import org.apache.ws.security.saml.ext.SAMLParms;
import org.apache.ws.security.saml.ext.bean.AuthenticationStatementBean;
import org.apache.ws.security.saml.ext.bean.SubjectBean;
import org.apache.ws.security.util.WSSecurityUtil;
import org.apache.ws.security.validate.NoOpValidator;
import org.opensaml.common.SAMLVersion;
import org.w3c.dom.Document;

/**
 * The WS-Security engine of the security interceptors: builds the outbound Security header and
 * verifies the inbound one, with the key material and nonce settings of the port descriptor.
 * Verified identities are authenticated through an AuthManager, by default a JAASAuthManager
 * over the application's user store.
 */
public class WSSecurity
{
  /**
   * The identifier under which getCrypto hands WSS4J the descriptor's signature key.
   */
  private static final String SIGNATURE_KEY = "oracle.security.wss.signature.key";

  /**
   * Source of all key material, the trust policy and the clock skew, read again on each build and
   * process call.
   */
  private SecurityPortDescriptor _portDescriptor;
  /**
   * Shared by every process call on this instance, so a nonce seen in one message is rejected as a
   * replay in a later message until its TTL runs out.
   */
  private ReplayCache _nonceCache;

  /**
   * The global config (null for a client) is the one the port descriptor's global descriptor
   * loaded; its key material and nonce settings are read through the port descriptor.
   */
  public WSSecurity(SecurityPortDescriptor portDescriptor, SecurityGlobal globalConfig)
  {
    _portDescriptor = portDescriptor;
    // Read once here, so the TTL is fixed for the life of this instance; the int is widened to
    // long for the cache.
    final long cacheTtl = portDescriptor.getCacheTtl();
    // Nonces are remembered for the descriptor's cache TTL, whatever the token's lifetime.
    _nonceCache = new MemoryReplayCache()
    {
      public void add(String identifier, long timeToLive)
      {
        super.add(identifier, cacheTtl);
      }
    };
  }

  /**
   * Verifies whatever tokens the message carries, with no policy.
   */
  public Subject process(InterceptorMessageContext messageContext, InterceptorContext context,
                         AuthManager authManager) throws WSSException
  {
    // With all five policy items null nothing is required, but any tokens present are still
    // verified and every signer must still be trusted.
    return process(messageContext, context, authManager, null, null, null, null, null);
  }

  /**
   * Verifies the message's Security header; each non-null policy item must be met. Returns the
   * authenticated Subject, or null when the message carries no identity.
   */
  public Subject process(InterceptorMessageContext messageContext, InterceptorContext context,
                         AuthManager authManager, PolicyType verifyUsernameToken,
                         PolicyType verifySignature, PolicyType decrypt,
                         PolicyType verifyX509Token, PolicyType verifySamlToken)
    throws WSSException
  {
    // Without a caller-supplied manager, the current application's user store is looked up again
    // on each call.
    final AuthManager auth = (authManager != null) ? authManager : getDefaultAuthManager();
    try
    {
      Crypto crypto = getCrypto();
      RequestData data = new RequestData();
      // A new config for each message, so the TTL settings and the validator override apply to
      // this message only.
      WSSConfig config = WSSConfig.getNewInstance();
      // The same clock skew bounds both how old and how far in the future a UsernameToken's
      // Created time may be.
      config.setUtTTL(_portDescriptor.getClockSkew());
      config.setUtFutureTTL(_portDescriptor.getClockSkew());
      // Signers are checked below against the descriptor's trusted CA policy.
      config.setValidator(WSSecurityEngine.SIGNATURE, new NoOpValidator());
      data.setWssConfig(config);
      data.setNonceReplayCache(_nonceCache);
      // One crypto serves both roles: signature checks resolve certificates through it, and
      // decryption gets the descriptor's encryption key from it.
      data.setSigCrypto(crypto);
      data.setDecCrypto(crypto);
      // WSS4J asks for the password of each UsernameToken user; the password comes from the
      // AuthManager's user store, and an unknown user leaves it unset. Every callback is cast to
      // WSPasswordCallback.
      data.setCallbackHandler(callbacks ->
      {
        for (Callback callback : callbacks)
        {
          WSPasswordCallback pwcb = (WSPasswordCallback)callback;
          JAZNUserAdaptor user = auth.getUser(pwcb.getIdentifier());
          if (user != null)
            pwcb.setPassword(user.getPassword());
        }
      });
      Document doc = messageContext.getMessage().getSOAPPart();
      List<WSSecurityEngineResult> results =
        new WSSecurityEngine().processSecurityHeader(WSSecurityUtil.getSecurityHeader(doc, null), data);

      // Every signature result must carry a trusted certificate, so one untrusted signer fails the
      // message even when the policy requires no signature.
      List<WSSecurityEngineResult> signatures = WSSecurityUtil.fetchAllActionResults(results, WSConstants.SIGN, new ArrayList<WSSecurityEngineResult>());
      for (WSSecurityEngineResult signature : signatures)
        checkTrusted((X509Certificate)signature.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE));
      // For example, a set verifySignature with no signature results throws the fault "Signature
      // required".
      require(verifySignature, !signatures.isEmpty(), WSSecurityException.FAILED_CHECK, "Signature");
      require(decrypt, WSSecurityUtil.fetchActionResult(results, WSConstants.ENCR) != null,
              WSSecurityException.FAILED_CHECK, "Encryption");
      // Only the first result of each token kind is used; the SAML check looks only at results
      // recorded as unsigned SAML tokens.
      WSSecurityEngineResult ut = WSSecurityUtil.fetchActionResult(results, WSConstants.UT);
      WSSecurityEngineResult x509 = WSSecurityUtil.fetchActionResult(results, WSConstants.BST);
      WSSecurityEngineResult saml = WSSecurityUtil.fetchActionResult(results, WSConstants.ST_UNSIGNED);
      require(verifyUsernameToken, ut != null, WSSecurityException.SECURITY_TOKEN_UNAVAILABLE, "UsernameToken");
      require(verifyX509Token, x509 != null, WSSecurityException.SECURITY_TOKEN_UNAVAILABLE, "X.509 token");
      require(verifySamlToken, saml != null, WSSecurityException.SECURITY_TOKEN_UNAVAILABLE, "SAML token");

      // Identity precedence: a SAML token wins over an X.509 token, which wins over a
      // UsernameToken. The first one present is authenticated and the others are ignored.
      if (saml != null)
      {
        // Sender-vouches: the sender's trusted signature vouches for the asserted subject.
        require(saml, !signatures.isEmpty(), WSSecurityException.FAILED_CHECK, "Signature of the SAML sender");
        AssertionWrapper assertion = (AssertionWrapper)saml.get(WSSecurityEngineResult.TAG_SAML_ASSERTION);
        // The name is the subject of the first authentication statement of the SAML 1.x assertion.
        String name = assertion.getSaml1().getAuthenticationStatements().get(0).getSubject()
          .getNameIdentifier().getNameIdentifier();
        return authenticate(auth, 3, name, null);
      }
      if (x509 != null)
      {
        X509Certificate cert = (X509Certificate)x509.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
        // The token's own certificate must pass the same trust check that signers pass.
        checkTrusted(cert);
        // The user name is the CN of the subject DN: for OU=dev,CN=bob,O=org, the optional prefix
        // backtracks to "OU=dev," and the result is bob. A DN with no CN= is passed on unchanged,
        // because replaceFirst finds no match.
        return authenticate(auth, 2, cert.getSubjectX500Principal().getName().replaceFirst("^(?:.*,)?CN=([^,]*).*$", "$1"), null);
      }
      if (ut != null)
      {
        String name = ((WSUsernameTokenPrincipal)ut.get(WSSecurityEngineResult.TAG_PRINCIPAL)).getName();
        // The password passed on is the stored one from the user store, the same value the
        // callback gave WSS4J to verify the token.
        return authenticate(auth, 1, name, auth.getUser(name).getPassword());
      }
      // A message that is signed or encrypted but carries no identity token still passes, with no
      // Subject.
      return null;
    }
    catch (WSSecurityException wsse)
    {
      // The WSS4J error code chooses the fault code, as described at fault.
      throw fault(wsse.getErrorCode(), wsse.getMessage(), wsse);
    }
  }

  /**
   * Adds a Security header holding what the outbound policy asks for.
   */
  public void build(InterceptorMessageContext messageContext, Subject subject,
                    UsernameTokenType usernameToken, PolicyType signature, EncryptType encrypt,
                    PolicyType x509Token, SamlTokenType samlToken)
    throws WSSException
  {
    // WSS4J's builders need the DOM document under the SAAJ part, not the part itself.
    Document doc = ((SOAPPartImpl)messageContext.getMessage().getSOAPPart()).getDocument().getDomDocument();
    try
    {
      WSSecHeader header = new WSSecHeader();
      // mustUnderstand obliges a receiver that cannot process the header to fault instead of
      // ignoring it.
      header.setMustUnderstand(true);
      header.insertSecurityHeader(doc);
      Crypto crypto = getCrypto();
      List<WSEncryptionPart> parts = new ArrayList<WSEncryptionPart>();
      // The Body, in the envelope's own namespace, is always the first part; the empty third
      // argument is the encryption modifier.
      parts.add(new WSEncryptionPart(WSConstants.ELEM_BODY, doc.getDocumentElement().getNamespaceURI(), ""));
      if (usernameToken != null)
      {
        WSSecUsernameToken builder = new WSSecUsernameToken();
        // Only the exact value "DIGEST" selects a digest password; any other value, null included,
        // sends the password as text.
        builder.setPasswordType("DIGEST".equals(usernameToken.getPasswordType())
                                ? WSConstants.PASSWORD_DIGEST : WSConstants.PASSWORD_TEXT);
        builder.setUserInfo(usernameToken.getName(), usernameToken.getPassword());
        // The nonce and Created time are what the receiver's replay cache and clock-skew window
        // judge.
        builder.addNonce();
        builder.addCreated();
        builder.build(doc, header);
        // The token's id joins the parts, so a plain signature built below covers both the Body
        // and the token.
        parts.add(new WSEncryptionPart(builder.getId()));
      }
      if (samlToken != null)
      {
        // A sender-vouches assertion, signed with the Body by the sender's signature key.
        WSSecSignatureSAML builder = new WSSecSignatureSAML();
        builder.setKeyIdentifierType(WSConstants.BST_DIRECT_REFERENCE);
        // getCrypto's overrides ignore the empty password and resolve SIGNATURE_KEY to the
        // descriptor's signature certificate and key.
        builder.build(doc, null, getAssertion(samlToken), crypto, SIGNATURE_KEY, "", header);
      }
      else if (signature != null || x509Token != null)
      {
        // An X.509 token carries the signing certificate as a BinarySecurityToken.
        WSSecSignature builder = new WSSecSignature();
        builder.setUserInfo(SIGNATURE_KEY, "");
        builder.setX509Certificate(_portDescriptor.getSignatureCert().getCertificate());
        // With an X.509 token the certificate is sent as a direct reference; otherwise the key is
        // named only by issuer and serial number.
        builder.setKeyIdentifierType(x509Token != null ? WSConstants.BST_DIRECT_REFERENCE : WSConstants.ISSUER_SERIAL);
        builder.setParts(parts);
        builder.build(doc, crypto, header);
      }
      // Encryption comes last, after any signature is in place.
      if (encrypt != null)
      {
        WSSecEncrypt builder = new WSSecEncrypt();
        // The recipient's certificate is looked up in the descriptor's key store under the
        // configured alias.
        builder.setUseThisCert((X509Certificate)_portDescriptor.getKeyStore().getCertificate(encrypt.getKeyAlias()));
        builder.build(doc, crypto, header);
      }
    }
    catch (KeyStoreException kse)
    {
      // Key store errors have no WSS4J code of their own, so they become a generic failure fault.
      throw fault(WSSecurityException.FAILURE, kse.getMessage(), kse);
    }
    catch (WSSecurityException wsse)
    {
      throw fault(wsse.getErrorCode(), wsse.getMessage(), wsse);
    }
  }

  /**
   * A crypto over the descriptor's key store whose signature and decryption keys are the ones the
   * descriptors loaded.
   */
  private Crypto getCrypto()
  {
    // A new crypto is made on each call; its overrides read the descriptor when WSS4J asks, so
    // they see its current keys.
    final SecurityPortDescriptor descriptor = _portDescriptor;
    Merlin crypto = new Merlin()
    {
      // Any identifier and password get the signature key: neither SIGNATURE_KEY nor the empty
      // password is checked.
      public PrivateKey getPrivateKey(String identifier, String password)
      {
        return descriptor.getSignatureKey().getKey();
      }

      // Any certificate gets the encryption key.
      public PrivateKey getPrivateKey(X509Certificate certificate, CallbackHandler callbackHandler)
      {
        return descriptor.getEncryptionKey().getKey();
      }

      public X509Certificate[] getX509Certificates(CryptoType type) throws WSSecurityException
      {
        // SIGNATURE_KEY need not exist as an alias in the key store; every other alias is looked
        // up in the key store as usual.
        if (SIGNATURE_KEY.equals(type.getAlias()))
          return new X509Certificate[] { descriptor.getSignatureCert().getCertificate() };
        return super.getX509Certificates(type);
      }
    };
    crypto.setKeyStore(descriptor.getKeyStore());
    return crypto;
  }

  /**
   * Builds a SAML 1.1 sender-vouches assertion with one authentication statement naming the
   * configured user. The name format falls back to the unspecified format. Only the first callback
   * is filled.
   */
  private static AssertionWrapper getAssertion(final SamlTokenType config) throws WSSecurityException
  {
    SAMLParms parms = new SAMLParms();
    parms.setCallbackHandler(callbacks ->
    {
      SAMLCallback callback = (SAMLCallback)callbacks[0];
      callback.setSamlVersion(SAMLVersion.VERSION_11);
      callback.setIssuer(SecurityConstants.DEFAULT_ASSERTION_ISSUER_NAME);
      AuthenticationStatementBean statement = new AuthenticationStatementBean();
      statement.setSubject(new SubjectBean(config.getName(), null, SecurityConstants.SENDER_VOUCHES_URI,
        (config.getNameFormat() != null) ? config.getNameFormat() : SecurityConstants.UNSPECIFIED_FORMAT));
      statement.setAuthenticationMethod("urn:oasis:names:tc:SAML:1.0:am:unspecified");
      callback.setAuthenticationStatementData(Collections.singletonList(statement));
    });
    return new AssertionWrapper(parms);
  }

  private void checkTrusted(X509Certificate cert) throws WSSException
  {
    // A port with no trusted CA policy at either the port or the global level rejects every
    // certificate.
    TrustedCAPolicy policy = _portDescriptor.getTrustedCAPolicy();
    if ((policy == null) || !policy.isTrusted(cert))
      throw fault(WSSecurityException.FAILED_AUTHENTICATION,
                  "Untrusted signer " + cert.getSubjectX500Principal().getName(), null);
  }

  /**
   * A policy item that is set must be met by the message.
   */
  private static void require(Object policy, boolean met, int errorCode, String what) throws WSSException
  {
    if ((policy != null) && !met)
      throw fault(errorCode, what + " required", null);
  }

  /**
   * A LoginException becomes a FailedAuthentication fault that names the user and keeps the login
   * error as its cause.
   */
  private static Subject authenticate(AuthManager auth, int type, String name, String password)
    throws WSSException
  {
    try
    {
      return auth.authenticate(type, new WSSAuthCallback(name, password));
    }
    catch (LoginException le)
    {
      throw fault(WSSecurityException.FAILED_AUTHENTICATION, "Authentication failed for " + name, le);
    }
  }

  /**
   * A WSSException with the WS-Security fault code of a WSS4J error code; an error without one
   * is reported as wsse:InvalidSecurity.
   */
  private static WSSException fault(int errorCode, String faultString, Throwable cause)
  {
    // A throwaway exception is built only to read the fault code WSS4J gives this error code.
    QName code = new WSSecurityException(errorCode).getFaultCode();
    if (code == null)
      code = new WSSecurityException(WSSecurityException.INVALID_SECURITY).getFaultCode();
    return new WSSException(code, faultString, cause);
  }

  private static AuthManager getDefaultAuthManager()
  {
    // Needs a container thread state with an application; a user manager of any other kind gives
    // JAASAuthManager a null manager.
    UserManager users = ThreadState.getCurrentState().getContextContainer().getApplication().getUserManager();
    return new JAASAuthManager((users instanceof JAZNUserManager) ? (JAZNUserManager)users : null, new JAZNConfig());
  }
}
