/*
 * Turns an HTML snippet into its plain text by parsing it with jsoup and taking the text of the
 * whole parsed document.
 */
package org.syroren.Gazimustafakemal;

import org.jsoup.Jsoup;

/**
 * Text helpers for HTML snippets.
 */
public final class HtmlUtils {

	/**
	 * The text of an HTML snippet without its tags, entities decoded; "" for null.
	 */
	public static String getPlainTextFromHtml(String html) {
		return html != null ? Jsoup.parse(html).text() : "";
	}
}
