/*
 * Represents a WS-Security authentication failure as a JAX-RPC SOAP fault whose code is the
 * FailedAuthentication name in the security header namespace. Every constructor chains to the
 * three-argument one, so all instances share that code. The shorter forms leave the actor and
 * detail null.
 */
package oracle.j2ee.ws.security.faults;

import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;

import oracle.j2ee.ws.common.util.QNameAdapter;
import oracle.j2ee.ws.security.util.SecurityConstants;

/**
 * WS-Security FailedAuthenticationException Fault.
 *
 */
public class FailedAuthenticationException extends SOAPFaultException implements SecurityConstants {

    public static final QNameAdapter FAULTCODE_QNAME = new QNameAdapter(SECURITY_HEADER_NS,
            FAILED_AUTHENTICATION_NAME, SECURITY_HEADER_DEFAULT_PREFIX);
    private static final String AUTH_FAILED_MESSAGE = "Authentication failed for user ";

    public FailedAuthenticationException(String faultstring, String faultactor, Detail detail) {
        super(FAULTCODE_QNAME, faultstring, faultactor, detail);
    }

    public FailedAuthenticationException(String faultstring) {
        this(faultstring, null, null);
    }

    public FailedAuthenticationException() {
        this(AUTH_FAILED_MESSAGE);
    }

    /**
     * Builds the fault string by plain concatenation, so the user "bob" gives "Authentication
     * failed for user bob".
     */
    public static String getFailureMessage(String user) {
        return AUTH_FAILED_MESSAGE + user;
    }
    
}
