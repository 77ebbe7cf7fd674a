/*
 * Stand-in for the vendor JAAS provider's login module behind the JAAS entries
 * oracle.security.wss.jaas.JAASAuthManager and oracle.security.wss.jaas.SAMLAuthManager. It
 * checks the identity against the current application's user store: a username token (type 1)
 * by its password; an X.509 or SAML identity (types 2 and 3), already verified by the caller, by
 * its name alone. The user becomes the Subject's principal.
 */
package oracle.security.jazn.login;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import com.evermind.security.User;
import com.evermind.security.UserManager;
import com.evermind.server.ThreadState;

public class UserStoreLoginModule
  implements LoginModule
{
  private Subject subject;
  private CallbackHandler handler;
  private User user;

  public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options)
  {
    this.subject = subject;
    this.handler = handler;
  }

  public boolean login() throws LoginException
  {
    NameCallback name = new NameCallback("name");
    PasswordCallback password = new PasswordCallback("password", false);
    TextInputCallback type = new TextInputCallback("type");
    try
    {
      handler.handle(new Callback[] { name, password, type });
    }
    catch (Exception e)
    {
      throw new LoginException(e.toString());
    }
    UserManager users = ThreadState.getCurrentState().getContextContainer().getApplication().getUserManager();
    User found = users == null ? null : users.getUser(name.getName());
    if (found == null || ("1".equals(type.getText())
        && (password.getPassword() == null || !found.authenticate(new String(password.getPassword())))))
      throw new FailedLoginException("Authentication failed for " + name.getName());
    user = found;
    return true;
  }

  public boolean commit()
  {
    subject.getPrincipals().add(user);
    return true;
  }

  public boolean abort()
  {
    user = null;
    return true;
  }

  public boolean logout()
  {
    subject.getPrincipals().remove(user);
    return true;
  }
}
