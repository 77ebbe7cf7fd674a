/*
 * Stand-in for the host container's client logging constants; the client Handler implements it
 * and reads nothing from it.
 */
package oracle.j2ee.ws.client.logging;

public interface LogConstants {
}
