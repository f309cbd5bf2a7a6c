/*
 * Renames and deletes directories through Apache Commons IO FileUtils, reporting failures on the
 * console instead of throwing.
 */
package za.co.tellalix.tools;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class LharDirectory {

  /**
   * The new name is taken relative to the source's parent: "/a/b" with "c" moves to "/a/c".
   * Returns false if the source is not a directory or the move throws, such as when the
   * destination already exists.
   */
  public static boolean rename(String sourcePath, String dirDestinationPath) {

    try {

      File sourceFile = new File(sourcePath);

      if (!sourceFile.isDirectory()) {

        System.err.println("There is no directory @ given path");
        return false;
      }

      String sep = LharSystemProperty.getSep();

      FileUtils.moveDirectory(sourceFile, new File(sourceFile.getParent() + sep + dirDestinationPath));
      return true;
    } catch (IOException e) {
      System.out.println("Not able to rename directory LharDirectory.rename");
      e.printStackTrace();
    }
    return false;

  }

  /**
   * Deletes the directory with all its contents; a missing path is only reported.
   */
  public static void delete(String dirPath) {
    try {
      File d = new File(dirPath);
      if (d.exists()) {
        FileUtils.deleteDirectory(d);
      } else {
        System.out.println("Trying to delete directory that does not exist.");
      }
    } catch (IOException e) {
      System.out.println("Message=" + e.getMessage());
      e.printStackTrace();
    }
  }

}
