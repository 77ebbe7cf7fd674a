/*
 * Stand-in for the vendor JAAS provider's user manager: the application server's user store over
 * the same users file, handing out JAZNUserAdaptors.
 */
package oracle.security.jazn.oc4j;

import java.io.IOException;

import com.evermind.security.User;
import com.evermind.security.UserManager;

public class JAZNUserManager extends UserManager {

    public JAZNUserManager(String usersFile) throws IOException {
        super(usersFile);
    }

    public User getUser(String name) {
        User user = super.getUser(name);
        return user == null ? null : new JAZNUserAdaptor(user);
    }
}
