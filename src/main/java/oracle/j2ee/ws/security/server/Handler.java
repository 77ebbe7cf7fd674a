/*
 * Checks incoming SOAP requests for a WS-Security header and authenticates its first UsernameToken
 * against the application's user manager, which it reaches through the current thread state.
 * handleRequest scans the header elements and passes the first Security element to validate. On a
 * missing username or failed login, validate stores a security SOAPFaultException in the message
 * context under a private property and then throws it. handleFault later reads that property and
 * replaces the message with one built by createFaultMessage. On success the User is stored under
 * USER_PROPERTY, and requests without a Security header pass through unchanged.
 */
package oracle.j2ee.ws.security.server;

import com.evermind.security.User;
import com.evermind.security.UserManager;
import com.evermind.server.ThreadState;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.util.QNameAdapter;
import oracle.j2ee.ws.security.elements.Password;
import oracle.j2ee.ws.security.elements.SecurityHeader;
import oracle.j2ee.ws.security.elements.Username;
import oracle.j2ee.ws.security.elements.UsernameToken;
import oracle.j2ee.ws.security.faults.FailedAuthenticationException;
import oracle.j2ee.ws.security.faults.InvalidSecurityException;
import oracle.j2ee.ws.security.util.SecurityConstants;

/**
 * ws-security {@link javax.xml.rpc.handler.Handler} for the server.
 *
 */
public class Handler extends GenericHandler implements SecurityConstants {

    private static final QName[] headers = new QName[]{SecurityHeader.QNAME};
    /**
     * Context key that carries the security fault from validate to handleFault.
     */
    private static final String SOAP_FAULT_EXCEPTION_PROPERTY = "oracle.j2ee.ws.security.server.SOAPFaultException";
    /**
     * Created once for each handler; if creation fails, construction fails with JAXRPCException.
     */
    private MessageFactory messageFactory;

    public Handler() {
        try {
            messageFactory = MessageFactory.newInstance();
        } catch (SOAPException se) {
            throw new JAXRPCException(se);
        }
    }

    public QName[] getHeaders() {
        return headers;
    }

    public boolean handleRequest(MessageContext context) {

        // Check the SOAPHeader to see if there is a Security element
        if (context instanceof SOAPMessageContext) {
            try {
                SOAPMessageContext soapContext = (SOAPMessageContext) context;
                SOAPMessage message = soapContext.getMessage();
                SOAPHeader header = message.getSOAPHeader();
                if (header != null) {
                    // Iterates the header elements without removing them. Only the first Security
                    // element is validated and any later ones are ignored.
                    Iterator headers = header.examineAllHeaderElements();
                    while (headers.hasNext()) {
                        SOAPHeaderElement headerElement = (SOAPHeaderElement) headers.next();
                        // The SAAJ name is converted to a QNameAdapter so it can be compared with
                        // the constant.
                        if (QNameAdapter.getQNameAdapter(headerElement.getElementName()).equals(SecurityHeader.QNAME)) {
                            return validate(new SecurityHeader(headerElement), soapContext);
                        }
                    }
                }
                // No Security header
                return true;
            } catch (Exception se) {
                // Security faults keep their own fault code. Any other exception is printed and
                // wrapped.
                if (se instanceof SOAPFaultException) {
                    // Security faults are rethrown unchanged; handleFault() picks
                    // them up from the context property.
                    throw (SOAPFaultException) se;
                }
                se.printStackTrace();
                throw new JAXRPCException(se);
            }
        }
        // Continue
        return true;
    }

    private boolean validate(SecurityHeader secHeader, SOAPMessageContext context) throws Exception {
        // Only the first UsernameToken is checked.
        List unTokens = secHeader.getUsernameTokens();
        // should only be one UsernameToken element
        if (unTokens.size() > 0) {
            UsernameToken unToken = (UsernameToken) unTokens.iterator().next();
            
            // Username is not optional
            Username uName = unToken.getUsername();
            String name = null;
            // Defaults to the empty string, so a token without a Password element is authenticated
            // with "".
            String passwd = "";

            // A missing Username element, or one with a null value, gives an InvalidSecurity
            // fault.
            if (uName == null || uName.getUsername() == null) {
                SOAPFaultException fault = new InvalidSecurityException(
                        InvalidSecurityException.getFailureMessage("missing " + UsernameToken.QNAME.toString()));
                // The property is set before throwing so that handleFault can find the fault.
                context.setProperty(SOAP_FAULT_EXCEPTION_PROPERTY, fault);
                throw fault;
            } else {
                name = uName.getUsername();
            }

            // Password is optional
            Password password = unToken.getPassword();
            if (password != null) {
                passwd = password.getPassword();
            }

            if (name != null) {
                // An unknown user and a wrong password produce the same fault with the same
                // message.
                UserManager um = ThreadState.getCurrentState().getContextContainer().getApplication().getUserManager();
                User u = um.getUser(name);
                if (u == null) {
                    SOAPFaultException fault = new FailedAuthenticationException(
                            FailedAuthenticationException.getFailureMessage(name));
                    context.setProperty(SOAP_FAULT_EXCEPTION_PROPERTY, fault);
                    throw fault;
                }
                if (!u.authenticate(passwd)) {
                    SOAPFaultException fault = new FailedAuthenticationException(
                            FailedAuthenticationException.getFailureMessage(name));
                    context.setProperty(SOAP_FAULT_EXCEPTION_PROPERTY, fault);
                    throw fault;
                }

                // Store the authenticated user in the message context
                context.setProperty(USER_PROPERTY, u);
            }
        }
        // Also reached when the Security header has no UsernameToken, so such a request goes on
        // without an authenticated user.
        return true;
    }

    /**
     * Returns true on every path. The message is replaced only when validate has recorded a
     * security fault. Any exception is printed and swallowed.
     */
    public boolean handleFault(MessageContext context) {

        // Create and add a SoapFault to the context.
        try {
            if (!(context instanceof SOAPMessageContext)) {
                return true;
            }

            SOAPMessageContext soapContext = (SOAPMessageContext) context;

            SOAPFaultException fault = null;
            // Is the exception a Security fault?
            if ((fault = (SOAPFaultException) soapContext.getProperty(SOAP_FAULT_EXCEPTION_PROPERTY)) != null) {
                // Add the fault to the SOAPMessage
                soapContext.setMessage(createFaultMessage(fault));
                return true;
            } else {
                // Continue
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private SOAPMessage createFaultMessage(SOAPFaultException fault) throws SOAPException {
        // Builds a new message rather than editing the request, with a text/xml content type and
        // the fault's code, string and actor.
        SOAPMessage message = messageFactory.createMessage();
        MimeHeaders headers = message.getMimeHeaders();
        headers.addHeader("Content-type", "text/xml");

        SOAPBody body = message.getSOAPBody();
        SOAPFault faultElement = body.addFault();
        // The fault code is converted to a QNameAdapter so it can be passed as a SAAJ Name.
        faultElement.setFaultCode((Name) QNameAdapter.getQNameAdapter(fault.getFaultCode()));
        faultElement.setFaultString(fault.getFaultString());
        faultElement.setFaultActor(fault.getFaultActor());

        // detail is optional
        if (fault.getDetail() != null) {
            Detail detail = faultElement.addDetail();
            detail.detachNode();
            detail.setParentElement(faultElement);
            faultElement.addChildElement(detail);
        }

        // Saving the changes makes the MIME headers and content match the body that was built.
        message.saveChanges();
        return message;
    }

}
