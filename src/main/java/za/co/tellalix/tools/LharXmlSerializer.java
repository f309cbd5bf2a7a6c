/*
 * Turns Java objects into XML and back with JAXB. Each writer builds a JAXBContext from the
 * object's runtime class, turns on formatted output, and sends the XML to a file, a byte array, a
 * buffer, a CopyStream or the caller's stream. The load overloads for bytes, URL and path all pass
 * into the InputStream version, which reads through a StAX reader with DTDs and external entities
 * switched off. The clone methods pair a writer with a load to make a deep copy, going through a
 * file, a byte array or a pipe fed by a second thread.
 */
package za.co.tellalix.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class LharXmlSerializer {
	private static LharLogger logger = new LharLogger(LharXmlSerializer.class);
	
	/**
	 * Returns false for a null path, or when building the context, opening the file or marshalling
	 * fails; the exception is printed, not thrown. An existing file at path is replaced.
	 */
	public static boolean save(String path, Object obj) {
		boolean saved = false;
		
		if (path != null) {
			try {
				JAXBContext context = JAXBContext.newInstance(obj.getClass());
				Marshaller m = context.createMarshaller();
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	
				File file = new File(path);
				// try-with-resources closes the file even when marshal throws, so a failed save
				// does not leave the stream open.
				try (FileOutputStream fos = new  FileOutputStream(file)) {
					m.marshal(obj, fos);
					fos.flush();
				}
				saved = true;
			} catch (Exception ex) {
				saved = false;
				ex.printStackTrace();
			}
		}
		return saved;
	}
	
	public static byte[] convertToByteArray(Object obj) throws JAXBException, IOException {
		JAXBContext context = JAXBContext.newInstance(obj.getClass()); 
        Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        m.marshal(obj, baos);
        
        // The bytes are copied out before the close; closing a ByteArrayOutputStream has no effect
        // on the copy.
        byte[] buf = baos.toByteArray();
        baos.flush();
        baos.close();
        return buf;
    }
	
	/**
	 * The buffer is returned open, so the caller can still read it with toByteArray or writeTo.
	 */
	public static ByteArrayOutputStream convertToByteArrayOutputStream(Object obj) throws JAXBException, IOException {
		JAXBContext context = JAXBContext.newInstance(obj.getClass()); 
        Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        m.marshal(obj, baos);
        
        return baos; 
    }
	
	
	public static InputStream convertToPipedInputStream(Object obj) throws JAXBException, IOException {
		JAXBContext context = JAXBContext.newInstance(obj.getClass()); 
        Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        CopyStream cs = new CopyStream(8 * 1024);
        // Marshalling finishes before toInputStream is called, so the returned stream is read only
        // after the whole document has been written.
        m.marshal(obj, cs);
        return cs.toInputStream();
    }
	
	/**
	 * Closes ou after flushing, so the caller cannot write to it afterwards; if marshal throws, ou
	 * is not flushed or closed here.
	 */
	public static void writeToOutputStream(Object obj, OutputStream ou) throws JAXBException, IOException {
		JAXBContext context = JAXBContext.newInstance(obj.getClass()); 
        Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        m.marshal(obj, ou);
        ou.flush();
        ou.close();
    }
    
    public static <T extends Object> T load(byte buf[], Class<T> t) throws JAXBException, IOException {
    	return load(new ByteArrayInputStream(buf), t);
    }
    
    /**
     * If load throws, the close below is skipped, but the InputStream overload closes the stream
     * in its own finally.
     */
    public static <T extends Object> T load(URL path, Class<T> t) throws JAXBException, IOException {
    	T data = null;
    	InputStream inputStream = path.openStream();
    	data = load(inputStream, t);
    	inputStream.close();
    	return data;
    }
    
    /**
     * This takes ownership of inputStream and closes it, whether the read succeeds or fails. Errors
     * from the stream reader are rethrown as JAXBException.
     */
    public static <T extends Object> T load(InputStream inputStream, Class<T> t) throws JAXBException, IOException {
    	
    	T data = null;
		try {
			// The context comes from the requested class t, not from the document, so the root
			// element must be one that t binds.
			JAXBContext jaxb = JAXBContext.newInstance(t);
			Unmarshaller unmarshaller = jaxb.createUnmarshaller();
			// parse without DTDs and external entities
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = xif.createXMLStreamReader(inputStream);
			data = (T) unmarshaller.unmarshal(reader);
		} catch (XMLStreamException e) {
			throw new JAXBException(e);
		} finally {
			inputStream.close();
		}
		System.gc();
		return data;
    }
   
    /**
     * A missing file throws FileNotFoundException here, before any stream exists; once opened, the
     * stream is closed by the InputStream overload.
     */
    public static <T extends Object> T load(String path, Class<T> t) throws JAXBException, IOException {
    			
		File file = new File(path);
		return load(new FileInputStream(file), t); 
    }
    
    
    /**
     * The file at serializeFile is overwritten on each call and left in place. If it cannot be
     * written, a JAXBException is thrown rather than an older file being read back.
     */
    public static <T extends Object> T cloneUsingFile(Class<T> t, Object obj, String serializeFile) throws JAXBException, IOException {
				
    	if (!save(serializeFile, obj))
    		throw new JAXBException("Could not write " + serializeFile);
		return load(serializeFile, t);
    }
    
    public static <T extends Object> T cloneUsingMemory(Class<T> t, Object obj) throws JAXBException, IOException {
				
		// Writes with obj's runtime class and reads with t, so t must be able to bind the XML that
		// obj's class produces.
		return load(LharXmlSerializer.convertToByteArray(obj), t);
    }
    
    /**
     * Makes the same copy as cloneUsingMemory without holding the whole XML in one array: the
     * marshaller writes into a pipe on its own thread while this thread reads the other end.
     */
    public static <T extends Object> T cloneUsingMemory1(Class<T> t, Object obj) throws JAXBException, IOException {
		JAXBContext context = JAXBContext.newInstance(obj.getClass());
        final Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        
        // A PipedInputStream has a small default buffer, so the writer blocks until the reader
        // drains it; this is why the two ends must run on different threads.
        PipedInputStream pis = new PipedInputStream();
        PipedOutputStream pos = new PipedOutputStream(pis);
        
        // marshal on a separate thread while this thread unmarshals from the pipe
       	Thread marshalThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					m.marshal(obj, pos);
					pos.flush();
					pos.close(); 
				} catch (JAXBException | IOException e) {
					e.printStackTrace();
					try {
						// Closing the pipe ends the reader's wait with an end of stream.
						pos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				
			}
		});
       	marshalThread.start();
       	// Blocks until the marshal thread closes pos; after a failed marshal the early close
       	// leaves a cut-off document, and unmarshal throws.
       	T copy = (T) context.createUnmarshaller().unmarshal(pis);
       	pis.close();
       	System.gc();
       	return copy;
       
    }

	public static void main(String[] args) {
		new Test().dos();

	}

}
