package oracle.security.wss.jaas;

import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import oracle.security.jazn.ApplicationServerProxy;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.callback.WSSAuthCallback;
import oracle.security.jazn.callback.WSSCallbackHandler;
import oracle.security.jazn.oc4j.JAZNUserAdaptor;
import oracle.security.jazn.oc4j.JAZNUserManager;
import oracle.security.jazn.util.SecurityLogger;
import oracle.security.wss.SecurityMessages;

/**
 * Class JAASAuthManager.java
 * The subject returned by the LoginModule is copied into a read-only subject.
 */
public class JAASAuthManager implements AuthManager {
    
    public static final String DEFAULT_JAAS_LOGINMODULE_CONFIG = 
      "oracle.security.wss.jaas.JAASAuthManager";
    public static final String SAML_JAAS_LOGINMODULE_CONFIG =
      "oracle.security.wss.jaas.SAMLAuthManager";
    
    private static final Logger LOGGER = SecurityLogger.getLogger();
    
    private JAZNUserManager _jaznUM;
    private JAZNConfig      _jaznCfg;
    
    /**
     * Class constructor.
     * @param jaznUM to get user ref
     * @param jaznCfg configuration for the callback handler
     */
    public JAASAuthManager(JAZNUserManager jaznUM, JAZNConfig jaznCfg) {
        _jaznUM = jaznUM;
        _jaznCfg = jaznCfg;
    }
    
    private static final Logger getLogger() {
        return LOGGER;
    }
    
    private Subject invokeLogin(LoginContext loginContext) 
        throws LoginException {
        // A failed login throws LoginException here, and it propagates unchanged to the caller of
        // authenticate.
        loginContext.login();
        Subject loginSubject = loginContext.getSubject();

        // Copy into a read-only Subject so callers cannot add or remove principals or credentials
        // on what authenticate returns.
        return new Subject(true, loginSubject.getPrincipals(),
                loginSubject.getPublicCredentials(),
                loginSubject.getPrivateCredentials());
    }
    /**
     * Authenticate the identity in the WSSAuthCallback.
     * Works with WSSCallbackHandler to do the login and get
     * back a Subject, if successful.
     * @param type authentication type (1, 2 or 3; 3 is SAML).
     * @param authcb WSSAuthCallback carries the data.
     * @return populated read only Subject.
     * @throws LoginException in case the authentication fails.
     */
    public Subject authenticate(int type, WSSAuthCallback authcb) 
        throws LoginException {
        
        // Only types 1, 2 and 3 are accepted; any other value is logged and rejected before a
        // handler or login context is built.
        if ( (type != 1) && 
	     (type != 2) &&
	     (type != 3)) {
            SecurityMessages.severeInvalidAuthenticationType(type);
            throw new LoginException("Invalid authentication type : "+type);
        }
        
        Subject subject = new Subject();
        
        WSSCallbackHandler wsscb = new WSSCallbackHandler(_jaznCfg);
        
        // A missing callback surfaces as IllegalStateException, not LoginException.
        if ( null == authcb) {
            throw new IllegalStateException(
                        "Authentication callback not passed by the security token processor");
        }
         
        authcb.setupCallback(type, wsscb);
        
        String appName = ApplicationServerProxy.getApplicationName();
        
        LoginContext loginContext = null;
	try {
	    // The JAAS entry is looked up by application name; a LoginException here triggers the
	    // fallback below.
	    loginContext = new LoginContext(appName, subject, wsscb);  
	} catch (LoginException e) {  
	  // no configuration for the application; fall back to the default one
	  String defaultAppName = null;
	  // Type 3 (SAML) falls back to its own entry; types 1 and 2 share the default one.
	  if ( type == 3 ) {
	    //we must use samlauthmanager
	    defaultAppName = SAML_JAAS_LOGINMODULE_CONFIG;  
	  } else {
	    defaultAppName = DEFAULT_JAAS_LOGINMODULE_CONFIG;
	  }
	  
	  try {
	    loginContext = new LoginContext(defaultAppName, subject, wsscb);  
	  } catch (LoginException ex) {
	    // With neither entry configured, authentication cannot proceed, so this is reported as
	    // IllegalStateException.
	    SecurityMessages.severeNoLoginmodule(defaultAppName);  
	    throw new IllegalStateException(
                        "No LoginModule Configured for "+defaultAppName);
	  }   
	}
        
        return invokeLogin(loginContext);
    }
    
    public JAZNUserAdaptor getUser(String name) {
        JAZNUserAdaptor user = null;
        
        // Returns null when no user manager was supplied.
        if (null != _jaznUM) {
            user = (JAZNUserAdaptor)_jaznUM.getUser(name);
        }
        
        return user;
    }
}
