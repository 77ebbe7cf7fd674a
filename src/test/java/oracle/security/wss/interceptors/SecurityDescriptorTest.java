/*
 * Checks SecurityDescriptor: its serializers turn the security XML of the global, port and
 * operation levels into config objects and back, and configure loads key material from a PKCS12
 * key store. makeKeyStore builds that store once with keytool; keys and element are shared with
 * InterceptorsTest to write and parse policy XML. Each descriptor is made with a type, then init,
 * then configure with a parsed global config, the order used in configured. Port descriptors are
 * made from a configured descriptor and fall back to its keys where their own config names none.
 */
package oracle.security.wss.interceptors;

import static oracle.security.wss.interceptors.SecurityConstants.CLIENT_INTERCEPTOR;
import static oracle.security.wss.interceptors.SecurityConstants.SERVICE_INTERCEPTOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.j2ee.ws.common.mgmt.ConfigException;
import oracle.j2ee.ws.common.mgmt.ConfigSerializer;
import oracle.j2ee.ws.common.mgmt.InterceptorGlobalInfo;
import oracle.security.wss.config.SecurityGlobal;
import oracle.security.wss.config.SecurityOperation;
import oracle.security.wss.config.SecurityPort;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class SecurityDescriptorTest
{
  /**
   * A PKCS12 key store, password "changeit", with the key pairs "service", "client" and "mallory";
   * the certificates of the first two are also trusted entries.
   */
  public static final String KEYSTORE = "target/test.jks";

  @BeforeClass
  public static void makeKeyStore() throws Exception
  {
    // An existing file is kept, so a store left by an earlier run is reused as it is; delete it to
    // rebuild it with new keys.
    if (new File(KEYSTORE).exists())
      return;
    // Each alias gets an RSA key pair whose certificate subject is CN=alias, with key password
    // equal to the store password.
    for (String alias : new String[] { "service", "client", "mallory" })
      keytool("-genkeypair", "-alias", alias, "-keyalg", "RSA", "-dname", "CN=" + alias, "-keypass", "changeit");
    // Only service and client are exported and imported again as trusted-service and
    // trusted-client; mallory stays untrusted, which the signature tests rely on.
    for (String alias : new String[] { "service", "client" })
    {
      keytool("-exportcert", "-alias", alias, "-file", "target/" + alias + ".cer");
      keytool("-importcert", "-noprompt", "-alias", "trusted-" + alias, "-file", "target/" + alias + ".cer");
    }
  }

  private static void keytool(String... args) throws Exception
  {
    // Uses the keytool of the JDK running the tests, found through java.home.
    List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool"));
    command.addAll(Arrays.asList(args));
    // The key store options are appended after the caller's arguments, so every call works on the
    // same store and password.
    command.addAll(Arrays.asList("-keystore", KEYSTORE, "-storetype", "PKCS12", "-storepass", "changeit"));
    // inheritIO shows keytool's own output; a nonzero exit code turns into an IOException naming
    // the full command.
    if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
      throw new IOException("keytool failed: " + command);
  }

  public static Element element(String xml) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getLocalName and getElementsByTagNameNS to give results on
    // the parsed nodes.
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
  }

  public static String keys(String storePassword, String alias)
  {
    // Only the store password varies; both key passwords are fixed to changeit, and both keys use
    // the same alias.
    return "<key-store path='" + KEYSTORE + "' type='PKCS12' password='" + storePassword + "'/>"
        + "<signature-key alias='" + alias + "' password='changeit'/>"
        + "<encryption-key alias='" + alias + "' password='changeit'/>";
  }

  public static SecurityDescriptor configured(int type, String xml) throws Exception
  {
    SecurityDescriptor descriptor = new SecurityDescriptor(type);
    descriptor.init(new InterceptorGlobalInfo());
    // The global serializer reads the XML into a config object and configure then loads what it
    // names.
    descriptor.configure(descriptor.getGlobalSerializer().convertDomToObjects(element(xml), false));
    return descriptor;
  }

  @Test
  public void serializersReadAndWriteSecurityElement() throws Exception
  {
    SecurityDescriptor descriptor = new SecurityDescriptor(SERVICE_INTERCEPTOR);
    descriptor.init(new InterceptorGlobalInfo());
    String global = "<security><signature-key alias='service'/><inbound><verify-username-token/></inbound>"
        + "<nonce-config cache-ttl='600' clock-skew='120'/></security>";
    String port = "<security><outbound><username-token name='alice' password='pw'/></outbound></security>";
    String operation = "<security><inbound><decrypt/></inbound></security>";
    ConfigSerializer[] serializers = { descriptor.getGlobalSerializer(), descriptor.getPortSerializer(),
                                       descriptor.getOperationSerializer() };
    Class<?>[] types = { SecurityGlobal.class, SecurityPort.class, SecurityOperation.class };
    String[] xml = { global, port, operation };
    for (int i = 0; i < 3; i++)
    {
      // Each level's XML must come back as that level's config class: SecurityGlobal, SecurityPort
      // or SecurityOperation.
      Object config = serializers[i].convertDomToObjects(element(xml[i]), false);
      assertSame(types[i], config.getClass());
      Element written = serializers[i].convertObjectsToDom(element("<root/>").getOwnerDocument(), config);
      assertEquals("security", written.getLocalName());
      // Writing back must keep element names, nesting and attributes; text nodes are not compared.
      assertEquals(describe(element(xml[i])), describe(written));
      try
      {
        // A String instead of a config object must be refused with ConfigException.
        serializers[i].convertObjectsToDom(element("<root/>").getOwnerDocument(), xml[i]);
        fail("a string was marshalled");
      }
      catch (ConfigException expected)
      {
      }
    }
    SecurityGlobal read = (SecurityGlobal)serializers[0].convertDomToObjects(element(global), false);
    assertEquals(600, read.getNonceConfig().getCacheTtl().intValue());
    assertEquals("service", read.getSignatureKey().getAlias());
    assertEquals("alice", ((SecurityPort)serializers[1].convertDomToObjects(element(port), false))
        .getOutbound().getUsernameToken().getName());

    // Global defaults are a nonce cache TTL and clock skew of 300 each; the operation default has
    // neither an inbound nor an outbound section.
    SecurityGlobal defaults = (SecurityGlobal)serializers[0].getDefaultConfig();
    assertEquals(300, defaults.getNonceConfig().getCacheTtl().intValue());
    assertEquals(300, defaults.getNonceConfig().getClockSkew().intValue());
    SecurityOperation empty = (SecurityOperation)serializers[2].getDefaultConfig();
    assertNull(empty.getInbound());
    assertNull(empty.getOutbound());

    // The serializers are shared: destroying a second descriptor finds them released.
    descriptor.destroy();
    // The second descriptor is never given init, yet destroying it must leave the first descriptor
    // with no serializer.
    new SecurityDescriptor(CLIENT_INTERCEPTOR).destroy();
    assertNull(descriptor.getGlobalSerializer());
  }

  /** Element names in document order, with their attributes, as one string. */
  private static String describe(org.w3c.dom.Node node)
  {
    // Builds a nested string, for example "<security><inbound><decrypt/></inbound></security>"
    // gives "security(inbound(decrypt))".
    StringBuilder out = new StringBuilder(node.getLocalName() == null ? "" : node.getLocalName());
    if (node.getAttributes() != null)
      for (int i = 0; i < node.getAttributes().getLength(); i++)
        out.append(' ').append(node.getAttributes().item(i));
    // Only element children are followed, so text, comments and whitespace do not affect the
    // result.
    for (org.w3c.dom.Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      if (child instanceof Element)
        out.append('(').append(describe(child)).append(')');
    return out.toString();
  }

  @Test
  public void configureLoadsGlobalKeyMaterial() throws Exception
  {
    SecurityDescriptor descriptor = configured(SERVICE_INTERCEPTOR, "<security>" + keys("changeit", "service")
        + "<nonce-config cache-ttl='600' clock-skew='120'/></security>");
    assertNotNull(descriptor.getKeyStore());
    assertNotNull(descriptor.getSignatureKey().getKey());
    assertNotNull(descriptor.getEncryptionKey().getKey());
    assertEquals("CN=service", descriptor.getSignatureCert().getSubjectDN());
    assertEquals("CN=service", descriptor.getEncryptionCert().getSubjectDN());
    // The service's own certificate counts as trusted because makeKeyStore imported it as
    // trusted-service.
    assertTrue(descriptor.getTrustedCAPolicy().getTrustedCertificates()
        .contains(descriptor.getSignatureCert().getCertificate()));
    assertEquals(600, descriptor.getCacheTtl());
    assertEquals(120, descriptor.getClockSkew());

    SecurityDescriptor client = configured(CLIENT_INTERCEPTOR, "<security>" + keys("changeit", "service") + "</security>");
    // A client descriptor keeps neither the global config nor the key store, even when the same
    // key XML is given.
    assertNull(client.getConfig());
    assertNull(client.getKeyStore());
  }

  @Test
  public void badGlobalConfigThrowsWithCause() throws Exception
  {
    // A wrong store password must surface as an IOException cause, and an alias not in the store
    // as UnrecoverableKeyException.
    Object[][] cases = { { keys("wrong", "service"), IOException.class },
                         { keys("changeit", "nobody"), UnrecoverableKeyException.class } };
    for (Object[] bad : cases)
    {
      try
      {
        configured(SERVICE_INTERCEPTOR, "<security>" + bad[0] + "</security>");
        fail("accepted " + bad[0]);
      }
      catch (RuntimeException e)
      {
        // The message has a trailing space; the detail is only in the cause.
        assertEquals("Invalid configuration ", e.getMessage());
        assertSame(bad[1], e.getCause().getClass());
      }
    }
  }

  @Test
  public void portDescriptorLoadsOwnKeysAndFallsBackToGlobal() throws Exception
  {
    SecurityDescriptor descriptor = configured(SERVICE_INTERCEPTOR, "<security>" + keys("changeit", "service") + "</security>");
    SecurityPortDescriptor port = (SecurityPortDescriptor)descriptor.createPortDescriptor();
    port.configure(descriptor.getPortSerializer().convertDomToObjects(element("<security>"
        + "<key-store path='" + KEYSTORE + "' type='PKCS12' password='changeit'/>"
        + "<signature-key alias='client' password='changeit'/></security>"), false));
    // The port descriptor must hold the very config object of its parent descriptor.
    assertSame(descriptor.getConfig(), port.getGlobalConfig());
    // The port's own signature-key (client) overrides the global service key.
    assertEquals("CN=client", port.getSignatureCert().getSubjectDN());
    assertNotNull(port.getSignatureKey().getKey());
    assertEquals("CN=service", port.getEncryptionCert().getSubjectDN());
    // The port names no encryption key, so the parent's key object itself is used, not a copy.
    assertSame(descriptor.getEncryptionKey(), port.getEncryptionKey());
  }
}
