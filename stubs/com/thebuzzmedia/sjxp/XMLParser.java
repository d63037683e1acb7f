/*
 * Stand-in for SJXP's XMLParser (com.thebuzzmedia.sjxp), written over XmlPullParser: it walks the
 * document once, keeps the path of the current element ("/a/[ns]b/c") and hands every rule whose
 * location path matches its tags, attributes or text.
 */
package com.thebuzzmedia.sjxp;

import com.thebuzzmedia.sjxp.rule.IRule;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class XMLParser<T> {
	private final IRule<T>[] rules;
	private volatile boolean continueParsing;

	@SafeVarargs
	public XMLParser(IRule<T>... rules) {
		this.rules = rules;
	}

	/**
	 * Ends a running parse after the current event.
	 */
	public void stop() {
		continueParsing = false;
	}

	public void parse(InputStream source, T userObject) throws XMLParserException {
		continueParsing = true;
		List<String> paths = new ArrayList<>();
		List<StringBuilder> texts = new ArrayList<>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(source, null);
			int event = xpp.getEventType();
			while (continueParsing && event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String parent = paths.isEmpty() ? "" : paths.get(paths.size() - 1);
					String path = parent + "/" + qualified(xpp.getNamespace(), xpp.getName());
					paths.add(path);
					texts.add(new StringBuilder());
					for (IRule<T> rule : rules) {
						if (!path.equals(rule.getLocationPath())) {
							continue;
						}
						if (rule.getType() == IRule.Type.TAG) {
							rule.handleTag(this, true, userObject);
						} else if (rule.getType() == IRule.Type.ATTRIBUTE) {
							String[] names = rule.getAttributeNames();
							for (int i = 0; i < names.length; i++) {
								String value = attribute(xpp, names[i]);
								if (value != null) {
									rule.handleParsedAttribute(this, i, value, userObject);
								}
							}
						}
					}
				} else if (event == XmlPullParser.TEXT) {
					// The text counts for the element it is in and for each element around it.
					for (StringBuilder text : texts) {
						text.append(xpp.getText());
					}
				} else if (event == XmlPullParser.END_TAG) {
					String path = paths.remove(paths.size() - 1);
					String text = texts.remove(texts.size() - 1).toString();
					for (IRule<T> rule : rules) {
						if (!path.equals(rule.getLocationPath())) {
							continue;
						}
						if (rule.getType() == IRule.Type.CHARACTER) {
							// Character rules get one call, at the end tag, with all the text
							// inside the element, its children's text included; SJXP itself hands
							// on each text event as it comes, so an element's own text can arrive
							// over several calls.
							rule.handleParsedCharacters(this, text, userObject);
						} else if (rule.getType() == IRule.Type.TAG) {
							rule.handleTag(this, false, userObject);
						}
					}
				}
				event = xpp.next();
			}
		} catch (XmlPullParserException e) {
			throw new XMLParserException("The document could not be parsed", e);
		} catch (IOException e) {
			throw new XMLParserException("The document could not be read", e);
		}
	}

	private static String qualified(String namespace, String name) {
		return (namespace == null || namespace.isEmpty()) ? name : "[" + namespace + "]" + name;
	}

	/**
	 * The value of an attribute given as "name" or "[namespace]name", or null when it is absent.
	 */
	private static String attribute(XmlPullParser xpp, String name) {
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			if (name.equals(qualified(xpp.getAttributeNamespace(i), xpp.getAttributeName(i)))) {
				return xpp.getAttributeValue(i);
			}
		}
		return null;
	}
}
