package oracle.j2ee.ws.security.elements;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import oracle.j2ee.ws.common.util.QNameAdapter;
import oracle.j2ee.ws.security.util.SecurityConstants;

/**
 * Wrapper class for Username element from WS-Security.
 * Also holds constants related to WS-Security.
 * Used by client and server.
 *
 */
public class Username extends SOAPElementWrapper implements SecurityConstants {

    public final static QNameAdapter QNAME = new QNameAdapter(SECURITY_HEADER_NS,
            USERNAME_NAME, SECURITY_HEADER_DEFAULT_PREFIX);

    private String name;

    public Username(SOAPElement element) {
        super(element);
        name = element.getValue();
    }

    public String getUsername() {
        return name;
    }

    public void setUsername(String name) throws SOAPException {
        this.name = name;
        element.addTextNode(name);
    }
    
}
