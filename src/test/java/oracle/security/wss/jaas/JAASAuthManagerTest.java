/*
 * Checks JAASAuthManager's authenticate and getUser against the users in
 * examples/users.properties. Each manager() call sets a fresh user store on the thread state and
 * an application name that has no JAAS entry, which the test names treat as falling back to the
 * default entry. The missing-entry case swaps the JVM-wide JAAS Configuration for one returning
 * null and restores it in a finally block.
 */
package oracle.security.wss.jaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import com.evermind.server.ThreadState;

import oracle.security.jazn.ApplicationServerProxy;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.callback.WSSAuthCallback;
import oracle.security.jazn.oc4j.JAZNUserManager;

import org.junit.Test;

public class JAASAuthManagerTest
{
  private static JAASAuthManager manager() throws Exception
  {
    JAZNUserManager users = new JAZNUserManager("examples/users.properties");
    ThreadState.getCurrentState().getContextContainer().getApplication().setUserManager(users);
    // An application name that has no login entry of its own.
    ApplicationServerProxy.setApplicationName("no-such-application");
    return new JAASAuthManager(users, new JAZNConfig());
  }

  @Test
  public void authenticateFallsBackToDefaultEntryAndReturnsReadOnlySubject() throws Exception
  {
    Subject subject = manager().authenticate(1, new WSSAuthCallback("alice", "wonderland"));
    assertTrue(subject.isReadOnly());
    assertEquals("alice", subject.getPrincipals().iterator().next().getName());
    // Type 3 with a null password still authenticates bob.
    assertEquals("bob", manager().authenticate(3, new WSSAuthCallback("bob", null)).getPrincipals().iterator().next().getName());
    try
    {
      manager().authenticate(1, new WSSAuthCallback("alice", "wrong"));
      fail("wrong password accepted");
    }
    catch (FailedLoginException expected)
    {
    }
  }

  @Test
  public void authenticateRejectsUnknownTypeAndMissingEntry() throws Exception
  {
    // Types 0 and 4 are outside the accepted range and must throw a LoginException.
    for (int type : new int[] { 0, 4 })
    {
      try
      {
        manager().authenticate(type, new WSSAuthCallback("alice", "wonderland"));
        fail("type " + type + " accepted");
      }
      catch (LoginException expected)
      {
      }
    }
    Configuration saved = Configuration.getConfiguration();
    // Every lookup now finds no entry, so type 3 must fail with an IllegalStateException that
    // names SAMLAuthManager.
    Configuration.setConfiguration(new Configuration()
    {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name)
      {
        return null;
      }
    });
    try
    {
      manager().authenticate(3, new WSSAuthCallback("alice", null));
      fail("no login module, yet authenticated");
    }
    catch (IllegalStateException expected)
    {
      assertEquals("No LoginModule Configured for oracle.security.wss.jaas.SAMLAuthManager", expected.getMessage());
    }
    finally
    {
      // Configuration is shared by the whole JVM, so it is restored even when the assertions fail.
      Configuration.setConfiguration(saved);
    }
  }

  @Test
  public void getUserReadsStoreOrNull() throws Exception
  {
    assertEquals("alice", manager().getUser("alice").getName());
    assertNull(manager().getUser("mallory"));
    // With no user store, getUser gives null instead of throwing.
    assertNull(new JAASAuthManager(null, new JAZNConfig()).getUser("alice"));
  }
}
