/*
 * Stand-in for SJXP's DefaultRule (com.thebuzzmedia.sjxp.rule): holds the type, path and
 * attribute names; the handlers do nothing until a subclass overrides the one it needs.
 */
package com.thebuzzmedia.sjxp.rule;

import com.thebuzzmedia.sjxp.XMLParser;

public class DefaultRule<T> implements IRule<T> {
	private final Type type;
	private final String locationPath;
	private final String[] attributeNames;

	/**
	 * Unlike SJXP's DefaultRule, this stub checks no argument, so a null type, an empty path or an
	 * ATTRIBUTE rule without attribute names is kept as given.
	 */
	public DefaultRule(Type type, String locationPath, String... attributeNames) {
		this.type = type;
		this.locationPath = locationPath;
		this.attributeNames = attributeNames;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public String getLocationPath() {
		return locationPath;
	}

	@Override
	public String[] getAttributeNames() {
		return attributeNames;
	}

	@Override
	public void handleTag(XMLParser<T> parser, boolean isStartTag, T userObject) {
	}

	@Override
	public void handleParsedAttribute(XMLParser<T> parser, int index, String value, T userObject) {
	}

	@Override
	public void handleParsedCharacters(XMLParser<T> parser, String text, T userObject) {
	}
}
