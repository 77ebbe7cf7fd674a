package oracle.j2ee.ws.security.elements;

import javax.xml.soap.SOAPElement;

/**
 *
 * Wrapper class for SOAP element classes that need to be created from a SOAPElement.
 *
 */
public class SOAPElementWrapper {

    protected SOAPElement element;

    public SOAPElementWrapper() {
    }

    public SOAPElementWrapper(SOAPElement element) {
        this.element = element;
    }

    protected SOAPElement getElement() {
        return element;
    }

}
