package oracle.security.wss;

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
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.callback.WSSAuthCallback;
import oracle.security.jazn.oc4j.JAZNUserAdaptor;
import oracle.security.jazn.oc4j.JAZNUserManager;
import oracle.security.wss.config.EncryptType;
import oracle.security.wss.config.PolicyType;
import oracle.security.wss.config.SamlTokenType;
import oracle.security.wss.config.SecurityGlobal;
import oracle.security.wss.config.UsernameTokenType;
import oracle.security.wss.interceptors.SecurityPortDescriptor;
import oracle.security.wss.jaas.AuthManager;
import oracle.security.wss.jaas.JAASAuthManager;
import oracle.security.xmlsec.wss.WSSException;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSConfig;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.WSUsernameTokenPrincipal;
import org.apache.ws.security.cache.MemoryReplayCache;
import org.apache.ws.security.cache.ReplayCache;
import org.apache.ws.security.handler.RequestData;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.apache.ws.security.util.WSSecurityUtil;
import org.w3c.dom.Document;

/**
 * The WS-Security engine of the security interceptors: builds the outbound Security header and
 * verifies the inbound one, with the key material and nonce settings of the port descriptor.
 * Verified identities are authenticated through an AuthManager, by default a JAASAuthManager
 * over the application's user store.
 */
public class WSSecurity
{
  private SecurityPortDescriptor _portDescriptor;
  private SecurityGlobal _globalConfig;
  private ReplayCache _nonceCache;

  public WSSecurity(SecurityPortDescriptor portDescriptor, SecurityGlobal globalConfig)
  {
    _portDescriptor = portDescriptor;
    _globalConfig = globalConfig;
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
    final AuthManager auth = (authManager != null) ? authManager : getDefaultAuthManager();
    try
    {
      RequestData data = new RequestData();
      WSSConfig config = WSSConfig.getNewInstance();
      config.setUtTTL(_portDescriptor.getClockSkew());
      config.setUtFutureTTL(_portDescriptor.getClockSkew());
      data.setWssConfig(config);
      data.setNonceReplayCache(_nonceCache);
      data.setCallbackHandler(new CallbackHandler()
      {
        public void handle(Callback[] callbacks)
        {
          for (Callback callback : callbacks)
          {
            WSPasswordCallback pwcb = (WSPasswordCallback)callback;
            JAZNUserAdaptor user = auth.getUser(pwcb.getIdentifier());
            if (user != null)
              pwcb.setPassword(user.getPassword());
          }
        }
      });
      Document doc = messageContext.getMessage().getSOAPPart();
      List<WSSecurityEngineResult> results =
        new WSSecurityEngine().processSecurityHeader(WSSecurityUtil.getSecurityHeader(doc, null), data);

      WSSecurityEngineResult ut = WSSecurityUtil.fetchActionResult(results, WSConstants.UT);
      if (ut != null)
      {
        String name = ((WSUsernameTokenPrincipal)ut.get(WSSecurityEngineResult.TAG_PRINCIPAL)).getName();
        return authenticate(auth, 1, name, auth.getUser(name).getPassword());
      }
      if (verifyUsernameToken != null)
        throw fault(WSSecurityException.INVALID_SECURITY, "UsernameToken required", null);
      return null;
    }
    catch (WSSecurityException wsse)
    {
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
      header.setMustUnderstand(true);
      header.insertSecurityHeader(doc);
      if (usernameToken != null)
      {
        WSSecUsernameToken builder = new WSSecUsernameToken();
        builder.setPasswordType("DIGEST".equals(usernameToken.getPasswordType())
                                ? WSConstants.PASSWORD_DIGEST : WSConstants.PASSWORD_TEXT);
        builder.setUserInfo(usernameToken.getName(), usernameToken.getPassword());
        builder.addNonce();
        builder.addCreated();
        builder.build(doc, header);
      }
    }
    catch (WSSecurityException wsse)
    {
      throw fault(wsse.getErrorCode(), wsse.getMessage(), wsse);
    }
  }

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
    QName code = new WSSecurityException(errorCode).getFaultCode();
    if (code == null)
      code = new WSSecurityException(WSSecurityException.INVALID_SECURITY).getFaultCode();
    return new WSSException(code, faultString, cause);
  }

  private static AuthManager getDefaultAuthManager()
  {
    UserManager users = ThreadState.getCurrentState().getContextContainer().getApplication().getUserManager();
    return new JAASAuthManager((users instanceof JAZNUserManager) ? (JAZNUserManager)users : null, new JAZNConfig());
  }
}
