package za.co.tellalix.tools;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class LharSchema
{
	/**
	 * Rewrites the schema at schemaPath from the class, then validates against it.
	 */
	public static String validateXML(Class cls,String xmlPath,String schemaPath)
	{
		createSchema(cls,schemaPath);
		return validateXMLSchema(schemaPath,xmlPath);
	}
	
	/**
	 * Null means nothing was reported. When validation cannot go on (a file that cannot be read or
	 * is not well-formed XML, or a bad schema), the exception's text is returned. The handler does
	 * not rethrow, so all messages up to then are collected.
	 */
	public static String validateXMLSchema(String schemaFileName,String xmlFileName){
	        try 
	        {
	            SchemaFactory factory=SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	            Schema schema = factory.newSchema(new File(schemaFileName));
	            Validator validator = schema.newValidator();
	            // no external DTDs or entities while validating
	            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	            MyErrorHandler errorHandler=new MyErrorHandler();
	            validator.setErrorHandler(errorHandler);
	            validator.validate(new StreamSource(new File(xmlFileName)));
	            if (errorHandler.getErrorMessages() != null) {
	            	return errorHandler.getErrorMessages();
	            }
	        } catch (IOException | SAXException e) {
	               return e.toString();
	        }
	        return null;
	    }

		/**
		 * Failures are printed, not thrown. If the context cannot be built, any earlier schema file
		 * is deleted, so validating against it fails instead of using a stale schema.
		 */
		public static void createSchema(Class cls,String schemaPath)
		{
	        JAXBContext jaxbContext = null;
	        
	        try 
	        {
	            jaxbContext = JAXBContext.newInstance(cls);
	        } catch (JAXBException e) 
	        {
	        	e.printStackTrace();
	        	new File(schemaPath).delete();
	        	return;
	        }
	        
	        // Write out Schema file
	        MySchemaOutputResolver outputter = new MySchemaOutputResolver(schemaPath);
	        try 
	        {
	            jaxbContext.generateSchema(outputter);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
	 
	    /**
	     * Errors, fatal errors and warnings are all recorded with line and column, so a warning
	     * alone also gives a non-null result.
	     */
	    private static class MyErrorHandler implements ErrorHandler {
	        private String errorMessages="";
	        public String getErrorMessages(){
	        	// The identity test against "" holds until the first append, because the field
	        	// starts as that same literal and every append adds text.
	        	return errorMessages=="" ?null :errorMessages ;
	        }
	        private void generateErrorMsg(SAXParseException e) throws SAXException{
	            StringBuilder message=new StringBuilder();
	            message.append("\r\nError: \r\n");
	            message.append("Message: "+e.getMessage() + "\r\n");
	            message.append("Line number: "+e.getLineNumber() + "\r\n");
	            message.append("Column number: "+e.getColumnNumber()  + "\r\n");
	            errorMessages+=message.toString();
	        }
	 
	        @Override
	        public void error(SAXParseException e) throws SAXException {
	            generateErrorMsg(e);
	        }
	 
	        @Override
	        public void fatalError(SAXParseException e) throws SAXException {
	            System.out.println("Fattal error: ");
	            generateErrorMsg(e);
	        }
	 
	        @Override
	        public void warning(SAXParseException e) throws SAXException {
	            System.out.println("Warning: ");
	            generateErrorMsg(e);
	        }
	    }

}
