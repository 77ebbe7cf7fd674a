/*
 * JUnit tests of the client and server Handler pair that add and check a UsernameToken in the WSSE
 * namespace. A user store is loaded once, the client Handler secures empty messages built by
 * secured, and the server Handler runs on those messages, sometimes after the Username element is
 * removed or emptied. The tests rely on alice with password wonderland authenticating, on
 * alice/wrong and mallory/wonderland being rejected, and on a message with no username passing
 * without a user.
 */
package oracle.j2ee.ws.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import com.evermind.security.User;
import com.evermind.security.UserManager;
import com.evermind.server.ThreadState;

import oracle.j2ee.ws.common.handler.SOAPMessageContextImpl;
import oracle.j2ee.ws.security.client.Handler;
import oracle.j2ee.ws.security.elements.SecurityHeader;
import oracle.j2ee.ws.security.faults.FailedAuthenticationException;
import oracle.j2ee.ws.security.faults.InvalidSecurityException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class HandlersTest {

    private static final String WSSE = "http://schemas.xmlsoap.org/ws/2003/06/secext";

    /**
     * Runs once before all tests; every server check below depends on the users that this file
     * defines.
     */
    @BeforeClass
    public static void users() throws Exception {
        ThreadState.getCurrentState().getContextContainer().getApplication()
                .setUserManager(new UserManager("examples/users.properties"));
    }

    private static SOAPMessageContextImpl secured(String user, String password) throws Exception {
        SOAPMessageContextImpl context = new SOAPMessageContextImpl(MessageFactory.newInstance().createMessage());
        // The username and password properties are set only for a non-null user, so secured(null,
        // null) yields a message that the client Handler leaves without a header.
        if (user != null) {
            context.setProperty("javax.xml.rpc.security.auth.username", user);
            context.setProperty("javax.xml.rpc.security.auth.password", password);
        }
        new Handler().handleRequest(context);
        return context;
    }

    private static Element child(Element parent, String name) {
        // Returns the first matching descendant in the WSSE namespace, or null when there is none,
        // since item(0) of an empty list is null.
        return (Element) parent.getElementsByTagNameNS(WSSE, name).item(0);
    }

    @Test
    public void clientAddsUsernameTokenOnlyWithUsername() throws Exception {
        SOAPMessage message = secured("alice", "wonderland").getMessage();
        // The first header child is taken as the Security element; the next assertion checks that
        // it is one.
        SOAPElement security = (SOAPElement) message.getSOAPHeader().getChildElements().next();
        assertEquals(SecurityHeader.QNAME, security.getElementQName());
        // mustUnderstand is read in the SOAP 1.1 envelope namespace and must be "1".
        assertEquals("1", security.getAttributeNS("http://schemas.xmlsoap.org/soap/envelope/", "mustUnderstand"));
        assertEquals("alice", child(security, "Username").getTextContent());
        Element password = child(security, "Password");
        assertEquals("wonderland", password.getTextContent());
        assertEquals("wsse:PasswordText", password.getAttribute("Type"));

        // With a null password the header may omit Password, but any Password present must carry
        // no Type.
        Element noPassword = child(secured("alice", null).getMessage().getSOAPHeader(), "Password");
        assertTrue(noPassword == null || !noPassword.hasAttribute("Type"));

        SOAPMessage plain = secured(null, null).getMessage();
        assertFalse(plain.getSOAPHeader().getChildElements().hasNext());
    }

    @Test
    public void serverAuthenticatesKnownUser() throws Exception {
        // The client's output goes straight to the server Handler, which stores the authenticated
        // User under this property.
        SOAPMessageContextImpl context = new SOAPMessageContextImpl(secured("alice", "wonderland").getMessage());
        assertTrue(new oracle.j2ee.ws.security.server.Handler().handleRequest(context));
        assertEquals("alice", ((User) context.getProperty("oracle.j2ee.ws.security.server.User.property")).getName());

        // A missing Security header is not an error: the request passes and no User is stored.
        SOAPMessageContextImpl unsecured = new SOAPMessageContextImpl(secured(null, null).getMessage());
        assertTrue(new oracle.j2ee.ws.security.server.Handler().handleRequest(unsecured));
        assertNull(unsecured.getProperty("oracle.j2ee.ws.security.server.User.property"));
    }

    /**
     * Expects exactly the given fault class, not a subclass; handleFault must then return true and
     * write a SOAP fault whose code and string match the exception's.
     */
    private static void assertFault(SOAPMessage request, Class<?> faultClass, String faultString) throws Exception {
        SOAPMessageContextImpl context = new SOAPMessageContextImpl(request);
        oracle.j2ee.ws.security.server.Handler server = new oracle.j2ee.ws.security.server.Handler();
        try {
            server.handleRequest(context);
            fail("no fault");
        } catch (javax.xml.rpc.soap.SOAPFaultException expected) {
            assertSame(faultClass, expected.getClass());
            assertTrue(server.handleFault(context));
            SOAPFault fault = context.getMessage().getSOAPBody().getFault();
            assertEquals(expected.getFaultCode(), fault.getFaultCodeAsQName());
            assertEquals(faultString, fault.getFaultString());
        }
    }

    @Test
    public void serverRejectsBadTokensWithFaultMessage() throws Exception {
        // The wrong password and the mallory case give the same fault class and message form,
        // differing only in the user name.
        assertFault(secured("alice", "wrong").getMessage(), FailedAuthenticationException.class,
                "Authentication failed for user alice");
        assertFault(secured("mallory", "wonderland").getMessage(), FailedAuthenticationException.class,
                "Authentication failed for user mallory");

        // Removing only the Username element leaves the rest of the header intact, yet the fault
        // names the whole UsernameToken as missing.
        SOAPMessage noUsername = secured("alice", "wonderland").getMessage();
        Element username = child(noUsername.getSOAPHeader(), "Username");
        username.getParentNode().removeChild(username);
        assertFault(noUsername, InvalidSecurityException.class,
                "Invalid <Security> header: missing {" + WSSE + "}UsernameToken");

        // An empty Username is treated like a missing one and gets the identical fault string.
        SOAPMessage emptyUsername = secured("alice", "wonderland").getMessage();
        child(emptyUsername.getSOAPHeader(), "Username").setTextContent("");
        assertFault(emptyUsername, InvalidSecurityException.class,
                "Invalid <Security> header: missing {" + WSSE + "}UsernameToken");
    }
}
