/*
 * Holds per-class logging settings keyed by class name, read and written as XML through
 * LharXmlSerializer, and pushes them onto java.util.logging loggers. load creates a default file
 * when none exists and, on the first load, lowers every enabled file level to Warning.
 * applyChangesToLoggers then sets each named logger's level from its entry. The bulk setters
 * change only the stored entries, so loggers see those changes only after applyChangesToLoggers
 * runs again.
 */
package za.co.tellalix.tools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.ClassLogConfiguration.DebugLevel;

@XmlRootElement
public class LogConfiguration implements Cloneable
{
	/**
	 * Keys are full class names; JAXB binds public fields by default, so these fields are the
	 * saved state.
	 */
	public  HashMap<String, ClassLogConfiguration>   configurations = new HashMap<String, ClassLogConfiguration>();
	public  String                                   fullFileName;
	public boolean                                   debugEnabled  = true;
	/**
	 * Set by the first load so that the one-time drop to Warning is not repeated once the file has
	 * been saved with it.
	 */
	public boolean                                   hasChangedFileDebugToWarningInPast = false;	
	/**
	 * The LogManager holds loggers only weakly, so the configured ones are kept here; otherwise a
	 * logger could be collected and lose its level before its class asks for it.
	 */
	private static final Set<Logger> configuredLoggers = new HashSet<Logger>();

	public void save(String fullFileName)
	{
		LharXmlSerializer.save(fullFileName, this);
	}
	
	/**
	 * A missing file is first written out as a default. The one-time change to Warning sets the
	 * flag on the returned object but is not saved here, so it repeats on each load until a caller
	 * saves. If reading fails, the file is overwritten with a default and read again without that
	 * change; the method returns null only if that read fails too.
	 */
	public static LogConfiguration load(String fullFileName) 
	{
		if (!new File(fullFileName).exists())
		{
			LogConfiguration lc = new LogConfiguration();
			lc.fullFileName = fullFileName;
			lc.save(fullFileName);
		}
		
		try {
			LogConfiguration config = LharXmlSerializer.load(fullFileName, LogConfiguration.class);
			config.fullFileName = fullFileName;
			if (!config.hasChangedFileDebugToWarningInPast)
			{
				config.hasChangedFileDebugToWarningInPast = true;
				config.setAllSaveToLevel(DebugLevel.Warning);
			}
			return config;
		} catch (JAXBException | IOException e1) {
			e1.printStackTrace();
			LogConfiguration lc = new LogConfiguration();
			lc.fullFileName = fullFileName;
			lc.save(fullFileName);
			try {
				return LharXmlSerializer.load(fullFileName, LogConfiguration.class);
			} catch (JAXBException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public ClassLogConfiguration getClassLogConfiguration(String key)
	{
		return configurations.get(key); 
	}
	
	/**
	 * Matches a key equal to className or ending in a dot plus className, so "Foo" finds "a.b.Foo"
	 * but not "a.bFoo". With several matches, the first in HashMap order wins, and that order is
	 * not fixed.
	 */
	public ClassLogConfiguration getClassLogConfigurationFromClassName(String className)
	{
		for (String key : this.configurations.keySet())
		{
			if (key.endsWith("." + className)
				||
				key.equals(className))
				{
					return this.getClassLogConfiguration(key); 
				}
		}
		
		return null;
	}
	
	public void mergeWithActual()
	{
	}

	/**
	 * Returns the empty string when there are no entries; on equal lengths, the first key met is
	 * kept.
	 */
	public String getLongestClassName() {
		String longest = "";
		
		Set<String> keys = this.configurations.keySet();
		for (String key: keys)
		{
			if (key.length() > longest.length())
				longest = key;
		}
		return longest;
	}
		
	/**
	 * Each logger is added to configuredLoggers before its level is set. Enabled entries use the
	 * file level, or the display level when LharLogger.writeToLogFile is false; disabled entries
	 * are limited to SEVERE.
	 */
	public void applyChangesToLoggers() 
	{
		Set<String> keys = configurations.keySet();
		for (String key: keys)
		{
			Logger logger = Logger.getLogger(key);
			synchronized (configuredLoggers)
			{
				configuredLoggers.add(logger);
			}
			ClassLogConfiguration clc = configurations.get(key); 
			if (clc.isEnabled())
			{
				DebugLevel debugLevel = clc.getFileDebugLevel();
				if (LharLogger.writeToLogFile == false)
					debugLevel = clc.getDisplayDebugLevel();
				
				Level level = ClassLogConfiguration.createLogLevel(debugLevel);

				logger.setLevel(level);
			}
			else
			{
				logger.setLevel(Level.SEVERE);			}
		}
	}

	/**
	 * Makes a deep copy by serialising through memory; returns null if that fails.
	 */
	@Override
	public LogConfiguration clone() 
	{
		LharFile.createAnyTempFullFileName();
		try {
			return LharXmlSerializer.cloneUsingMemory(LogConfiguration.class, this);
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Only enabled entries change; disabled ones keep their file level.
	 */
	public void setAllSaveToLevel(DebugLevel debugLevel) 
	{
		Set<String> keys = configurations.keySet();
		for (String key: keys)
		{
			ClassLogConfiguration clc = configurations.get(key); 
			if (clc.isEnabled())
				clc.setFileDebugLevel(debugLevel);
		}
	}

	public void setAllDisplayToLevel(DebugLevel debugLevel) 
	{
		Set<String> keys = configurations.keySet();
		for (String key: keys)
		{
			ClassLogConfiguration clc = configurations.get(key); 
			if (clc.isEnabled())
				clc.setDisplayDebugLevel(debugLevel);
		}
	}

	public void setEnabled(boolean enabled)
	{
		Set<String> keys = configurations.keySet();
		for (String key: keys)
		{
			ClassLogConfiguration clc = configurations.get(key); 
		    clc.setEnabled(enabled);
		}
	}

	/**
	 * Replaces any entry under the same name; both levels start at Warning.
	 */
	public ClassLogConfiguration addNewClassLogConfiguration(String fullClassName)
	{
		ClassLogConfiguration clc = new ClassLogConfiguration(DebugLevel.Warning, DebugLevel.Warning);
		this.configurations.put(fullClassName, clc);
		return clc;
	}
}
