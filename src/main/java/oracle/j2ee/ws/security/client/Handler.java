/*
 * Adds a WS-Security header with a UsernameToken to outgoing SOAP requests whenever the message
 * context has the standard JAX-RPC username property. handleRequest finds or creates the SOAP
 * header and hands it to addSecurityHeader, which reads the username and password properties and
 * builds the Security, UsernameToken, Username and Password elements through the element wrappers.
 * The Security element is marked mustUnderstand. SOAP failures are rethrown as JAXRPCException,
 * and in every other case the handler returns true so the chain goes on.
 */
package oracle.j2ee.ws.security.client;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.client.logging.LogConstants;
import oracle.j2ee.ws.security.elements.Password;
import oracle.j2ee.ws.security.elements.SecurityHeader;
import oracle.j2ee.ws.security.elements.Username;
import oracle.j2ee.ws.security.elements.UsernameToken;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WS-Security {@link javax.xml.rpc.handler.Handler} for the client.
 *
 */
public class Handler extends GenericHandler implements LogConstants {

    /**
     * Shared by all instances; getHeaders hands out this same array, declaring Security as the
     * header this handler deals with.
     */
    private static final QName[] headers = new QName[]{SecurityHeader.QNAME};
    private Log logger = LogFactory.getLog("oracle.j2ee.ws.client");

    public Handler() {
        logger.debug("WS Security client handler initialized");
    }

    public QName[] getHeaders() {
        return headers;
    }

    public boolean handleRequest(MessageContext context) {
        // Only add a security header when a username has been set
        if (context.containsProperty("javax.xml.rpc.security.auth.username")) {
            // Add WS-Security info only to SOAP messages
            if (context instanceof SOAPMessageContext) {
                try {
                    SOAPMessageContext soapContext = (SOAPMessageContext) context;
                    SOAPMessage message = soapContext.getMessage();
                    SOAPHeader header = message.getSOAPHeader();
                    // A message without a header gets one on the envelope, since header elements
                    // can only be added to an existing header.
                    if (header == null) {
                        header = message.getSOAPPart().getEnvelope().addHeader();
                    }
                    addSecurityHeader(soapContext, header);

                    // The changes are saved only when the message reports pending changes, so the
                    // added header is written into what is sent.
                    if (message.saveRequired()) {
                        message.saveChanges();
                    }
                } catch (SOAPException se) {
                    // The checked SOAPException is wrapped so it can leave handleRequest.
                    throw new JAXRPCException(se);
                }
            }
        }

        return true;
    }

    private void addSecurityHeader(SOAPMessageContext soapContext, SOAPHeader header) throws SOAPException {
        // The property values are cast to String, so a non-String value throws ClassCastException;
        // an unset password gives null.
        String userName = (String) soapContext.getProperty("javax.xml.rpc.security.auth.username");
        String password = (String) soapContext.getProperty("javax.xml.rpc.security.auth.password");
        addSecurityHeader(header, userName, password);
    }

    private void addSecurityHeader(SOAPHeader header, String user, String passwd) throws SOAPException {
        logger.debug("Adding <Security> header with username " + user);

        // The cast relies on QNameAdapter also being a SAAJ Name.
        SOAPHeaderElement headerElement = header.addHeaderElement((Name) SecurityHeader.QNAME);
        headerElement.setMustUnderstand(true);
        SecurityHeader securityHeader = new SecurityHeader(headerElement);
        UsernameToken usernameToken = securityHeader.addUsernameToken();
        Username username = usernameToken.addUsername();
        // A Password element is always added. For a null or empty password it stays empty and gets
        // no Type attribute.
        Password password = usernameToken.addPassword();

        username.setUsername(user);
        if (passwd != null && passwd.length() > 0) {
            password.setPassword(passwd);
            // The Type marks the password as plain text.
            password.setType(Password.PASSWORD_TEXT_QNAME);
        }
    }

}
