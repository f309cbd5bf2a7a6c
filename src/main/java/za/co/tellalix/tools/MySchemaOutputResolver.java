package za.co.tellalix.tools;

import java.io.File;

import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

class MySchemaOutputResolver extends SchemaOutputResolver 
{
	private String fileName;
	
	public MySchemaOutputResolver(){}
	public MySchemaOutputResolver(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Writes to fileName in place of the suggested name. With the no-argument constructor
	 * fileName is null, and the suggested name is used.
	 */
	@Override
	public Result createOutput(String namespaceURI, String suggestedFileName) 
	{
		if (fileName != null)
			suggestedFileName = fileName;
		
		try
		{
			File file = new File( suggestedFileName );
	        StreamResult result = new StreamResult(file);

	        // Try to get the URL for systemId.
	        String systemId = file.toURI().toURL().toString();
	        // Turns %20 back into spaces so the system id matches the plain file path.
	        systemId = systemId.replaceAll("%20", " ");
	        result.setSystemId(systemId);

	        return result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
