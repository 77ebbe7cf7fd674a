/*
 * Wraps a WS-Security Security header element and keeps a list of UsernameToken wrappers that
 * mirrors its UsernameToken children. When the server parses a header, the constructor reads the
 * existing children. When the client builds one, addUsernameToken appends a new child and records
 * it.
 */
package oracle.j2ee.ws.security.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;

import oracle.j2ee.ws.common.util.QNameAdapter;
import oracle.j2ee.ws.security.util.SecurityConstants;

/**
 * Wrapper class and container for all WS-Security related elements.
 * Used by client and server.
 *
 */
public class SecurityHeader extends SOAPElementWrapper implements SecurityConstants {

    public final static QNameAdapter QNAME = new QNameAdapter(SECURITY_HEADER_NS,
            SECURITY_HEADER_NAME, SECURITY_HEADER_DEFAULT_PREFIX);

    /**
     * Holds the tokens found at construction first, then any added later.
     */
    private List usernameTokens = new ArrayList(); // Usernametoken objects

    public SecurityHeader(SOAPHeaderElement element) throws SOAPException {
        super(element);
        // Only children with the UsernameToken name are wrapped and other children are ignored.
        // Each wrapper in turn reads its own Username and Password.
        addUsernameTokens(element.getChildElements((Name) UsernameToken.QNAME));
    }

    private void addUsernameTokens(Iterator userNameTokenList) throws SOAPException {
        while (userNameTokenList.hasNext()) {
            usernameTokens.add(new UsernameToken((SOAPElement) userNameTokenList.next()));
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this wrapper's view
     * but not the SOAP element.
     */
    public List getUsernameTokens() {
        return usernameTokens;
    }

    /**
     * Adds a UsernameToken element to the SecurityHeader element.
     *
     * @return the added UsernameToken element
     * @throws SOAPException
     */
    public UsernameToken addUsernameToken() throws SOAPException {
        // The child is created in the element tree first, so the new wrapper starts out with no
        // Username or Password.
        SOAPElement elem = element.addChildElement((Name) UsernameToken.QNAME);
        UsernameToken usernameToken = new UsernameToken(elem);
        usernameTokens.add(usernameToken);
        return usernameToken;
    }

}
