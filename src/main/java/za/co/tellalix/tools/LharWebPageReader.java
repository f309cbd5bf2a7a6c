/*
 * Fetches an HTML page from a host and extracts one attribute value with the Jericho parser.
 * loadSource stores the downloaded bytes in the caller's holder and parses the same URL into a
 * Source. Both public lookups return an attribute of the first element matching an attribute name
 * and value. The container lookup also caches the Source in a holder, so repeated queries on one
 * page skip the download.
 */
package za.co.tellalix.tools;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class LharWebPageReader{

	private static LharLogger logger = new LharLogger(LharWebPageReader.class);

	private static Source loadSource(String hostingServer,
			String pageName, Holder<byte[]> refPageAsBytes) {
		
		// A null result means no Source is built and the byte holder is left unchanged.
		final byte[] pageBytes = LharHttpDownloader.readFile(hostingServer, pageName, new Holder<>(false));
		if(pageBytes!=null){
			refPageAsBytes.set(pageBytes);
			
			URL url = null;

			String str = "";
			try {
				str = "http://" + hostingServer + "/" + pageName;

				url = new URL(str);
				if (url == null) {
					return null;
				}
				// The Source constructor fetches the URL itself, so the stored bytes are not what
				// gets parsed.
				Source source = new Source(url);
				return source;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			
			
		}else{
			return null;
		}
		
	}
	
	private static Element getElementByItsContent(List<Element> elements, String content){
		for (final Element curElement : elements) {
			String curContent = curElement.getContent().toString();
			// This is a substring match on the element content; the first match in document order
			// wins.
			if(curContent.contains(content)){
				return curElement;
			}
		}
		return null;
		
	}
	
	public static String getAttributesValueViaContainerElementContent(String hostingServer, String pageName,String containerElementName,String containerElementContentToSearchFor, String subElementAttrNamesToSearchFor, String subElementAttrValueToSearchFor, String subElementAttrNameWhosValueMustBeReturned, Holder<byte[]> refPageAsBytes, Holder<Source> refSource) {
		try{
			
			// A Source already in the holder is reused without fetching, and refPageAsBytes is
			// then not updated.
			Source source =  refSource.get()==null?loadSource(hostingServer, pageName,refPageAsBytes):refSource.get();
			
			
			if (source != null) {
				//Source parses the HTML and segments it into elements.
				refSource.set(source);
				source.setLogger(null);
				
				
				//The getAllElements method will retrieve all elements matching the specified tag type:
				List<Element> elements = source.getAllElements(containerElementName);
				Element elementByItsContent = getElementByItsContent(elements, containerElementContentToSearchFor);
				if(elementByItsContent==null){return null;}
				
				List<Element> subElements = elementByItsContent.getAllElements(subElementAttrNamesToSearchFor, subElementAttrValueToSearchFor, true);
				
				
				for (final Element curElement : subElements) {
					String val=curElement.getAttributeValue(subElementAttrNameWhosValueMustBeReturned);
					// If the attribute is absent, val is null and this throws, and the catch below
					// turns that into a null result.
					val = val.replaceAll("\n", "");
					val = val.replaceAll("\r", "");
					return val;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getAttributesValue(String hostingServer, String pageName, String attrNamesToSearchFor, String attrValueToSearchFor, String attrNameWhosValueMustBeReturned, Holder<byte[]> refPageAsBytes) {
		
		// This always fetches afresh and ignores any cached Source, and the returned value keeps
		// its line breaks.
		Source source = loadSource(hostingServer, pageName,refPageAsBytes);
		
		if (source != null) {
			//The getAllElements method will retrieve all elements matching the specified attribute name and value:
			List<Element> elements = source.getAllElements(attrNamesToSearchFor, attrValueToSearchFor, true);
			for (final Element curElement : elements) {
				String val=curElement.getAttributeValue(attrNameWhosValueMustBeReturned);
				
				return val;
			}
		}
		return null;
	}

	
	public static void main(String[] args) throws Exception {
		Holder<byte[]> refPageAsBytes = new Holder<>(null);
		// The host comes from the first argument if given. Prints the value attribute of the first
		// element whose name is "O", or null.
		String val=LharWebPageReader.getAttributesValue(args.length > 0 ? args[0] : "192.168.0.140", "mcu.htm", "name", "O", "value", refPageAsBytes);
		System.out.println(val);
	}
	

}
