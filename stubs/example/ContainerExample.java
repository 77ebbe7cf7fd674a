/*
 * Example container: a stand-in for the JAX-RPC / web-services container that would load this
 * library. It reads the inputs named on the command line, runs the library's handlers as a
 * container does and prints what happens.
 */
package example;

import static oracle.security.wss.interceptors.SecurityConstants.CLIENT_INTERCEPTOR;
import static oracle.security.wss.interceptors.SecurityConstants.SERVICE_INTERCEPTOR;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import com.evermind.security.User;
import com.evermind.security.UserManager;
import com.evermind.server.ThreadState;

import oracle.j2ee.ws.common.handler.SOAPMessageContextImpl;
import oracle.j2ee.ws.common.mgmt.Interceptor;
import oracle.j2ee.ws.common.mgmt.InterceptorContext;
import oracle.j2ee.ws.common.mgmt.InterceptorGlobalInfo;
import oracle.j2ee.ws.common.mgmt.InterceptorMessageContext;
import oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor;
import oracle.j2ee.ws.saaj.soap.MessageImpl;
import oracle.security.jazn.ApplicationServerProxy;
import oracle.security.jazn.oc4j.JAZNUserManager;
import oracle.security.crypto.cert.X509;
import oracle.security.wss.config.KeyType;
import oracle.security.wss.interceptors.SecurityDescriptor;
import oracle.security.wss.interceptors.SecurityPortDescriptor;

import org.w3c.dom.Element;

public class ContainerExample {

    public static void main(String[] args) throws Exception {
        if (args.length == 5 && args[0].equals("handlers")) {
            handlers(args[1], args[2], args[3], args[4]);
        } else if (args.length == 3 && args[0].equals("config")) {
            config(args[1], args[2]);
        } else if (args.length == 6 && args[0].equals("interceptors")) {
            interceptors(args[1], args[2], args[3], args[4], args[5]);
        } else {
            System.err.println("usage: handlers REQUEST.xml USER PASSWORD USERS.properties\n"
                    + "       config GLOBAL.xml PORT.xml\n"
                    + "       interceptors CLIENT-PORT.xml SERVICE-GLOBAL.xml SERVICE-PORT.xml USERS.properties REQUEST.xml");
            System.exit(2);
        }
    }

    /** Client Handler on the request, then server Handler (and handleFault on a fault). */
    static void handlers(String request, String user, String password, String users) throws Exception {
        ThreadState.getCurrentState().getContextContainer().getApplication().setUserManager(new UserManager(users));
        SOAPMessageContextImpl context = new SOAPMessageContextImpl(readMessage(request));
        context.setProperty("javax.xml.rpc.security.auth.username", user);
        context.setProperty("javax.xml.rpc.security.auth.password", password);

        new oracle.j2ee.ws.security.client.Handler().handleRequest(context);
        System.out.println("Secured request:\n" + toString(context.getMessage()));

        SOAPMessageContextImpl serverContext = new SOAPMessageContextImpl(context.getMessage());
        oracle.j2ee.ws.security.server.Handler server = new oracle.j2ee.ws.security.server.Handler();
        try {
            server.handleRequest(serverContext);
            User authenticated = (User) serverContext.getProperty("oracle.j2ee.ws.security.server.User.property");
            System.out.println("Authenticated: " + (authenticated == null ? "nobody" : authenticated.getName()));
        } catch (SOAPFaultException fault) {
            server.handleFault(serverContext);
            System.out.println("Fault message:\n" + toString(serverContext.getMessage()));
        }
    }

    /** A service's security descriptor and one port descriptor, configured from two files. */
    static void config(String global, String port) {
        try {
            SecurityDescriptor descriptor = new SecurityDescriptor(SERVICE_INTERCEPTOR);
            descriptor.init(new InterceptorGlobalInfo());
            descriptor.configure(descriptor.getGlobalSerializer().convertDomToObjects(readElement(global), false));
            System.out.println("Global: nonce cache TTL " + descriptor.getCacheTtl() + ", clock skew "
                    + descriptor.getClockSkew() + ", trusted CA policy "
                    + (descriptor.getTrustedCAPolicy() == null ? "none" : "loaded"));
            SecurityPortDescriptor portDescriptor = (SecurityPortDescriptor) descriptor.createPortDescriptor();
            portDescriptor.configure(descriptor.getPortSerializer().convertDomToObjects(readElement(port), false));
            printKey("Port signature", portDescriptor.getConfig().getSignatureKey(), portDescriptor.getSignatureCert());
            printKey("Port encryption", portDescriptor.getConfig().getEncryptionKey(), portDescriptor.getEncryptionCert());
        } catch (Exception e) {
            System.out.println("Error: " + e + (e.getCause() == null ? "" : "\n  caused by " + e.getCause()));
        }
    }

    /**
     * A request through the client interceptor, the service interceptor, and back: the service
     * answers with the request's body.
     */
    static void interceptors(String clientPort, String serviceGlobal, String servicePort, String users, String request)
            throws Exception {
        ThreadState.getCurrentState().getContextContainer().getApplication().setUserManager(new JAZNUserManager(users));
        ApplicationServerProxy.setApplicationName("example");
        Interceptor client = interceptor(CLIENT_INTERCEPTOR, null, readElement(clientPort), null);
        Interceptor service = interceptor(SERVICE_INTERCEPTOR, readElement(serviceGlobal), readElement(servicePort), null);

        InterceptorMessageContext context = new InterceptorMessageContext(new MessageImpl(readMessage(request)));
        try {
            client.handleRequest(context);
            System.out.println("Client request:\n" + toString(context.getMessage()));
            context = new InterceptorMessageContext(context.getMessage());
            service.handleRequest(context);
            System.out.println("Service subject: " + context.getProperty("oracle.security.wss.subject"));
            context = new InterceptorMessageContext(new MessageImpl(readMessage(request)));
            service.handleResponse(context);
            System.out.println("Service response:\n" + toString(context.getMessage()));
            context = new InterceptorMessageContext(context.getMessage());
            client.handleResponse(context);
            System.out.println("Client subject: " + context.getProperty("oracle.security.wss.subject"));
        } catch (oracle.j2ee.ws.common.soap.fault.SOAPFaultException fault) {
            System.out.println("Fault " + fault.getClass().getSimpleName() + ": " + fault.getFaultCode()
                    + " " + fault.getFaultString() + (fault.getCause() == null || fault.getCause().getCause() == null ? "" : " (" + fault.getCause().getCause() + ")"));
        }
    }

    /** A configured interceptor of the given type (1 client, 2 service); a null config is none. */
    public static Interceptor interceptor(int type, Element global, Element port, Element operation) throws Exception {
        SecurityDescriptor descriptor = new SecurityDescriptor(type);
        descriptor.init(new InterceptorGlobalInfo());
        Object globalConfig = global == null ? null : descriptor.getGlobalSerializer().convertDomToObjects(global, false);
        Object portConfig = descriptor.getPortSerializer().convertDomToObjects(port, false);
        Object operationConfig = operation == null ? null : descriptor.getOperationSerializer().convertDomToObjects(operation, false);
        descriptor.configure(globalConfig);
        InterceptorPortDescriptor portDescriptor = descriptor.createPortDescriptor();
        portDescriptor.configure(portConfig);
        Interceptor interceptor = portDescriptor.createInterceptor();
        HandlerInfo info = new HandlerInfo();
        info.getHandlerConfig().put("oracle.j2ee.ws.common.mgmt.interceptor.context",
                new InterceptorContext(globalConfig, portConfig, operationConfig));
        interceptor.init(info);
        return interceptor;
    }

    static void printKey(String what, KeyType key, X509 cert) {
        System.out.println(what + " key: " + (key == null ? "none (global)" : key.getAlias())
                + ", certificate " + (cert == null ? "none" : cert.getSubjectDN()));
    }

    static Element readElement(String file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new File(file)).getDocumentElement();
    }

    static SOAPMessage readMessage(String file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return MessageFactory.newInstance().createMessage(null, in);
        }
    }

    static String toString(SOAPMessage message) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toString("UTF-8");
    }
}
