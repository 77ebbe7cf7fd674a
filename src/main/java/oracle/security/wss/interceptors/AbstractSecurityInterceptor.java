/*
 * Adds WS-Security processing to SOAP messages as an interceptor. init reads the interceptor
 * context from the handler config, loads the port config (and the global config for services), and
 * builds one WSSecurity instance that handleInbound and handleOutbound share. For each message, a
 * handler picks a policy in the order operation, port, global, then passes that policy's settings
 * to WSSecurity.process or WSSecurity.build and saves the message if it changed. Security errors
 * are stored on the message context as SOAP 1.1 or 1.2 faults and then thrown. init must run
 * before either handler, because both use _context and _wss.
 */
package oracle.security.wss.interceptors;

import javax.security.auth.Subject;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.mgmt.Interceptor;
import oracle.j2ee.ws.common.mgmt.InterceptorContext;
import oracle.j2ee.ws.common.mgmt.InterceptorMessageContext;
import oracle.j2ee.ws.common.mgmt.interceptors.AbstractInterceptor;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.soap.SOAPVersionException;
import oracle.j2ee.ws.common.soap.fault.SOAP11FaultException;
import oracle.j2ee.ws.common.soap.fault.SOAP12FaultException;
import oracle.j2ee.ws.common.soap.fault.SOAPFaultException;
import oracle.j2ee.ws.saaj.soap.MessageImpl;
import oracle.security.wss.WSSecurity;
import oracle.security.wss.config.InboundConfigType;
import oracle.security.wss.config.OutboundConfigType;
import oracle.security.wss.config.SecurityGlobal;
import oracle.security.wss.config.SecurityOperation;
import oracle.security.wss.config.SecurityPort;
import oracle.security.xmlsec.wss.WSSException;

public abstract class AbstractSecurityInterceptor
    extends AbstractInterceptor
    implements Interceptor
{
  /**
   * Set in init. Each handler reads the operation config from here, not from the message context.
   */
  private InterceptorContext _context;

  /**
   * Created in init and cleared by destroy, so the handlers need init first and must not run after
   * destroy.
   */
  private WSSecurity _wss = null;
  /**
   * Set by the constructor. Supplies the port and global configs that the handlers use for policy
   * lookup.
   */
  private SecurityPortDescriptor _portDescriptor;
  /**
   * Null for clients. For services it comes from the context and is handed to WSSecurity in init.
   */
  private SecurityGlobal _globalConfig;
  private SecurityPort _portConfig;

  public AbstractSecurityInterceptor(SecurityPortDescriptor portDescriptor)
  {
    _portDescriptor = portDescriptor;
  }

  public void init(HandlerInfo info)
  {
    // The handler config must hold the interceptor context under this key; otherwise _context is
    // null and the config lookups below throw.
    _context = (InterceptorContext)info.getHandlerConfig().get("oracle.j2ee.ws.common.mgmt.interceptor.context");

    // A client pushes its port config into the descriptor and has no global config. A service reads
    // both configs and leaves the descriptor as it is. Any other value leaves both configs null.
    switch (getInterceptorType())
    {
    case SecurityConstants.CLIENT_INTERCEPTOR:
      _globalConfig = null;
      _portConfig = (SecurityPort)_context.getPortConfig();
      // Runs before WSSecurity is built below, so the descriptor already holds the client port
      // config when it is passed in.
      _portDescriptor.configure(_portConfig);
      break;
    case SecurityConstants.SERVICE_INTERCEPTOR:
      _globalConfig = (SecurityGlobal)_context.getGlobalConfig();
      _portConfig = (SecurityPort)_context.getPortConfig();
    }

    // Built after the switch so it gets the configured descriptor and the global config, which is
    // null for clients.
    _wss = new WSSecurity(_portDescriptor, _globalConfig);
  }

  public void destroy()
  {
    _wss = null;
  }

  public abstract int getInterceptorType();

  public abstract boolean handleRequest(InterceptorMessageContext messageContext);

  /**
   * Runs WSSecurity.process on the message and publishes any resulting Subject under
   * SUBJECT_PROPERTY. It returns true on success; failures throw instead of returning false.
   */
  public boolean handleInbound(InterceptorMessageContext messageContext)
  {
    InboundConfigType portInbound = null; InboundConfigType globalInbound = null;
    SecurityOperation opConfig = (SecurityOperation)_context.getOperationConfig();
    // With no descriptor, the port and global inputs stay null and only the operation policy can
    // apply.
    if (_portDescriptor != null)
    {
      if (_portDescriptor.getConfig() != null)
        portInbound = _portDescriptor.getConfig().getInbound();
      if (_portDescriptor.getGlobalConfig() != null)
        globalInbound = _portDescriptor.getGlobalConfig().getInbound(); 
    }
    InboundConfigType inPolicy = getInboundPolicy(opConfig, portInbound, globalInbound);

    if (messageContext instanceof InterceptorMessageContext)
    {
      SOAPMessage message = messageContext.getMessage();
      try
      {
        Subject subject;
        // A policy passes its five verification settings. With no policy at any level, the
        // three-argument process is used instead.
        if (inPolicy != null)
        {
          subject = _wss.process(messageContext, _context, null, inPolicy.getVerifyUsernameToken(), inPolicy.getVerifySignature(), inPolicy.getDecrypt(), inPolicy.getVerifyX509Token(), inPolicy.getVerifySamlToken());
        }
        else
        {
          subject = _wss.process(messageContext, _context, null);
        }
        // A null subject leaves any existing subject property as it was.
        if (subject != null)
          messageContext.setProperty(SecurityConstants.SUBJECT_PROPERTY, subject);
        // Saves only when the message reports pending changes, so an unchanged message is not
        // saved again.
        if (message.saveRequired())
          message.saveChanges();
      }
      catch (WSSException wsse)
      {
        // This never actually returns, because throwSOAPFaultException always throws.
        return throwSOAPFaultException(wsse, (MessageImpl)message, messageContext);
      }
      catch (Exception e)
      {
        // SOAP faults pass through as they are; any other exception, checked or not, is wrapped in
        // JAXRPCException.
        if (e instanceof SOAPFaultException) throw (SOAPFaultException)e;
        throw new JAXRPCException(e);
      }
    }

    return true;
  }

  public abstract boolean handleResponse(InterceptorMessageContext messageContext);

  /**
   * Picks the outbound policy the same way as handleInbound. With no policy at any level, the
   * message is left alone and true is returned.
   */
  public boolean handleOutbound(MessageContext messageContext)
  {
    OutboundConfigType portOutbound = null; OutboundConfigType globalOutbound = null;

    SecurityOperation opConfig = (SecurityOperation)_context.getOperationConfig();

    if (_portDescriptor != null)
    {
      if (_portDescriptor.getConfig() != null)
        portOutbound = _portDescriptor.getConfig().getOutbound();
      if (_portDescriptor.getGlobalConfig() != null)
        globalOutbound = _portDescriptor.getGlobalConfig().getOutbound(); 
    }
    OutboundConfigType outPolicy = getOutboundPolicy(opConfig, portOutbound, globalOutbound);

    if (outPolicy != null)
    {
      // When a policy applies, the context must be an InterceptorMessageContext because of this
      // cast.
      InterceptorMessageContext soapContext = (InterceptorMessageContext)messageContext;
      SOAPMessage message = soapContext.getMessage();
      try {
        // Passes the policy's username token, signature, encryption, X509 token and SAML token
        // settings to WSSecurity.build.
        _wss.build(soapContext, null, outPolicy.getUsernameToken(), outPolicy.getSignature(), outPolicy.getEncrypt(), outPolicy.getX509Token(), outPolicy.getSamlToken());
        if (message.saveRequired())
          message.saveChanges();
      }
      catch (WSSException wsse)
      {
        return throwSOAPFaultException(wsse, (MessageImpl)message, messageContext);
      }
      catch (Exception se)
      {
        if (se instanceof SOAPFaultException) throw (SOAPFaultException)se;
        throw new JAXRPCException(se);
      }
    }

    return true;
  }

  // Always throws; the boolean return type only lets callers write "return".
  private boolean throwSOAPFaultException(WSSException wsse, MessageImpl message, MessageContext messageContext)
  {
    SOAPFaultException soapFaultException;
    // The fault QName keeps the WSSException's namespace and local part and uses the prefix wsse.
    QName qname = new QName(wsse.getFaultCode().getNamespace(), wsse.getFaultCode().getLocalPart(), "wsse");
    try
    {
      // An unknown SOAP version becomes a JAXRPCException, and in that case no fault property is
      // set.
      SOAPVersion version = SOAPVersion.getSOAPVersionForVersionFailIfUnknown(message.getSOAPVersion());
      // Any known version other than SOAP 1.1 gets a SOAP 1.2 fault.
      if (version.equals(SOAPVersion.SOAP_11))
      {
        soapFaultException = new SOAP11FaultException(
          qname, wsse
          .getFaultString(), null, null);
      }
      else
      {
        soapFaultException = new SOAP12FaultException(
          qname, wsse
          .getFaultString(), null, null);
      }

      // Keeps the WSSException as the cause for anyone inspecting the thrown fault.
      soapFaultException.initCause(wsse);
    }
    catch (SOAPVersionException sve)
    {
      throw new JAXRPCException(sve);
    }

    // Stored before throwing so later code can find the fault.
    messageContext.setProperty(SecurityConstants.SOAP_FAULT_EXCEPTION_PROPERTY, soapFaultException);

    throw soapFaultException;
  }

  /**
   * Returns the first non-null of the operation inbound, port inbound and global inbound configs.
   * Example: an operation config with a null inbound and a set port inbound yields the port
   * inbound. Returns null when all three are missing.
   */
  protected static final InboundConfigType getInboundPolicy(SecurityOperation opConfig, InboundConfigType portInbound, InboundConfigType globalInbound)
  {
    InboundConfigType inPolicy = null;

    if (opConfig != null)
      inPolicy = opConfig.getInbound();
    if ((inPolicy == null) && (portInbound != null))
      inPolicy = portInbound;
    if ((inPolicy == null) && (globalInbound != null))
      inPolicy = globalInbound;
    return inPolicy;
  }

  /**
   * Uses the same precedence as getInboundPolicy, applied to the outbound settings.
   */
  protected static final OutboundConfigType getOutboundPolicy(SecurityOperation opConfig, OutboundConfigType portOutbound, OutboundConfigType globalOutbound)
  {
    OutboundConfigType outPolicy = null;

    if (opConfig != null)
      outPolicy = opConfig.getOutbound();
    if ((outPolicy == null) && (portOutbound != null))
      outPolicy = portOutbound;
    if ((outPolicy == null) && (globalOutbound != null))
      outPolicy = globalOutbound;
    return outPolicy;
  }
}
