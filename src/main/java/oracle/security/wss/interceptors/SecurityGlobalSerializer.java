/*
 * Converts the global security config between its DOM form and a SecurityGlobal object, and
 * supplies a default config. Reading copies the children of the given element under a new
 * security-global element before unmarshalling. Writing marshals the object and copies its
 * children under an element named security.
 */
package oracle.security.wss.interceptors;

import java.math.BigInteger;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import oracle.j2ee.ws.common.mgmt.ConfigException;
import oracle.j2ee.ws.common.mgmt.ConfigSerializer;
import oracle.security.jazn.util.SecurityLogger;
import oracle.security.wss.config.NonceConfigType;
import oracle.security.wss.config.ObjectFactory;
import oracle.security.wss.config.SecurityGlobal;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Security global serializer
*/
public class SecurityGlobalSerializer extends SecurityBaseSerializer
  implements ConfigSerializer
{
  private static final Logger LOGGER = SecurityLogger.getLogger();

  private static final Logger getLogger()
  {
    return LOGGER;
  }

  public Object convertDomToObjects(Element root, boolean validate)
    throws ConfigException
  {
    try
    {
      // The root's own name and attributes are dropped; only its children go under
      // security-global.
      return unmarshall(importAndRenameElement(root.getOwnerDocument(), "security-global", root));
    }
    catch (JAXBException je)
    {
      throw new ConfigException(je);
    }
  }
  public Element convertObjectsToDom(Document document, Object root) throws ConfigException {
    try
    {
      // Checked before marshalling, so other config types fail with ConfigException.
      if (!(root instanceof SecurityGlobal))
      {
        throw new ConfigException(
          "unsupported object marshalling");
      }
      return importAndRenameElement(document, "security", (Element)marshall(root));
    }
    catch (JAXBException je)
    {
      throw new ConfigException(je);
    }
    catch (DOMException de)
    {
      throw new ConfigException(de);
    }
  }

  public Object getDefaultConfig()
  {
    ObjectFactory factory = new ObjectFactory();
    SecurityGlobal global = factory.createSecurityGlobal();
    NonceConfigType nonce = factory.createNonceConfigType();
    // Both TTL and clock skew default to 300, matching the starting values in SecurityDescriptor.
    nonce.setCacheTtl(BigInteger.valueOf(300L));
    nonce.setClockSkew(BigInteger.valueOf(300L));
    global.setNonceConfig(nonce);
    return global;
  }
}
