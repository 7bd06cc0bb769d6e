/*
 * Compiles the XSLT stylesheets found at Spring resource patterns into Saxon Templates, keyed by
 * file name, and then runs XML source strings through them by key. Loading happens in the
 * two-argument constructor or in setXsltLocations, and must come first, since the transform
 * methods only look keys up in the shared map. Each transform takes a new Transformer from the
 * stored Templates and applies any parameters. It parses the source with a namespace-aware SAX
 * reader that skips external entities and DTDs, and returns a dom4j Document, its XML text or the
 * decoded output bytes. Failures are wrapped in XsltTransformationException.
 */
package gov.va.med.cds.xml.transform;

import gov.va.med.cds.exception.ErrorCodeEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.type.ValidationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.io.DocumentResult;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class XsltHelper implements TransformerInterface {

	public XsltHelper(){};

	/**
	 * Loads with the given extension functions registered, so stylesheets that call them can
	 * compile; the no-argument constructor leaves the map empty until setXsltLocations runs.
	 */
	public XsltHelper(List<String> aXsltLocations, List<ExtensionFunctionDefinition> aExtFunctions)
				throws TransformerConfigurationException, IOException
	{
		loadXsltTransformsIntoMemory(aXsltLocations, aExtFunctions);
	}

	// specific logger for class
	private static Log logger = LogFactory.getLog(XsltHelper.class);

	// contains a templates object for each xslt resource, by name - new transformer objects can be created
	// based on each respective template
	private Map<String, Templates> xsltTemplate = new HashMap<String, Templates>();

	private void loadXsltTransformsIntoMemory(List<String> aXsltLocations)
			throws IOException, TransformerConfigurationException
	{
		loadXsltTransformsIntoMemory(aXsltLocations, new ArrayList<ExtensionFunctionDefinition>());
	}

	private void loadXsltTransformsIntoMemory(List<String> aXsltLocations, List<ExtensionFunctionDefinition> aExtFunctions)
			throws IOException, TransformerConfigurationException
	{
	    StreamSource templateStreamSource = null;
	    InputStream is = null;

	    // Create a Saxon transformer factory
	    TransformerFactoryImpl impl = new TransformerFactoryImpl();

	    Configuration saxonConfig = impl.getConfiguration();
	    // Functions go on this factory's configuration before any newTemplates call below compiles
	    // against it; each load builds its own factory, so functions registered in one load don't
	    // reach templates compiled in another.
	    registerSaxonExtensionFunctions(saxonConfig, aExtFunctions);

	    // Create resource resolver
        Resource[] resources = null;
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

	    // For each configured transform location
	    for (String xsltPath : aXsltLocations)
	    {
	    	resources = resolver.getResources(xsltPath.trim());
	    	for (Resource resource : resources)
	    	{
		    	try {
		    		logger.debug("XSLT resource: " + resource.getFilename() + " is being loaded.");
		    		is = resource.getInputStream();
		    		templateStreamSource = new StreamSource(is);
		    		// Keyed by file name only, so of two matched files with the same name, only
		    		// the one loaded last stays in the map.
		    		xsltTemplate.put(resource.getFilename(), impl.newTemplates(templateStreamSource));
		    	} finally {
		    		// Closed in finally so a stylesheet that fails to compile still releases its
		    		// stream; that exception ends the whole load, leaving the templates put so far
		    		// in the map.
		    		if (is != null){is.close();}
		    	}
	    	} // for resources
	    } // for aXsltLocations
	}

	private void registerSaxonExtensionFunctions(Configuration aSaxonConfig, List<ExtensionFunctionDefinition> aExtFunctions)
	{
	    for (ExtensionFunctionDefinition extFunction : aExtFunctions){
	    	aSaxonConfig.registerExtensionFunction(extFunction);
	    }
	}

	@Override
	public String transformMessageAsString(String aSource, String aXsltKey)
	{
		return transformMessageAsString(aSource, aXsltKey, null);
	}

	@Override
	public String transformMessageAsString(String aSource, String aXsltKey, Map<String, Object> aParameters)
	{
        Document result = transformMessage(aSource, aXsltKey, aParameters);
        // Serialises the dom4j tree, so xsl:output settings such as method="text" don't shape this
        // string; transformMessageAsPlainText honours them.
        return result.asXML();
	}

	@Override
	public String transformMessageAsPlainText(String aSource, String aXsltKey)
	{
		return transformMessageAsPlainText(aSource, aXsltKey, null);
	}

	@Override
	public String transformMessageAsPlainText(String aSource, String aXsltKey, Map<String, Object> aParameters)
	{
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// A stream result lets the stylesheet's xsl:output method and encoding control the
			// bytes written to bos.
			Result result = new StreamResult(bos);
			Transformer transformer = getXsltTransformer(aXsltKey);
			setTransformerParameters(transformer, aParameters);
			transformer.transform(new SAXSource(createXmlReader(), new InputSource(new StringReader(aSource))), result);
			// The output bytes are decoded with the output encoding, UTF-8 unless the stylesheet names one.
			String tempStr = bos.toString(transformer.getOutputProperties().getProperty(OutputKeys.ENCODING, "UTF-8"));
			bos.flush();
			bos.close();
			return tempStr;
		} catch (ValidationException e) {
			// Validation errors are reported with their location and, where there is one, the expression name of the
			// running component, not with the xslt key.
			String customMessage = e.getMessageAndLocation() + " ; " + componentName(e);
			throw new XsltTransformationException(ErrorCodeEnum.XSLT_HELPER_TRANSLATION_EXCEPTION, e,customMessage );
		} catch (Exception e) {
			// Any other failure, including the NullPointerException from an unknown key in
			// getXsltTransformer, is reported with just the key.
			throw new XsltTransformationException(ErrorCodeEnum.XSLT_HELPER_TRANSLATION_EXCEPTION, e, aXsltKey );
		}
	}

	@Override
	public Document transformMessage(String aSource, String aXsltKey)
	{
		return transformMessage(aSource, aXsltKey,null);
	}

	@Override
	public Document transformMessage(String aSource, String aXsltKey, Map<String, Object> aParameters)
	{
		// ValidationException is caught before the general Exception handler because Java rejects
		// a catch for a subclass that follows its superclass.
		try {
			// A new Transformer for each call, so parameters set for one call never carry into the
			// next, while the compiled Templates stay shared.
			Transformer transformer = getXsltTransformer(aXsltKey);
			setTransformerParameters(transformer, aParameters);
	        // DocumentResult collects the output as a dom4j tree instead of bytes.
	        DocumentResult result = new DocumentResult();
			transformer.transform(new SAXSource(createXmlReader(), new InputSource(new StringReader(aSource))), result);
			return result.getDocument();
		} catch (ValidationException e) {
			String customMessage = e.getMessageAndLocation() + " ; " + componentName(e);
			throw new XsltTransformationException(ErrorCodeEnum.XSLT_HELPER_TRANSLATION_EXCEPTION, e,customMessage );
		} catch (Exception e) {
			// The key and the cause message are joined with no separator, e.g. key a.xsl and
			// message boom give a.xslboom.
			throw new XsltTransformationException(ErrorCodeEnum.XSLT_HELPER_TRANSLATION_EXCEPTION, e, aXsltKey + e.getMessage());
		}
	}

	/**
	 * The expression name of the component running when validation failed, or "" where the error
	 * has no context, component or body.
	 */
	private static String componentName(ValidationException aValidationException)
	{
		// Each map step yields an empty Optional when its function returns null, so the first
		// missing link goes straight to orElse.
		return Optional.ofNullable(aValidationException.getXPathContext()).map(c -> c.getCurrentComponent())
				.map(c -> c.getCode()).map(c -> c.getBody()).map(b -> b.getExpressionName()).orElse("");
	}

	private static XMLReader createXmlReader() throws ParserConfigurationException, SAXException
	{
		// A new factory and reader for each transform, so no parser state is shared between calls.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness lets stylesheet patterns match namespaced elements in the source.
		factory.setNamespaceAware(true);
		factory.setXIncludeAware(false);
		// These features stop the parser from reading external entities or an external DTD named
		// in the source; a parser that doesn't recognise one throws here, and the transform
		// methods wrap that in XsltTransformationException.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newSAXParser().getXMLReader();
	}

	// a null map sets no parameters
	private void setTransformerParameters(Transformer transformer, Map<String, Object> parameters)
	{
		if (parameters != null) {
			for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
				// Keys are matched by name against the stylesheet's top-level parameters; values
				// are passed to Saxon as given.
				transformer.setParameter(parameter.getKey(), parameter.getValue());
			}
		}
	}

	public Transformer getXsltTransformer(String aXsltTransformerName)
			throws TransformerConfigurationException
	{
		// An unknown name makes get return null, so this throws NullPointerException and not
		// TransformerConfigurationException.
		return xsltTemplate.get(aXsltTransformerName).newTransformer();
	}

	public void setXsltLocations(List<String> aXsltLocations) throws Exception {
		// Loads with no extension functions into the same map, adding entries or replacing those
		// with the same file name.
		loadXsltTransformsIntoMemory(aXsltLocations);
	}

}
