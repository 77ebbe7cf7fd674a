/*
 * Stand-in for the vendor JAAS provider's configuration, which its callback handler is built
 * with; nothing is read from it here.
 */
package oracle.security.jazn;

public class JAZNConfig
{
}
