/*
 * Represents a malformed WS-Security header as a JAX-RPC SOAP fault whose code is the
 * InvalidSecurity name in the security header namespace. Every constructor chains to the
 * three-argument one, so all instances share that code. The shorter forms leave the actor and
 * detail null.
 */
package oracle.j2ee.ws.security.faults;

import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;

import oracle.j2ee.ws.common.util.QNameAdapter;
import oracle.j2ee.ws.security.util.SecurityConstants;

/**
 * WS-Security InvalidSecurityException Fault.
 *
 */
public class InvalidSecurityException extends SOAPFaultException implements SecurityConstants {

    public static final QNameAdapter FAULTCODE_QNAME = new QNameAdapter(SECURITY_HEADER_NS,
            INVALID_SECURITY_NAME, SECURITY_HEADER_DEFAULT_PREFIX);
    private static final String INVALID_SECURITY_MESSAGE = "Invalid <Security> header: ";

    public InvalidSecurityException(String faultstring, String faultactor, Detail detail) {
        super(FAULTCODE_QNAME, faultstring, faultactor, detail);
    }

    public InvalidSecurityException(String faultstring) {
        this(faultstring, null, null);
    }

    public InvalidSecurityException() {
        this(INVALID_SECURITY_MESSAGE);
    }

    /**
     * Prefixes the detail text, so "missing X" gives "Invalid <Security> header: missing X".
     */
    public static String getFailureMessage(String message) {
        return INVALID_SECURITY_MESSAGE + message;
    }

}
