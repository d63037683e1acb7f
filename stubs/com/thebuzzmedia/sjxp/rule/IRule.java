/*
 * Stand-in for SJXP's IRule (com.thebuzzmedia.sjxp.rule): a rule fires for the elements at its
 * location path, e.g. "/rss/channel/item/title" or "/[http://www.w3.org/2005/Atom]feed/[...]entry"
 * for elements in a namespace.
 */
package com.thebuzzmedia.sjxp.rule;

import com.thebuzzmedia.sjxp.XMLParser;

public interface IRule<T> {
	enum Type {
		TAG, ATTRIBUTE, CHARACTER
	}

	Type getType();

	String getLocationPath();

	/**
	 * The attributes an ATTRIBUTE rule reads, as "name" or "[namespace]name".
	 */
	String[] getAttributeNames();

	void handleTag(XMLParser<T> parser, boolean isStartTag, T userObject);

	/**
	 * Called for each listed attribute that the element has, index being its place in the list.
	 */
	void handleParsedAttribute(XMLParser<T> parser, int index, String value, T userObject);

	/**
	 * Called once per element, at its end tag, with all the text inside it.
	 */
	void handleParsedCharacters(XMLParser<T> parser, String text, T userObject);
}
