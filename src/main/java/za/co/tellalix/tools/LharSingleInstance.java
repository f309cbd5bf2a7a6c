/*
 * Offers three ways to tell whether a program is already running. isRunning(String) runs a
 * generated WMI VBScript through cscript and checks the first line it prints. checkIfRunning tries
 * to claim a loopback TCP port and keeps the bound ServerSocket in a static field. The private
 * onStart, onFinish and isRunning(String, String) store this JVM's PID in system preferences under
 * the app's node, then check that PID with tasklist. On that last path, isRunning can find nothing
 * until onStart has run, and onFinish clears the record.
 */
package za.co.tellalix.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import sun.management.VMManagement;

public class LharSingleInstance {
	
  /**
   * Length of the accept queue passed to the ServerSocket constructor.
   */
  private static final int BACKLOG = 9999;
  /**
   * Set only by a successful checkIfRunning, and holding this reference keeps the port bound for
   * the life of the process.
   */
  public static ServerSocket socket;

  /** Looks thru task list for process */
  public static boolean isRunning(String processName)
  {
    // Stays false on any exception, so a failed script run reads as not running.
    boolean found = false;
    try
    {
      // Create temp file.
      File temp = File.createTempFile("realhowto", ".vbs");

      // Delete temp file when program exits.
      temp.deleteOnExit();

      // Write to temp file
      FileWriter out = new FileWriter(temp);
      // The script prints one Name line for each matching process; processName goes into the WQL
      // string literal exactly as given.
      out.write("Set WshShell = WScript.CreateObject(\"WScript.Shell\")\n" +
        "Set locator = CreateObject(\"WbemScripting.SWbemLocator\")\n" +
        "Set service = locator.ConnectServer()\n" +
        "Set processes = service.ExecQuery _\n" +
        " (\"select * from Win32_Process where name='" +
        processName + "'\")\n" +
        "For Each process in processes\n" +
        "wscript.echo process.Name \n" +
        "Next\n" +
        "Set WSHShell = Nothing\n");
      out.close();

      // Execute the script; the path is one argument, so a temp folder with spaces works
      Process p = Runtime.getRuntime().exec(new String[] { "cscript", "//NoLogo", temp.getPath() });

      // Read output; the reader is closed and the process waited for, however reading ends
      try (BufferedReader in = new BufferedReader(
          new InputStreamReader(p.getInputStream())))
      {
        String line = null;
        // Only the first output line is checked, and found is true only on an exact,
        // case-sensitive match such as 'java.exe' against 'java.exe'.
        if ((line = in.readLine()) != null)
        {
          found = line.equals(processName);
        }
      }
      p.waitFor();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return found;
  }


  /** Open a port to prevent re-run */
  public static boolean checkIfRunning(String  appName, int port)
  {
    boolean running;
    try {

      // The port is the parameter; BACKLOG is the accept backlog. The
      // socket is kept in the static field so the port stays bound until exit.
      socket = new ServerSocket(port, BACKLOG,
        InetAddress.getByAddress(new byte[]
        {
          127, 0, 0, 1}));

      running = false;
    } catch (BindException e) {
      // A BindException means another process already holds the port, which is taken as the sign
      // of a running copy.
      running = true;
      System.err.println("Already running.");
    }
    catch (IOException e) {
      // Any other I/O failure is also reported as running, so the caller treats it the same as a
      // running copy.
      running = true;
      System.err.println("Unexpected error.");
      e.printStackTrace();
    }
    return  running; }

	   private static void onStart(String appName)
	   {
	     // The system root node is shared by every user of the machine, so there is one PID record
	     // per app name.
	     Preferences prefs = Preferences.systemRoot().node(appName);

	     prefs.put("RUNNINGPID", getCurrentPID());
	   }

	   private static void onFinish(String appName)
	   {
	     Preferences prefs = Preferences.systemRoot().node(appName);

	     // An empty string marks the app as stopped instead of removing the key; isRunning treats
	     // empty the same as absent.
	     prefs.put("RUNNINGPID", "");
	   }

	   private static boolean isRunning(String appName, String message)
	   {
	     boolean result = true;
	     Preferences prefs = Preferences.systemRoot().node(appName);
	     // A missing or empty PID means not running. Otherwise the stored PID is checked with
	     // tasklist, so a record left behind by a process that has since gone reads as not
	     // running.
	     if ((prefs.get("RUNNINGPID", null) == null) || (prefs.get("RUNNINGPID", null).equals("")))
	       result = false;
	     else if (!isProcessIdRunningOnWindows(Integer.parseInt(prefs.get("RUNNINGPID", null))))
	     {
	       result = false;
	     }
	     if (result)
	     {
	       // Shown only when a live PID was found; the modal dialog blocks until the user closes
	       // it.
	       JOptionPane.showMessageDialog(null, message, "Application Already Open", JOptionPane.WARNING_MESSAGE);
	     }

	     return result;
	   }

	   private static String getCurrentPID()
	   {
	     try
	     {
	       RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
	       // Reads the JDK-internal jvm field of the runtime bean and calls its getProcessId
	       // through reflection; any failure along the way becomes a RuntimeException.
	       Field jvmField = rt.getClass().getDeclaredField("jvm");
	       jvmField.setAccessible(true);
	       VMManagement vmManagement = (VMManagement)jvmField.get(rt);
	       Method getProcessIdMethod = vmManagement.getClass().getDeclaredMethod("getProcessId", new Class[0]);
	       getProcessIdMethod.setAccessible(true);

	       // Appending an empty string turns the returned object into its decimal text.
	       return getProcessIdMethod.invoke(vmManagement, new Object[0]) + "";
	     }
	     catch (Exception e) {
	       throw new RuntimeException("Cannot get the current PID");
	     }
	   }

	   private static boolean isProcessIdRunningOnWindows(int pid)
	   {
	     try
	     {
	       Process p = Runtime.getRuntime().exec(new String[] { "cmd", "/c", "tasklist /FI \"PID eq " + pid + "\"" });
	       InputStream is = p.getInputStream();
	       InputStreamReader isr = new InputStreamReader(is);
	       BufferedReader br = new BufferedReader(isr);
	       String line = null;
	       while ((line = br.readLine()) != null)
	       {

	         // Requiring a space on both sides keeps PID 123 from matching a row that shows PID
	         // 1234.
	         if (line.contains(" " + pid + " ")) {
	           return true;
	         }
	       }
	       return false;
	     }
	     catch (Exception e) {
	       throw new RuntimeException("Cannot run the tasklist command to query if a pid is running or not");
	     }
	   }
}
