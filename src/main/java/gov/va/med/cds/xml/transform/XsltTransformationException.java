/*
 * Exception for XSLT failures. Its constructors pass an error code, an optional cause and custom
 * message values to the base class, and its toString shows only those values.
 */
package gov.va.med.cds.xml.transform;

import gov.va.med.cds.exception.AbstractCdsBaseException;
import gov.va.med.cds.exception.ErrorCodeEnum;

public class XsltTransformationException extends AbstractCdsBaseException {
	private static final long serialVersionUID = -7012092839706466367L;

	public XsltTransformationException(ErrorCodeEnum errorCode){super(errorCode);}
	public XsltTransformationException(ErrorCodeEnum errorCode, String...customMsgValues) {super(errorCode, customMsgValues);}
	public XsltTransformationException(ErrorCodeEnum errorCode, Throwable cause){super(errorCode, cause);}
	public XsltTransformationException(ErrorCodeEnum errorCode, Throwable cause, String...customMsgValues){super(errorCode, cause, customMsgValues);}

	@Override
	public String toString(){

		// Starts with one space and adds " ; " after each value, e.g. values a.xsl and boom give "
		// a.xsl ; boom ; "; with no values the result is a single space, and neither the class
		// name nor the error code appears.
		String detailedExceptionMessage = " ";
		for(String message : this.getCustomMsgValues()){
			detailedExceptionMessage = detailedExceptionMessage.concat(message);
			detailedExceptionMessage = detailedExceptionMessage.concat(" ; ");
		}
		return detailedExceptionMessage;
	}
}
