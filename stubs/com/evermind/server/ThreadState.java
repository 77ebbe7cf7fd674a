/*
 * Stand-in for the application server's per-thread state, reduced to the chain the server Handler
 * walks to reach the current application's user manager. The container sets that user manager.
 */
package com.evermind.server;

import com.evermind.security.UserManager;

public class ThreadState {

    private static final ThreadState CURRENT = new ThreadState();
    private final Application application = new Application();

    public static ThreadState getCurrentState() {
        return CURRENT;
    }

    public ThreadState getContextContainer() {
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public static class Application {

        private UserManager userManager;

        public UserManager getUserManager() {
            return userManager;
        }

        public void setUserManager(UserManager userManager) {
            this.userManager = userManager;
        }
    }
}
