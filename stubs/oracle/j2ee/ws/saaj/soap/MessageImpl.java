/*
 * Stand-in for the host container's SAAJ message: delegates to a SAAJ implementation's message
 * and tells its SOAP version ("1.1" or "1.2") from the envelope namespace.
 */
package oracle.j2ee.ws.saaj.soap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * getProperty and setProperty are not passed to the wrapped message here. They fall to the SAAJ
 * base class, which throws UnsupportedOperationException, whereas SAAJ implementations' messages
 * support them.
 */
public class MessageImpl extends SOAPMessage
{
  private final SOAPMessage message;

  public MessageImpl(SOAPMessage message)
  {
    this.message = message;
  }

  public String getSOAPVersion()
  {
    try
    {
      String ns = message.getSOAPPart().getEnvelope().getNamespaceURI();
      return SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(ns) ? "1.1"
           : SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(ns) ? "1.2" : ns;
    }
    catch (SOAPException e)
    {
      return null;
    }
  }

  public SOAPPart getSOAPPart() { return message.getSOAPPart(); }
  public SOAPHeader getSOAPHeader() throws SOAPException { return message.getSOAPHeader(); }
  public SOAPBody getSOAPBody() throws SOAPException { return message.getSOAPBody(); }
  public void setContentDescription(String description) { message.setContentDescription(description); }
  public String getContentDescription() { return message.getContentDescription(); }
  public void removeAllAttachments() { message.removeAllAttachments(); }
  public int countAttachments() { return message.countAttachments(); }
  public Iterator<AttachmentPart> getAttachments() { return message.getAttachments(); }
  public Iterator<AttachmentPart> getAttachments(MimeHeaders headers) { return message.getAttachments(headers); }
  public void removeAttachments(MimeHeaders headers) { message.removeAttachments(headers); }
  public AttachmentPart getAttachment(SOAPElement element) throws SOAPException { return message.getAttachment(element); }
  public void addAttachmentPart(AttachmentPart part) { message.addAttachmentPart(part); }
  public AttachmentPart createAttachmentPart() { return message.createAttachmentPart(); }
  public MimeHeaders getMimeHeaders() { return message.getMimeHeaders(); }
  public void saveChanges() throws SOAPException { message.saveChanges(); }
  public boolean saveRequired() { return message.saveRequired(); }
  public void writeTo(OutputStream out) throws SOAPException, IOException { message.writeTo(out); }
}
