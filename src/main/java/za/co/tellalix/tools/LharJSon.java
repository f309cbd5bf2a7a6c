/*
 * Converts objects to and from JSON with Jackson's ObjectMapper, building a new mapper with
 * indented output on each call. Writing serialises into memory first and only then opens the file,
 * so a serialisation failure leaves an existing file untouched. Errors are printed, and the method
 * returns false or null instead of throwing.
 */
package za.co.tellalix.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class LharJSon
{
	/**
	 * True only once try-with-resources has written and closed the file.
	 */
	public static <T> boolean objectToJSon(T pojo, String outputFilePath)
	{
		boolean success = false;
		ObjectMapper mapper = new ObjectMapper();
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try 
	    {		
	    	mapper.writeValue(bos, pojo);	
	    	    	
	    	try ( OutputStream outputStream = new FileOutputStream(outputFilePath ) ) 
			{
				bos.writeTo(outputStream);
			}
	    	success = true;
	    }
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return success;
	}
	
	public static <T>  T JSonToObject(File file, Class<T> classType)
	{
		T object = null;
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		try
		{
			object = mapper.readValue(file, classType);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		
		return object;
	}

	public static <T>  T JSonToObject(String jsonString, Class<T> classType)
	{
		T object = null;
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		try
		{
			object = mapper.readValue(jsonString, classType);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		
		return object;
	}
}
