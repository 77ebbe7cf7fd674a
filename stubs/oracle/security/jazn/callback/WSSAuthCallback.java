/*
 * Stand-in for the vendor JAAS provider's carrier of a verified WS-Security identity: a name and,
 * for a username token, its password.
 */
package oracle.security.jazn.callback;

public class WSSAuthCallback
{
  private final String name;
  private final String password;

  public WSSAuthCallback(String name, String password)
  {
    this.name = name;
    this.password = password;
  }

  public void setupCallback(int type, WSSCallbackHandler handler)
  {
    handler.setIdentity(type, name, password);
  }
}
