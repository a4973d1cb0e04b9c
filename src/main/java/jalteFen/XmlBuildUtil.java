package jalteFen;

import org.jdom2.output.support.AbstractXMLOutputProcessor;
import org.jdom2.output.support.XMLOutputProcessor;

public class XmlBuildUtil {

	/** The jdom2 output processor that writes the .cproject and .launch files. */
	public static final XMLOutputProcessor XMLOUTPUT_PROJECT = new AbstractXMLOutputProcessor() {
	};
}
