/*
 * Stand-in for the vendor JAAS provider's user: the application server's user from the users
 * file.
 */
package oracle.security.jazn.oc4j;

import com.evermind.security.User;

public class JAZNUserAdaptor extends User {

    public JAZNUserAdaptor(User user) {
        super(user.getName(), user.getPassword());
    }
}
