/*
 * Stand-in for the host container's web-services runtime class: a QName that is also a
 * SAAJ Name, so one constant can name header elements, attributes and fault codes.
 */
package oracle.j2ee.ws.common.util;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;

public class QNameAdapter extends QName implements Name {

    public QNameAdapter(String namespaceURI, String localPart, String prefix) {
        super(namespaceURI == null ? "" : namespaceURI, localPart, prefix == null ? "" : prefix);
    }

    public QNameAdapter(String localPart) {
        super(localPart);
    }

    public static QNameAdapter getQNameAdapter(Name name) {
        return new QNameAdapter(name.getURI(), name.getLocalName(), name.getPrefix());
    }

    public static QNameAdapter getQNameAdapter(QName name) {
        return name instanceof QNameAdapter ? (QNameAdapter) name
                : new QNameAdapter(name.getNamespaceURI(), name.getLocalPart(), name.getPrefix());
    }

    public String getLocalName() {
        return getLocalPart();
    }

    public String getQualifiedName() {
        return getPrefix().length() > 0 ? getPrefix() + ":" + getLocalPart() : getLocalPart();
    }

    public String getURI() {
        return getNamespaceURI();
    }
}
