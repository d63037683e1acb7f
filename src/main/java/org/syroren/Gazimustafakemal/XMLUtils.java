/*
 * Helpers for XmlPullParser: a case-insensitive attribute lookup and a text read that leaves the
 * parser on the element's closing tag.
 */
package org.syroren.Gazimustafakemal;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XMLUtils {
	private static final String TAG = "XMLUtils";

	// Case-insensitive attribute lookup; returns "" for a null or empty name or a missing attribute.
	public static String getAttributeValueIgnoreCase(XmlPullParser xpp, String name) {
		String value = "";
		int i, count;
		if ((name == null) || "".equals(name))
			return value;
		count = xpp.getAttributeCount();
		for (i=0; i<count; i++) {
			if (name.equalsIgnoreCase(xpp.getAttributeName(i))) {
				return xpp.getAttributeValue(i);
			}
		}
		return value;
	}

    /**
     * Returns the element's text, then moves on to the next tag if the parser is not yet on an
     * END_TAG, so the caller's next step starts after the element.
     */
    public static String safeNextText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = parser.nextText();
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return result;
    }
}
