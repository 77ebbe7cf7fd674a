package oracle.j2ee.ws.security.elements;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import oracle.j2ee.ws.common.util.QNameAdapter;
import oracle.j2ee.ws.security.util.SecurityConstants;

/**
 * Wrapper class for UsernameToken element from WS-Security. Also holds
 * constants related to WS-Security. Used by client and server.
 *
 */
public class UsernameToken extends SOAPElementWrapper implements SecurityConstants {

    public static final QNameAdapter QNAME = new QNameAdapter(SECURITY_HEADER_NS,
            USERNAME_TOKEN_NAME, SECURITY_HEADER_DEFAULT_PREFIX);

    private Username username;
    private Password password;

    public UsernameToken(SOAPElement element) throws SOAPException {
        super(element);
        setUsername(element.getChildElements((Name) Username.QNAME));
        setPassword(element.getChildElements((Name) Password.QNAME));
    }

    private void setUsername(Iterator usernameList) {
        if (usernameList.hasNext()) {
            username = new Username((SOAPElement) usernameList.next());
        }
    }

    private void setPassword(Iterator passwordList) throws SOAPException {
        if (passwordList.hasNext()) {
            password = new Password((SOAPElement) passwordList.next());
        }
    }

    public Username getUsername() {
        return username;
    }

    public Password getPassword() {
        return password;
    }

    /**
     * Adds a Username element as a child element of the UsernameToken element.
     * Stores the information in the created element in this wrapper class.
     *
     * @return the added Username element
     * @throws SOAPException
     */
    public Username addUsername() throws SOAPException {
        SOAPElement elem = element.addChildElement((Name) Username.QNAME);
        username = new Username(elem);
        return username;
    }

    /**
     * Adds a Password element as a child element of the UsernameToken element.
     * Stores the information in the created element in this wrapper class.
     *
     * @return the added Password element
     * @throws SOAPException
     */
    public Password addPassword() throws SOAPException {
        SOAPElement elem = element.addChildElement((Name) Password.QNAME);
        password = new Password(elem);
        return password;
    }

}
