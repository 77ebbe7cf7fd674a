/*
 * Stand-in for the vendor JAAS provider's callback handler: answers a login module's name and
 * password callbacks with the identity that a WSSAuthCallback set up, and a text input callback
 * with its authentication type.
 */
package oracle.security.jazn.callback;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.security.jazn.JAZNConfig;

public class WSSCallbackHandler
  implements CallbackHandler
{
  private int type;
  private String name;
  private String password;

  public WSSCallbackHandler(JAZNConfig config)
  {
  }

  void setIdentity(int type, String name, String password)
  {
    this.type = type;
    this.name = name;
    this.password = password;
  }

  public void handle(Callback[] callbacks) throws UnsupportedCallbackException
  {
    for (Callback callback : callbacks)
    {
      if (callback instanceof NameCallback)
        ((NameCallback)callback).setName(name);
      else if (callback instanceof TextInputCallback)
        ((TextInputCallback)callback).setText(String.valueOf(type));
      else if (callback instanceof PasswordCallback)
        ((PasswordCallback)callback).setPassword(password == null ? null : password.toCharArray());
      else
        throw new UnsupportedCallbackException(callback);
    }
  }
}
