/*
 * Stand-in for the application server's user: a name and a password from the users file.
 */
package com.evermind.security;

public class User {

    private final String name;
    private final String password;

    public User(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public boolean authenticate(String password) {
        return this.password.equals(password);
    }
}
