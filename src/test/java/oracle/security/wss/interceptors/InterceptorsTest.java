/*
 * Runs the client and service security interceptors, built by ContainerExample.interceptor from
 * XML policy strings, over SAAJ messages, and checks what each adds to or accepts from a message.
 * A client interceptor's handleRequest secures a fresh message, then a service interceptor's
 * handleRequest checks it and leaves a read-only Subject under "oracle.security.wss.subject". A
 * failed check must throw a SOAP fault whose class matches the SOAP version, with a fault code in
 * the WS-Security namespace. The key-store tests need the PKCS12 store from
 * SecurityDescriptorTest.makeKeyStore, and the username tests need the users file set on the
 * thread state.
 */
package oracle.security.wss.interceptors;

import static oracle.security.wss.interceptors.SecurityConstants.CLIENT_INTERCEPTOR;
import static oracle.security.wss.interceptors.SecurityConstants.SERVICE_INTERCEPTOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.security.auth.Subject;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import com.evermind.server.ThreadState;

import oracle.j2ee.ws.common.mgmt.Interceptor;
import oracle.j2ee.ws.common.mgmt.InterceptorMessageContext;
import oracle.j2ee.ws.common.soap.fault.SOAP11FaultException;
import oracle.j2ee.ws.common.soap.fault.SOAP12FaultException;
import oracle.j2ee.ws.common.soap.fault.SOAPFaultException;
import oracle.j2ee.ws.saaj.soap.MessageImpl;
import oracle.security.jazn.oc4j.JAZNUserManager;

import example.ContainerExample;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class InterceptorsTest
{
  /**
   * The WS-Security 1.0 extension namespace, under which the tests find the UsernameToken,
   * Username and Nonce elements and build the expected fault codes.
   */
  private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

  @BeforeClass
  public static void users() throws Exception
  {
    // Runs once for the class, so every username check in these tests looks users up in
    // examples/users.properties; the tests expect alice with password wonderland to pass there and
    // mallory to fail.
    ThreadState.getCurrentState().getContextContainer().getApplication()
      .setUserManager(new JAZNUserManager("examples/users.properties"));
  }

  public static Interceptor interceptor(int type, String global, String port, String operation) throws Exception
  {
    // A null global or operation string means that level has no policy, but the port string is
    // always parsed and so must not be null.
    return ContainerExample.interceptor(type, global == null ? null : SecurityDescriptorTest.element(global),
        SecurityDescriptorTest.element(port), operation == null ? null : SecurityDescriptorTest.element(operation));
  }

  public static InterceptorMessageContext message(String protocol) throws Exception
  {
    // The protocol argument picks the SOAP 1.1 or 1.2 factory, which decides which fault subclass
    // a service later throws for this message.
    SOAPMessage message = MessageFactory.newInstance(protocol).createMessage();
    message.getSOAPBody().addBodyElement(new javax.xml.namespace.QName("urn:example", "echo")).addTextNode("hello");
    return new InterceptorMessageContext(new MessageImpl(message));
  }

  private static String ut(String name, String password, String type)
  {
    // Gives one outbound username-token policy, for example ut("bob", "builder", "DIGEST") for the
    // token bob sends.
    return "<outbound><username-token name='" + name + "' password='" + password + "' password-type='" + type
      + "'/></outbound>";
  }

  private static Element token(InterceptorMessageContext context) throws Exception
  {
    // Takes the first UsernameToken in the header; with no token item(0) is null and the cast
    // gives null, so username() must not be called on a message without one.
    return (Element)context.getMessage().getSOAPHeader().getElementsByTagNameNS(WSSE, "UsernameToken").item(0);
  }

  private static String username(InterceptorMessageContext context) throws Exception
  {
    return token(context).getElementsByTagNameNS(WSSE, "Username").item(0).getTextContent();
  }

  @Test
  public void clientAddsUsernameTokenFromOperationPortOrGlobalPolicy() throws Exception
  {
    // Port policy only: alice's plaintext token must still carry exactly one Nonce.
    InterceptorMessageContext context = message(SOAPConstants.SOAP_1_1_PROTOCOL);
    interceptor(CLIENT_INTERCEPTOR, null, "<security>" + ut("alice", "wonderland", "PLAINTEXT") + "</security>", null).handleRequest(context);
    assertEquals("alice", username(context));
    assertEquals(1, token(context).getElementsByTagNameNS(WSSE, "Nonce").getLength());

    context = message(SOAPConstants.SOAP_1_1_PROTOCOL);
    // With both port and operation policies, the operation's token (bob) is the one sent.
    interceptor(CLIENT_INTERCEPTOR, null, "<security>" + ut("alice", "wonderland", "PLAINTEXT") + "</security>",
                "<security>" + ut("bob", "builder", "DIGEST") + "</security>").handleRequest(context);
    assertEquals("bob", username(context));

    context = message(SOAPConstants.SOAP_1_1_PROTOCOL);
    // An empty port policy on the service side makes handleResponse take the outbound token from
    // the global policy.
    interceptor(SERVICE_INTERCEPTOR, "<security>" + ut("carol", "x", "PLAINTEXT") + "</security>", "<security/>", null).handleResponse(context);
    assertEquals("carol", username(context));

    context = message(SOAPConstants.SOAP_1_1_PROTOCOL);
    // A policy with only an inbound section adds nothing to a request, so the header is either
    // absent or has no child elements.
    interceptor(CLIENT_INTERCEPTOR, null, "<security><inbound><verify-username-token/></inbound></security>", null).handleRequest(context);
    assertTrue(context.getMessage().getSOAPHeader() == null
               || !context.getMessage().getSOAPHeader().getChildElements().hasNext());
  }

  @Test
  public void serviceAuthenticatesUsernameToken() throws Exception
  {
    // One service instance checks both requests, so each fresh client token must pass its shared
    // state, such as the nonce cache.
    Interceptor service = interceptor(SERVICE_INTERCEPTOR, "<security><inbound><verify-username-token/></inbound></security>", "<security/>", null);
    for (String type : new String[] { "PLAINTEXT", "DIGEST" })
    {
      InterceptorMessageContext context = message(SOAPConstants.SOAP_1_1_PROTOCOL);
      interceptor(CLIENT_INTERCEPTOR, null, "<security>" + ut("alice", "wonderland", type) + "</security>", null).handleRequest(context);
      assertTrue(service.handleRequest(context));
      // On success the service stores the authenticated Subject under this property; the test
      // expects it read-only with alice as its first principal.
      Subject subject = (Subject)context.getProperty("oracle.security.wss.subject");
      assertTrue(subject.isReadOnly());
      assertEquals("alice", subject.getPrincipals().iterator().next().getName());
    }
  }

  private static void assertFault(Interceptor service, InterceptorMessageContext context, Class<?> type, String code)
  {
    try
    {
      // fail throws an AssertionError, which this catch does not take, so a request that is
      // accepted fails the test.
      service.handleRequest(context);
      fail("no fault");
    }
    catch (SOAPFaultException fault)
    {
      assertSame(type, fault.getClass());
      assertEquals(new javax.xml.namespace.QName(WSSE, code), fault.getFaultCode());
      // The service must also leave the thrown fault in the context under this property, as the
      // same object.
      assertSame(fault, context.getProperty("oracle.j2ee.ws.interceptors.security.SOAPFaultException"));
    }
  }

  @Test
  public void serviceFaultsOnBadOrReplayedOrMissingToken() throws Exception
  {
    Interceptor service = interceptor(SERVICE_INTERCEPTOR, "<security><inbound><verify-username-token/></inbound></security>", "<security/>", null);
    String[][] bad = { { "alice", "wrong", "PLAINTEXT" }, { "alice", "wrong", "DIGEST" }, { "mallory", "x", "PLAINTEXT" } };
    for (String[] token : bad)
    {
      // SOAP 1.2 here, so a failed authentication must come back as SOAP12FaultException.
      InterceptorMessageContext context = message(SOAPConstants.SOAP_1_2_PROTOCOL);
      interceptor(CLIENT_INTERCEPTOR, null, "<security>" + ut(token[0], token[1], token[2]) + "</security>", null).handleRequest(context);
      assertFault(service, context, SOAP12FaultException.class, "FailedAuthentication");
    }

    InterceptorMessageContext context = message(SOAPConstants.SOAP_1_1_PROTOCOL);
    interceptor(CLIENT_INTERCEPTOR, null, "<security>" + ut("alice", "wonderland", "DIGEST") + "</security>", null).handleRequest(context);
    // The first pass of a digest token is accepted; a new context over the same message then
    // replays the same token and must get InvalidSecurity.
    assertTrue(service.handleRequest(context));
    assertFault(service, new InterceptorMessageContext(context.getMessage()), SOAP11FaultException.class, "InvalidSecurity");

    // A message with no security header at all, sent to a service that requires a username token.
    assertFault(service, message(SOAPConstants.SOAP_1_1_PROTOCOL), SOAP11FaultException.class, "SecurityTokenUnavailable");
    InterceptorMessageContext noPolicy = message(SOAPConstants.SOAP_1_1_PROTOCOL);
    // Without any inbound policy the service accepts the bare message and sets no Subject.
    assertTrue(interceptor(SERVICE_INTERCEPTOR, null, "<security/>", null).handleRequest(noPolicy));
    assertNull(noPolicy.getProperty("oracle.security.wss.subject"));
  }

  private static String keys(String alias, String inbound, String outbound)
  {
    // The key store password is the argument "changeit", matching the store makeKeyStore builds;
    // the alias names both the signature and the encryption key.
    return "<security>" + SecurityDescriptorTest.keys("changeit", alias) + "<inbound>" + inbound + "</inbound><outbound>"
      + outbound + "</outbound></security>";
  }

  /** The client's request, with the given outbound policy and signature key, through the service. */
  private static InterceptorMessageContext request(String clientKey, String outbound) throws Exception
  {
    InterceptorMessageContext context = message(SOAPConstants.SOAP_1_1_PROTOCOL);
    // The client has an empty inbound section, so only its outbound policy acts on the request.
    interceptor(CLIENT_INTERCEPTOR, null, keys(clientKey, "", outbound), null).handleRequest(context);
    return context;
  }

  private static Interceptor service(String inbound) throws Exception
  {
    // Needed here because SecurityDescriptorTest's @BeforeClass does not run for this class, and
    // the service loads its keys from the store when it is configured.
    SecurityDescriptorTest.makeKeyStore();
    // The service signs with its own key and encrypts responses for the client's key.
    return interceptor(SERVICE_INTERCEPTOR, keys("service", inbound, "<signature/><encrypt key-alias='client'/>"), "<security/>", null);
  }

  private static String subject(Interceptor service, InterceptorMessageContext context)
  {
    assertTrue(service.handleRequest(context));
    // Throws a NullPointerException rather than an assertion error if the service accepted the
    // request but stored no Subject.
    return ((Subject)context.getProperty("oracle.security.wss.subject")).getPrincipals().iterator().next().getName();
  }

  @Test
  public void signedEncryptedX509RequestAndResponse() throws Exception
  {
    Interceptor service = service("<verify-signature/><decrypt/><verify-x509-token/>");
    InterceptorMessageContext context = request("client", "<signature/><encrypt key-alias='service'/><x509-token/>");
    // After client encryption the echo element is no longer visible in the body.
    assertEquals(0, context.getMessage().getSOAPBody().getElementsByTagNameNS("urn:example", "echo").getLength());
    assertEquals("client", subject(service, context));
    // Decryption on the service side must restore the original body text.
    assertEquals("hello", context.getMessage().getSOAPBody().getTextContent().trim());

    InterceptorMessageContext response = message(SOAPConstants.SOAP_1_1_PROTOCOL);
    service.handleResponse(response);
    // The service's outbound policy encrypts the response as well, hiding the echo element.
    assertEquals(0, response.getMessage().getSOAPBody().getElementsByTagNameNS("urn:example", "echo").getLength());
    // The client has to use its own key, the one the service encrypted for, to decrypt the
    // response.
    assertTrue(interceptor(CLIENT_INTERCEPTOR, null, keys("client", "<verify-signature/><decrypt/>", ""), null).handleResponse(response));
    assertEquals("hello", response.getMessage().getSOAPBody().getTextContent().trim());
  }

  @Test
  public void samlSenderVouchesRequest() throws Exception
  {
    Interceptor service = service("<verify-saml-token/>");
    // The request carries a SAML token naming alice, and the Subject the service builds must use
    // that name.
    assertEquals("alice", subject(service, request("client", "<saml-token name='alice'/>")));
  }

  @Test
  public void serviceRefusesChangedBodyUntrustedSignerAndMissingToken() throws Exception
  {
    Interceptor service = service("<verify-signature/><verify-x509-token/>");
    InterceptorMessageContext changed = request("client", "<signature/><x509-token/>");
    // Changing the body text after signing must break the signature check, giving FailedCheck.
    changed.getMessage().getSOAPBody().getElementsByTagNameNS("urn:example", "echo").item(0).setTextContent("changed");
    assertFault(service, changed, SOAP11FaultException.class, "FailedCheck");
    // mallory's certificate is not among the store's trusted entries, so a signature by mallory
    // fails authentication.
    assertFault(service, request("mallory", "<signature/><x509-token/>"), SOAP11FaultException.class, "FailedAuthentication");
    // A request that is signed but carries no X.509 token fails the verify-x509-token step.
    assertFault(service, request("client", "<signature/>"), SOAP11FaultException.class, "SecurityTokenUnavailable");
  }
}
