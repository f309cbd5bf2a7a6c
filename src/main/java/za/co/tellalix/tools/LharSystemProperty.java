/*
 * Gathers facts about the host and the user from system properties, the environment, the default
 * locale and Swing's file-system view, and formats them as CRLF-separated text. The user's
 * documents folder is looked up once and then cached. os.name is mapped to a short code, and
 * decimal points are rewritten according to the static decimalSymbol setting. A host name verifier
 * that delegates to the platform default is shared within the package.
 */
package za.co.tellalix.tools;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class LharSystemProperty {
	
  private static LharLogger logger = new LharLogger(LharSystemProperty.class);
	/**
	 * Filled by the first getUsersMyDocumentsFolder call and reused after that.
	 */
	private static String usersMyDocumentsFolder = null;

	/**
	 * Captured once when the class loads, so a later change to the HTTPS default verifier does not
	 * reach DEFER_TO_PLATFORM_VERIFIER.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/** defers host name checks to the platform's default verifier */
	static final HostnameVerifier DEFER_TO_PLATFORM_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return PLATFORM_VERIFIER.verify(hostname, session);
		}
	};

	public static String getSep(){
		return System.getProperty("file.separator");
	}
	

	/**
	 * Tests a folder by creating test.txt in it. The result is true only when the file did not
	 * exist and was created, and the file is then deleted again.
	 */
	static private boolean isValidAccessibleLocation(String folderPath) {
		boolean isAccessible = false;
		String fileName = "test.txt";
		folderPath += getSep() + fileName;
		// Paths that begin with a backslash, such as UNC network paths, are rejected without
		// touching the disk.
		if (folderPath.startsWith("\\")) {
			return false;
		}

		File newDir = new File(folderPath);
		try {
			isAccessible = newDir.createNewFile();
			if (isAccessible) {
				newDir.delete();
			}
		} catch (Exception e) {
			isAccessible = false;
		}
		return isAccessible;
	}

	public static String getUsersMyDocumentsFolder() {
		if (usersMyDocumentsFolder == null) {
			// JFileChooser's file-system view supplies the platform's default directory, which on
			// Windows is the user's documents folder.
			JFileChooser chooser = new JFileChooser();
			FileSystemView fsv = chooser.getFileSystemView();
			File defaultDirectory = fsv.getDefaultDirectory();
			usersMyDocumentsFolder = defaultDirectory.getAbsolutePath(); 
		}
		return usersMyDocumentsFolder;
	}

	public static String getUsersMyDocumentsFolderWithSepAfter() {
		return getUsersMyDocumentsFolder() + getSep();
	}
	
	public static String getUsersHomeFolder() {
		return System.getProperty("user.home" );
	}
	
	public static String getUsersUsername() {
		return System.getProperty("user.name");
	}
	
	public static String getComputerName(){
		// Returned unchanged when the local host name can't be resolved.
		String hostName = "Unknown";
		try {
			InetAddress ip = InetAddress.getLocalHost();
			hostName = ip.getHostName();

		} catch (UnknownHostException e) {
			System.out.println("Hostname can not be resolved");
		}     
		return  hostName;
	}
	
	public static String getLocationFromIp() {
		// Country and language come from the default locale, the domain from the USERDOMAIN
		// variable and the computer from the host name, so no address lookup is made. A missing
		// USERDOMAIN prints as null.
		Locale l = Locale.getDefault();
		String localeString = l.getDisplayCountry();
		String language = l.getDisplayLanguage();
		String domain = getDomain(); 
		return String.format("country: %s\r\nlanguage: %s\r\ndomain: %s\r\ncomputer: %s", localeString, language, domain, getComputerName());
	}

	private static String getDomain() {
		return  System.getenv("USERDOMAIN");
	}
	
	/**gets user and computer info*/
	public static String getUserAndLocationInfo(String tool){
		return String.format("username: %s\r\nMlm Tool Used to Send Email: %s\r\n%s",
			getUsersUsername(), tool, getLocationFromIp());
	}
	
	public static String getOS() {
		// Any OS other than Windows or Linux, for example one whose name starts with mac, also
		// yields win.
		String os = "win";
		String systemsOS = System.getProperty("os.name").toLowerCase();
		if (systemsOS.startsWith("windows")) {
			os = "win";
		}else if (systemsOS.startsWith("linux")) {
			os = "lin";
		}
		return os;
	}
	
	public static boolean isLinux() {
		if (getOS().equals("lin")) {
			return true;
		}else {
			return false;
		}
	}
	

	public static void main(String[] args) {
		try {
			System.out.println("start");
			System.out.println(getUserAndLocationInfo("unknown"));
			System.out.println("done");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static enum DecimalSymbolOption{Default, Comma, Period};
	/**
	 * Null until set, and fixDecimal handles null the same way as Comma.
	 */
	public static DecimalSymbolOption decimalSymbol;
	/**
	 * With decimalSymbol null or Comma, sym stays ','. Default takes the separator of the
	 * formatting locale, and Period sets '.'.
	 */
	public static String fixDecimal(String val) {
		Character sym = ',';
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault(Locale.Category.FORMAT));
		DecimalFormat df = (DecimalFormat)nf;
		if(decimalSymbol == DecimalSymbolOption.Default){
			DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
			sym = dfs.getDecimalSeparator();
		}else{
			df.getDecimalFormatSymbols();
			if(decimalSymbol==DecimalSymbolOption.Comma){
			}else if(decimalSymbol==DecimalSymbolOption.Period){
				sym = '.';
			}
		}
		
		// Only points become commas, so '3.14' becomes '3,14' when sym is ','. Commas already in
		// val are left alone, and a '.' sym returns val unchanged.
		if(sym.equals(',')){
			val = val.replace('.', ',');
		}
		return val;
	}
}
