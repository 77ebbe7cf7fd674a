package oracle.j2ee.ws.security.elements;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import oracle.j2ee.ws.common.util.QNameAdapter;
import oracle.j2ee.ws.security.util.SecurityConstants;

/**
 * Wrapper class for Password element from WS-Security.
 * Also holds constants related to WS-Security.
 * Used by client and server.
 *
 */
public class Password extends SOAPElementWrapper implements SecurityConstants {

    public static final QNameAdapter QNAME = new QNameAdapter(SECURITY_HEADER_NS,
            PASSWORD_NAME, SECURITY_HEADER_DEFAULT_PREFIX);
    public static final QNameAdapter PASSWORD_TEXT_QNAME = new QNameAdapter(SECURITY_HEADER_NS,
            PASSWORD_TEXT_NAME, SECURITY_HEADER_DEFAULT_PREFIX);

    public static final QNameAdapter TYPE_QNAME = new QNameAdapter(TYPE_NAME);

    private QNameAdapter type;
    private String password;

    public Password(SOAPElement element) throws SOAPException {
        super(element);
        setType(element.getAttribute(TYPE_NAME));
        password = element.getValue();
    }

    public String getPassword() {
        return password;
    }

    /**
     * Sets the type of password that the client passes.
     *
     * @param type
     * @throws SOAPException
     */
    public void setType(QNameAdapter type) throws SOAPException {
        this.type = type;
        // Take care of namespace and prefix
        StringBuffer typeBuffer = new StringBuffer();
        if (type.getPrefix() != null && type.getPrefix().length() > 0) {
            typeBuffer.append(type.getPrefix() + ":");
        }
        typeBuffer.append(type.getLocalPart());

        element.addAttribute((Name) TYPE_QNAME, typeBuffer.toString());
    }

    /**
     * Sets the type of password that the client passes. Converts String
     * representation of QName to class implementing javax.xml.namespace.QName.
     *
     * @param type
     * @throws SOAPException
     */
    private void setType(String type) throws SOAPException {
        if (type != null && type.length() > 0) {
            setType(getQName(type));
        }
    }

    public QName getType() {
        return type;
    }

    public void setPassword(String password) throws SOAPException {
        this.password = password;
        element.addTextNode(password);
    }

    /**
     * Converts a prefixed name into a QNameAdapter, resolving the prefix
     * against this element.
     *
     * @param qualifiedName
     * @return
     */
    private QNameAdapter getQName(String qualifiedName) {
        int colon = qualifiedName.indexOf(":");
        String prefix = colon > -1 ? qualifiedName.substring(0, colon) : "";
        String name = colon > -1 ? qualifiedName.substring(colon + 1) : qualifiedName;
        // Get the namespace from element...
        String ns = prefix.length() > 0 ? element.getNamespaceURI(prefix) : "";
        return new QNameAdapter(ns, name, prefix);
    }

}
