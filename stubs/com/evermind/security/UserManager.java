/*
 * Stand-in for the application server's user store: reads users from a properties file with one
 * "name=password" line per user.
 */
package com.evermind.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UserManager {

    private final Properties users = new Properties();

    public UserManager(String usersFile) throws IOException {
        try (InputStream in = new FileInputStream(usersFile)) {
            users.load(in);
        }
    }

    public User getUser(String name) {
        String password = users.getProperty(name);
        return password == null ? null : new User(name, password);
    }
}
