/*
 * Helpers that turn strings into typed values and run system commands. One tryParse converts a
 * string to a requested boxed type. tryParse1 guesses each caret-separated part's type by trying
 * integer, then double, then boolean, then string. run executes a command and returns its standard
 * output, or null on failure or a non-zero exit.
 */
package za.co.tellalix.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LharBatchRunner {
  private static LharLogger logger = new LharLogger(LharBatchRunner.class);

  /**
   * Only Boolean, Integer, Double and String are handled; any other class gives null. parseBoolean
   * never throws, so any text but "true" in any case gives false.
   */
  public static Object tryParse(String string, Class c) {
	Object toReturnObj = null;
    try {
		
		if (c.equals(Boolean.class)) {
			toReturnObj = Boolean.parseBoolean(string);
		}

		else if (c.equals(Integer.class)) {
			toReturnObj = Integer.parseInt(string);
		}

		else if (c.equals(Double.class)) {
			toReturnObj = Double.parseDouble(string);

		}

		else if (c.equals(String.class)) {
			
			toReturnObj = string;
		}
		else
			return null;
        
    } catch (NumberFormatException e) {
       // A bad number gives false, 0, 0.0 or "" for its type.
       if(c.equals(Boolean.class))
	   toReturnObj=false;
	   else if(c.equals(Integer.class))
	   toReturnObj= 0;
	   else if(c.equals(Double.class))
	   toReturnObj = 0.0;
	   else if(c.equals(String.class))
	   toReturnObj= "";
	 else
        return null;
    }
	return toReturnObj;
}
 
  public static Object tryParse(String string) {
    Object[] a = tryParse1(string);
    return a[0];
  }
  
  /**
   * Example: "12^007^3.5^True^abc" gives [12, "007", 3.5, true, "abc"], and an empty part such as
   * in "a^^b" stays "".
   */
  public static Object[] tryParse1(String string) {
    String s;
    Object[] toReturnObj = null;
    String[] parts = null;

    if (string.contains("^")) {// more than one value
      parts = string.split("\\^");
      toReturnObj = new Object[parts.length];
    } else {
      parts = new String[1];
      parts[0] = string;
      toReturnObj = new Object[1];

    }
    for (int i = 0; i < parts.length; i++) {

      s = parts[i];
      // A leading zero keeps the part as text, so "007" and even "0.5" stay strings, but a
      // trailing d lets "05d" fall through and parse as the double 5.0.
      if (!s.endsWith("d") && s != null && s.startsWith("0") && s.length() > 1) {
        toReturnObj[i]=s;
        continue;
      }

      try {
        toReturnObj[i] = Integer.parseInt(s);
      } catch (Exception e) {
        // not an integer
      }

      // parseDouble also accepts forms such as "1e3", which therefore become doubles rather than
      // strings.
      if (toReturnObj[i] == null) {
        try {
          toReturnObj[i] = Double.parseDouble(s);
        } catch (Exception e) {
          // not a number
        }
        if (toReturnObj[i] == null) {
          if (s != null) {

            String str = s.toLowerCase();

            if (str.equals("true") || str.equals("false")) {
              toReturnObj[i] = Boolean.parseBoolean(s);
            }
            if (toReturnObj[i] != null)
              continue;
          }
          toReturnObj[i] = s;
        }
      }

    }
    return toReturnObj;
  }

  /**
   * Arguments are appended after cmd, each after a single space: run("ls", "-l", 3) runs "ls -l
   * 3".
   */
  public static String run(String cmd, Object...cmdArgs){
	  String command ="";
	  for(int i = 0 ; i<cmdArgs.length;i++){
		  command+=" "+ cmdArgs[i];
	  }
	  command = cmd + command;
	 return  run(command);
  }
  
  /**
   * exec splits the command on whitespace, and only standard output is read, with lines joined
   * without separators, so output "a" and "b" comes back as "ab".
   */
  public static String run(String cmd) {
    try {

      String toReturn = "";
      Process process = Runtime.getRuntime().exec(cmd);

      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String s = null;
      while ((s = bufferedReader.readLine()) != null) {

        toReturn += s;
      }
      bufferedReader.close();
      int ret = process.waitFor();
      
     if(ret!=0)
      return null;
     else
       return toReturn;
    } catch (Exception e) {
      System.out.println(e);
    }
    return null;
  }

  public static void main(String[] args) {
  }

  /**
   * Default for a new list element: false, -1, -1.0 or "" by type, null for other types.
   */
  public static Object generateDefaultValue(Class arrayListClass) {

    String type = arrayListClass.getTypeName();
    if (type.equals(Boolean.class.getTypeName())) {
      return false;
    } else if (type.equals(Integer.class.getTypeName())) {
      return -1;
    } else if (type.equals(Double.class.getTypeName())) {
      return -1.0;
    } else if (type.equals(String.class.getTypeName())) {
      return "";
    } else {
      return null;
    }
  }
}
