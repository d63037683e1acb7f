/*
 * Stand-in for SJXP's XMLParserException (com.thebuzzmedia.sjxp): thrown by XMLParser.parse when
 * the document cannot be read or is not well-formed XML.
 */
package com.thebuzzmedia.sjxp;

public class XMLParserException extends RuntimeException {
	public XMLParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
