/*
 * Fetches a page from a host and pulls one attribute value out of its HTML with the Jericho
 * parser. loadSource first downloads the raw bytes into the caller's holder, then parses the page
 * from its http URL on a worker limited to five seconds. getAttributesValue takes the first
 * element that has a given attribute value. The container variant searches only inside the first
 * element whose content holds some text, and can reuse a parsed Source passed in a holder, so
 * repeated queries on one page parse it only once.
 */
package za.co.tellalix.tools;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class LharWebPageParser {
	
  private static LharLogger logger = new LharLogger(LharWebPageParser.class);

	/**
	 * Returns null when the download yields nothing or when parsing times out or fails. On success
	 * the bytes holder carries the downloaded bytes, while the Source is parsed from the URL
	 * rather than from those bytes.
	 */
	static Source loadSource(String host, String target, Holder<byte[]> bytes){
		byte[] downloaded = LharHttpDownloader.readFile(host, target, new Holder<>(false));
    if (downloaded != null) {
      bytes.set(downloaded);
      try {
        // Always builds a plain http URL, with target added after a slash.
        URL url = new URL("http://" + host + "/" + target);
        if (url == null) {
          return null;
        }
        Source htmlPage = LharThread.runAsThreadAndKillIfNotDoneInTime(5, new Callable<Source>() {
          @Override
          public Source call() throws Exception {
            return new Source(url);
          }
        }, false);
        if (htmlPage == null) {
          return null;
        }
        return htmlPage;
      } catch (Exception e) {
        logger.writeWarningInSingleLine(e);
      }
    }
    return null;
	}
  

	/**
	 * Returns the first element in list order whose content text contains the string, or null if
	 * none does.
	 */
	private static Element getElementByItsContent(List<Element> elements, String contained){
		for(final Element e: elements){
			if(e.getContent().toString().contains(contained)){
				return e;
			}
		}
		return null;
	}
	
	public static String getAttributesValue(String host, String target, String elementName, String elementAttributesContains, String wantedAttrib, Holder<byte[]> bytes) {
		Source htmlPage = loadSource(host, target, bytes);
		if (htmlPage != null) {
			// The two strings are passed as an attribute name and the exact value it must have,
			// compared case-sensitively, and only the first match is used. The main below looks
			// for the element whose name is 'O' and reads its value attribute.
			List<Element> links = htmlPage.getAllElements(elementName, elementAttributesContains, true);
			Iterator<Element> iterator = links.iterator();
			if (iterator.hasNext()) {
				Element e = iterator.next();

				return e.getAttributeValue(wantedAttrib);
			}
		}
		return null;
	}

	public static String getAttributesValueViaContainerElementContent(String host, String target, String elementThatContains, String contained, String elementName, String elementAttributesContains, String wantedAttrib, Holder<byte[]> bytes, Holder<Source> sources) {
		try{
			// A Source already in the holder is reused; in that case nothing is downloaded and
			// bytes is left as it was.
			Source htmlPage = sources.get() == null ? loadSource(host, target,bytes) : sources.get();
			if (htmlPage == null) {
				return null;
			}
			sources.set(htmlPage);
			
			htmlPage. setLogger(null); //disable warnings
			// Here elementThatContains is used as a tag name, unlike the attribute name and value
			// pair used for the inner lookup.
			List<Element> elementsContainer = htmlPage.getAllElements(elementThatContains);
			Element element = getElementByItsContent(elementsContainer, contained);
			if (element==null) {
				return null;
			}
			List<Element> elements = element. getAllElements(elementName, elementAttributesContains, true);
			Iterator <Element> e = elements.iterator();
			if (e.hasNext()) {
				String value = e.next().getAttributeValue(wantedAttrib);
				// CR and LF are removed, so a value split across lines comes back as one string.
				value = value.replaceAll("\n", "");
				value = value.replaceAll("\r", "");
				return value;
			}	  
		}catch(Exception e){
			// Any exception is logged and ends in a null result.
			logger.writeWarning(e);
		}
		return null;
	}
  
  public static void main(String[] args) throws Exception {
  	// The host falls back to a fixed LAN address when no argument is given.
  	String value = getAttributesValue(args.length > 0 ? args[0] : "192.168.0.140", "mcu.htm", "name", "O", "value", new Holder<byte[]>(null));
  	System.out.println(value);
  }
}
