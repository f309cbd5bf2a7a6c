/*
 * Saves objects as XML files and loads them back through LharXmlSerializer. Each load method
 * prints the error and returns null when JAXB or I/O fails; one reads from a file path, the other
 * from a URL given by ResourceManager.
 */
package za.co.tellalix.tools;

import java.io.IOException;

import javax.xml.bind.JAXBException;

public class LharXmlLoadAndSaver<T> {
	
	private static LharLogger logger = new LharLogger(LharXmlLoadAndSaver.class);
	

	/**
	 * Passes this, so the subclass instance itself is what gets written.
	 */
	public  void save(String path) {
		LharXmlSerializer.save(path, this);
	}
	
	public static void save(String path, Object object){
		LharXmlSerializer.save(path, object);
	}
	
	
	public static <T> T loadFromDisk(String path, Class<T> clazz){
		try {
			return LharXmlSerializer.load(path, clazz);
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	

	public static <T> T loadFromApp(String path, Class<T> clazz){
		try {
			return LharXmlSerializer.load(ResourceManager.getURL(path), clazz);
		} catch ( JAXBException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
