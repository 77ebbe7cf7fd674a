/*
 * Stand-in for the host container's JAX-RPC SOAP message context: the message and its
 * properties, as a container hands them to its handlers.
 */
package oracle.j2ee.ws.common.handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

public class SOAPMessageContextImpl implements SOAPMessageContext {

    private final Map<String, Object> properties = new HashMap<>();
    private SOAPMessage message;

    public SOAPMessageContextImpl(SOAPMessage message) {
        this.message = message;
    }

    public SOAPMessage getMessage() {
        return message;
    }

    public void setMessage(SOAPMessage message) {
        this.message = message;
    }

    /**
     * This stub always gives no actor roles, whereas the JAX-RPC contract has it return the roles
     * the handler chain acts in.
     */
    public String[] getRoles() {
        return new String[0];
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    public boolean containsProperty(String name) {
        return properties.containsKey(name);
    }

    public Iterator getPropertyNames() {
        return properties.keySet().iterator();
    }
}
