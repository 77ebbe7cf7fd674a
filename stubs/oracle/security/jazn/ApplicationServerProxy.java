/*
 * Stand-in for the vendor JAAS provider's view of the application server: the name of the
 * running application, which the container sets.
 */
package oracle.security.jazn;

public class ApplicationServerProxy
{
  private static String applicationName;

  public static String getApplicationName()
  {
    return applicationName;
  }

  public static void setApplicationName(String name)
  {
    applicationName = name;
  }
}
