/*
 * Edits XML held in a stream. It parses the stream into a DOM with external entities and DTD
 * loading turned off, adds attributes to matching nodeGroups elements, and writes the result out
 * as a new in-memory stream. containsChildNodeWithName decides which groups change. On a parse,
 * configuration, transform or I/O error the stack trace is printed and null is returned.
 */
package za.co.tellalix.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LharXmlManipulator {

	
	/**
	 * Looks only at direct children and compares node names exactly, so elements match by tag name
	 * and text nodes by '#text'.
	 */
	public static boolean containsChildNodeWithName(Node parent, String name){
		NodeList list = parent.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
        Node node = list.item(i);
        if(node.getNodeName().equals(name)){
        		return true;
        }
    }
    return false;
	}
	
	public static InputStream addAttributes(InputStream xmlStream, String parentsParentName, String parentName, String groupName, String[] attribNames,
	String[] attribValues) {
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docFactory.setExpandEntityReferences(false);
			// If the parser does not support one of the features set above, setFeature throws
			// ParserConfigurationException and the method returns null.
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse (xmlStream); 

			
			NodeList elements = doc.getElementsByTagName("nodeGroups");

			for (int i = 0; i < elements.getLength() ; i++) {
				Node node = elements.item(i);
				// A group qualifies when its parent is named parentsParentName and one of its
				// direct children is named parentName. For example,
				// <tree><nodeGroups><node/></nodeGroups></tree> with 'tree', 'node', names {id}
				// and values {1} becomes <nodeGroups id="1">.
				if (node.getParentNode().getNodeName().equals(parentsParentName)) {
					if (containsChildNodeWithName(node, parentName)) {
						NamedNodeMap group = node.getAttributes(); 
						// Only groups with no attributes yet are changed, so running the same edit
						// twice keeps the first result. Names and values pair up by position, so
						// attribValues needs at least as many entries as attribNames.
						if(group.getLength()==0){
							for (int j = 0; j < attribNames.length; j++) {
								String attribName = attribNames[j];
								String attribValue = attribValues[j];
								Attr att = doc.createAttribute(attribName);
								att.setValue(attribValue);
								group.setNamedItem(att);
							}
						}
					}
				}
			}

		
			// write the content back into a stream
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer;

			// A transformer created without a stylesheet copies the DOM unchanged into the output
			// bytes.
			transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(out) ;
			transformer.transform(source, result);
			// The output is copied into a new input stream and the source stream is closed, so the
			// caller reads the edited XML only from the returned stream.
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			out.close();
			xmlStream.close();
			return in;
			
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}

}
