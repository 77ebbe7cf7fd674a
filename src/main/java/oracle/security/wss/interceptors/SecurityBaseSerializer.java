/*
 * Base for the configuration serializers. The constructor builds one JAXB context for the config
 * package, plus a marshaller and an unmarshaller. Subclasses convert between DOM elements and
 * config objects through unmarshall, marshall and the element-copying helpers. releaseJAXBContext
 * sets all three fields to null.
 */
package oracle.security.wss.interceptors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.dom.DOMResult;

import oracle.j2ee.ws.common.mgmt.ConfigSerializer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  This class is base class for the serializers used by this interceptor.
*/
public abstract class SecurityBaseSerializer
  implements ConfigSerializer
{
  private JAXBContext jaxbContext;
  private Unmarshaller unmarshaller;
  private Marshaller marshaller;

  protected SecurityBaseSerializer()
  {
    // A failure here is only printed, which leaves the fields null.
    try
    {
      // Uses the class loader of the concrete subclass to find the config package.
      jaxbContext = JAXBContext.newInstance("oracle.security.wss.config", 
                        getClass().getClassLoader());
      unmarshaller = jaxbContext.createUnmarshaller();
      marshaller = jaxbContext.createMarshaller();
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }
  protected Object unmarshall(Node node) throws JAXBException {
    try
    {
      return unmarshaller.unmarshal(node);
    } catch (JAXBException je) {
      // Prints the error, then rethrows so callers still receive the JAXBException.
      je.printStackTrace(); throw je; }
  }

  protected Node marshall(Object object) throws JAXBException
  {
    DOMResult result = new DOMResult();
    marshaller.marshal(object, result);
    // A DOMResult created without a node receives a new Document, so the result is that document's
    // root element.
    return ((Document)result.getNode()).getDocumentElement(); }

  /**
   * Creates an element with no namespace in the target document holding deep copies of the
   * source's children. The source element's own name and attributes are not carried over.
   */
  protected static Element importAndRenameElement(Document document, String name, Element element)
  {
    Element rename = document.createElementNS("", name);
    importChildren(element, rename);
    return rename;
  }

  protected static void importChildren(Node source, Node target)
  {
    Document document = target.getOwnerDocument();
    NodeList children = source.getChildNodes();

    for (int i = 0; i < children.getLength(); i++)
    {
      Node child = children.item(i);
      // importNode copies each child into the target document and leaves the source unchanged.
      target.appendChild(document.importNode(child, true));
    }
  }
  public void releaseJAXBContext() {
    jaxbContext = null;
    unmarshaller = null;
    marshaller = null;
  }
}
