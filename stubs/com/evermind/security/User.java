/*
 * Stand-in for the application server's user: a name and a password from the users file. It is
 * also the principal that a login puts in a Subject.
 */
package com.evermind.security;

public class User implements java.security.Principal {

    private final String name;
    private final String password;

    public User(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public boolean authenticate(String password) {
        return this.password.equals(password);
    }
}
