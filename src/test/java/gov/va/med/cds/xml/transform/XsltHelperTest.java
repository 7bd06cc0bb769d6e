/*
 * Tests XsltHelper by loading every stylesheet that matches a classpath pattern, along with one
 * Saxon extension function, and then running a small person document through the stylesheet keyed
 * "greeting.xsl". The @Before method builds a fresh helper for each test. Results are checked as a
 * dom4j Document, as a string and as plain text, and an unknown key must raise
 * XsltTransformationException.
 */
package gov.va.med.cds.xml.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.dom4j.Document;
import org.junit.Before;
import org.junit.Test;

public class XsltHelperTest {
	private static final String SOURCE = "<person><name>Ann</name></person>";

	private XsltHelper helper;

	@Before
	public void loadStylesheets() throws Exception {
		// Registering UpperCase lets the stylesheets call ext:upper in the urn:test:ext namespace.
		List<ExtensionFunctionDefinition> functions = Collections.<ExtensionFunctionDefinition>singletonList(new UpperCase());
		helper = new XsltHelper(Collections.singletonList("classpath*:xslt/*.xsl"), functions);
	}

	@Test
	public void transformsToADocumentWithParameterAndExtensionFunction() {
		Map<String, Object> parameters = Collections.<String, Object>singletonMap("greeting", "Hi");
		Document result = helper.transformMessage(SOURCE, "greeting.xsl", parameters);
		// The expected text joins the passed greeting with the upper-cased name, so "Ann" must go
		// through ext:upper and come back as "ANN".
		assertEquals("Hi, ANN", result.getRootElement().getText());
	}

	@Test
	public void transformsToStringAndPlainTextWithDefaultParameter() {
		// With no greeting parameter the stylesheet falls back to "Hello", which the assertion
		// checks.
		String xml = helper.transformMessageAsString(SOURCE, "greeting.xsl");
		assertTrue(xml, xml.contains("<greeting>Hello, ANN</greeting>"));
		String text = helper.transformMessageAsPlainText(SOURCE, "greeting.xsl", Collections.<String, Object>singletonMap("greeting", "Hey"));
		assertTrue(text, text.contains("<greeting>Hey, ANN</greeting>"));
	}

	@Test(expected = XsltTransformationException.class)
	public void unknownStylesheetKeyFails() {
		// No loaded stylesheet has this key, so the call must throw.
		helper.transformMessageAsPlainText(SOURCE, "missing.xsl");
	}

	/** ext:upper(string) upper-cases its argument. */
	private static class UpperCase extends ExtensionFunctionDefinition {
		public StructuredQName getFunctionQName() {
			return new StructuredQName("ext", "urn:test:ext", "upper");
		}

		public SequenceType[] getArgumentTypes() {
			return new SequenceType[] { SequenceType.SINGLE_STRING };
		}

		public SequenceType getResultType(SequenceType[] aArgumentTypes) {
			return SequenceType.SINGLE_STRING;
		}

		public ExtensionFunctionCall makeCallExpression() {
			return new ExtensionFunctionCall() {
				public Sequence call(XPathContext aContext, Sequence[] aArguments) throws XPathException {
					// Only the head item of the single argument is read, which matches the
					// declared SINGLE_STRING argument type.
					return StringValue.makeStringValue(aArguments[0].head().getStringValue().toUpperCase());
				}
			};
		}
	}
}
