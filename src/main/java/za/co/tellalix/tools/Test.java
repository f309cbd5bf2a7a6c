/*
 * Holds two public fields, a and s, bound as an XML root element.
 */
package za.co.tellalix.tools;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
class Test extends LharXmlSerializer
{
	public int		a		= 5;
	public String	s		= "str";

	public void dos()
	{
	}

}
