/*
 * Stand-in for the host container's contract: turns an interceptor's configuration element into
 * objects and back.
 */
package oracle.j2ee.ws.common.mgmt;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ConfigSerializer
{
  Object convertDomToObjects(Element root, boolean validate) throws ConfigException;

  Element convertObjectsToDom(Document document, Object root) throws ConfigException;

  Object getDefaultConfig();
}
