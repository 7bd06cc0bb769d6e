/*
 * Runs a source XML string through a stylesheet chosen by key, with optional parameters. The
 * result comes back as a dom4j Document, as that document's XML text, or as the stylesheet's raw
 * text output.
 */
package gov.va.med.cds.xml.transform;

import java.util.Map;

import org.dom4j.Document;

public interface TransformerInterface {
	String transformMessageAsString(String aSource, String aXsltKey);
	String transformMessageAsPlainText(String aSource, String aXsltKey);
	String transformMessageAsPlainText(String aSource, String aXsltKey, Map<String, Object> aParameters);
	String transformMessageAsString(String aSource, String aXsltKey, Map<String, Object> aParameters);
	Document transformMessage(String aSource, String aXsltKey);
	Document transformMessage(String aSource, String aXsltKey, Map<String, Object> aParameters);
}
