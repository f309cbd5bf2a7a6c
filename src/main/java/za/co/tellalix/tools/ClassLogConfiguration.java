package za.co.tellalix.tools;

import java.io.IOException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binds this class as an XML root element; clone() depends on that binding.
 */
@XmlRootElement
public class ClassLogConfiguration implements Cloneable {

	/**
	 * Keep this order. canDisplayLogLine compares ordinals (Severe=0, Warning=1, Info=2, Off=3),
	 * and a line is shown when its ordinal is at most the configured one. An Info line (2) is
	 * hidden under Warning (1) but shown under Off (3).
	 */
	public enum DebugLevel {
		Severe, Warning, Info, Off
	}

	private boolean enabled = true;
	private DebugLevel fileDebugLevel = DebugLevel.Info;
	private DebugLevel displayDebugLevel = DebugLevel.Info;

	public ClassLogConfiguration(DebugLevel fileDebugLevel,
			DebugLevel displayDebugLevel) {
		this.fileDebugLevel = fileDebugLevel;
		this.displayDebugLevel = displayDebugLevel;
	}

	/**
	 * JAXB needs this no-argument constructor to unmarshal the copy made in clone().
	 */
	public ClassLogConfiguration() {
	}

	/******************************************************************************************
	 * Converts a log Level to a DebugLevel from the enum list e.g. Level.INFO
	 * to DebugLevel.Info
	 * 
	 * @param level
	 * @return the matching DebugLevel, or null if there is none
	 ******************************************************************************************/
	public static DebugLevel createDebugLevelEnum(Level level) {
		// Only these four levels map. FINE, CONFIG and the rest give null, and a null level throws
		// NullPointerException.
		if (level.equals(Level.SEVERE)) {
			return DebugLevel.Severe;
		} else if (level.equals(Level.WARNING)) {
			return DebugLevel.Warning;
		} else if (level.equals(Level.INFO)) {
			return DebugLevel.Info;
		} else if (level.equals(Level.OFF)) {
			return DebugLevel.Off;
		}
		return null;
	}

	public static DebugLevel createDebugLevelEnum(String levelName) {
		// Matches the exact, case-sensitive level names such as "WARNING". Any other text gives
		// null.
		if (levelName.equals(Level.SEVERE.getName())) {
			return DebugLevel.Severe;
		} else if (levelName.equals(Level.WARNING.getName())) {
			return DebugLevel.Warning;
		} else if (levelName.equals(Level.INFO.getName())) {
			return DebugLevel.Info;
		} else if (levelName.equals(Level.OFF.getName())) {
			return DebugLevel.Off;
		}
		return null;
	}

	/******************************************************************************************
	 * Converts a DebugLevel from the enum list to a log Level e.g. DebugLevel.Info
	 * to Level.INFO
	 * 
	 * @param dl
	 * @return the matching Level, or null if there is none
	 ******************************************************************************************/
	public static Level createLogLevel(DebugLevel dl) {
		// A null level throws here, so gextFileLevel and gextDisplayLevel need non-null fields.
		if (dl.equals(DebugLevel.Severe)) {
			return Level.SEVERE;
		} else if (dl.equals(DebugLevel.Warning)) {
			return Level.WARNING;
		} else if (dl.equals(DebugLevel.Info)) {
			return Level.INFO;
		} else if (dl.equals(DebugLevel.Off)) {
			return Level.OFF;
		}
		return null;
	}

	public synchronized DebugLevel getFileDebugLevel() {
		return fileDebugLevel;
	}

	public synchronized void setFileDebugLevel(DebugLevel fileDebugLevel) {
		this.fileDebugLevel = fileDebugLevel;
	}

	public synchronized DebugLevel getDisplayDebugLevel() {
		return displayDebugLevel;
	}

	public synchronized void setDisplayDebugLevel(DebugLevel displayDebugLevel) {
		this.displayDebugLevel = displayDebugLevel;
	}

	public String gextInfo() {
		return String.format(
				"enabled=%s, fileDebugLevel=%s, displayDebugLevel=%s",
				enabled, fileDebugLevel, displayDebugLevel);
	}

	public String toString() {
		return gextInfo();
	}

	/**
	 * Deep copy by an XML round trip through memory. On a serialization error it prints the stack
	 * trace and returns null.
	 */
	public ClassLogConfiguration clone() {
		try {
			return LharXmlSerializer.cloneUsingMemory(ClassLogConfiguration.class, this);
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Level gextFileLevel() {
		return createLogLevel(fileDebugLevel);
	}

	public Level gextDisplayLevel() {
		return createLogLevel(displayDebugLevel);
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/******************************************************************************************
	 * Reads the debug level and class name from a log line that starts with a
	 * time stamp.
	 * 
	 * @param line
	 * @param debugLevelToSet
	 * @param classNameToSet
	 * @return false if a time stamped line could not be parsed
	 ******************************************************************************************/	
	public static boolean getLogInfoFromLine(String line, Holder<DebugLevel> debugLevelToSet,
			Holder<String> classNameToSet) {
		boolean processed = true;
		// Starts non-null so a line without a time stamp still reports a level: Severe, with an
		// empty class name and a true result.
		DebugLevel debugLevel = DebugLevel.Severe;//Dodgy way to set it as not null
		String className = "";
		Pattern dateStartPattern = LharTime.getRegExpPatternForTime();
		Matcher m = dateStartPattern.matcher(line);
		if(m.find()){
			// Expects "<date> <time> LEVEL: Class.method ...". For "... INFO: Node.update", token
			// 2 "INFO:" gives Info and token 3 gives "Node".
			String[] logTokens = line.split(" ");
			if (logTokens != null && logTokens.length > 2) {
				String logLevelToken = logTokens[2];
				// A third token without a colon, or with an unknown level name, marks the line as
				// unparsed.
				if (logLevelToken.contains(":")) {
					String logLvl = logLevelToken.replace(":", "");
					debugLevel = createDebugLevelEnum(logLvl);
					if (debugLevel != null) {
						// A line that ends at the level has no class name.
						className = logTokens.length > 3 ? logTokens[3] : "";
						if (className.contains(".")) {
							className = className.split("\\.")[0];
						} else if (className.contains(" ")) {
							className = className.split(" ")[0];
						} else {
							if (className.length() <= 0) {
								processed = false;
							}
						}
					} else {
						processed = false;
					}
				} else {
					processed = false;
				}
			} else {
				processed = false;
			}
		}		
		// Both holders are always written, even when parsing fails.
		debugLevelToSet.set(debugLevel);
		classNameToSet.set(className);
		return processed;
	}

	/**
	 * Lines with no time stamp are always shown. Unparsed lines, and classes with no
	 * configuration, are never shown.
	 */
	public static boolean canDisplayLogLine(LogConfiguration config, String line) {
		Holder<DebugLevel> debugLevelTmp = new Holder<DebugLevel>(DebugLevel.Severe);
		Holder<String> classNameTmp = new Holder<String>("");
		boolean processed = getLogInfoFromLine(line, debugLevelTmp, classNameTmp);
		if (processed) {
			String className = classNameTmp.get();
			if (className.equals("")) {
				// Unknown log type -> Dont change the display setting.
				return true;
			}
			ClassLogConfiguration classLogConfiguration = config
					.getClassLogConfigurationFromClassName(className);
			if (classLogConfiguration != null) {
				if (debugLevelTmp.get().ordinal() <= classLogConfiguration
						.getDisplayDebugLevel().ordinal()) {
					return true;
				}
			}
		}
		return false;
	}
}
