/*
 * Converts a port's security configuration between its DOM element and a SecurityPort object.
 * Reading renames the element and unmarshals it. Writing marshals the object and renames the
 * result to security. Any JAXB failure, and on writing any DOM failure, is rethrown as
 * ConfigException.
 */
package oracle.security.wss.interceptors;

import javax.xml.bind.JAXBException;

import oracle.j2ee.ws.common.mgmt.ConfigException;
import oracle.j2ee.ws.common.mgmt.ConfigSerializer;
import oracle.security.wss.config.ObjectFactory;
import oracle.security.wss.config.SecurityPort;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serializer for port-level config used by the
 * security interceptor.
*/
public class SecurityPortSerializer extends SecurityBaseSerializer
  implements ConfigSerializer
{
  public Object convertDomToObjects(Element root, boolean validate)
    throws ConfigException
  {
    try
    {
      // The element is renamed to security-port with an empty namespace so JAXB can bind it
      // to SecurityPort.
      return unmarshall(importAndRenameElement(root.getOwnerDocument(), "security-port", root));
    }
    catch (JAXBException je)
    {
      throw new ConfigException(je);
    }
  }
  public Element convertObjectsToDom(Document document, Object root) throws ConfigException {
    try
    {
      // Any other object, and null too since instanceof is false for it, is refused before JAXB
      // sees it.
      if (!(root instanceof SecurityPort))
      {
        throw new ConfigException(
          "Unsupported object for marshalling");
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
    return factory.createSecurityPort();
  }
}
