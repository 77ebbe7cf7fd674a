package oracle.security.wss.jaas;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import oracle.security.jazn.callback.WSSAuthCallback;
import oracle.security.jazn.oc4j.JAZNUserAdaptor;

/**
 * Turns a verified WS-Security identity into a Subject, and finds users by name.
 */
public interface AuthManager
{
  Subject authenticate(int type, WSSAuthCallback authcb) throws LoginException;

  JAZNUserAdaptor getUser(String name);
}
