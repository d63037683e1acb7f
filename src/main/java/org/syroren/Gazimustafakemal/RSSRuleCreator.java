/*
 * Builds the lists of SJXP rules that turn RSS 2.0, RSS 1.0 (RDF) and Atom XML into calls on an
 * RssContentDAO. Element paths name namespaced elements as [namespace URI]localName. Every feed
 * kind adds a tag rule on its entry element that opens and closes the DAO's entry. Character and
 * attribute rules then save each field's text under a DAO tag.
 */
package org.syroren.Gazimustafakemal;

import com.thebuzzmedia.sjxp.XMLParser;
import com.thebuzzmedia.sjxp.rule.DefaultRule;
import com.thebuzzmedia.sjxp.rule.IRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the parser rules that feed RssContentDAO: each entry element starts and ends an entry,
 * and its fields are saved under the DAO's tag names.
 */
public class RSSRuleCreator {
	/**
	 * Namespace URIs in the bracket form SJXP paths use; XML_BASE is the xml:base attribute.
	 */
	private static final String RDF = "[http://www.w3.org/1999/02/22-rdf-syntax-ns#]";
	private static final String RSS1 = "[http://purl.org/rss/1.0/]";
	private static final String ATOM = "[http://www.w3.org/2005/Atom]";
	private static final String DC = "[http://purl.org/dc/elements/1.1/]";
	private static final String CONTENT = "[http://purl.org/rss/1.0/modules/content/]";
	private static final String MEDIA = "[http://search.yahoo.com/mrss/]";
	private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

	/**
	 * Rules for the feed kinds asked for; several may be on when the kind could not be told.
	 */
	public IRule<RssContentDAO>[] getRSSRules(boolean isRDF, boolean isAtom, boolean isRSS, boolean mediaSupport) {
		List<IRule<RssContentDAO>> rules = new ArrayList<>();
		if (isRSS) {
			String item = "/rss/channel/item";
			addEntry(rules, item);
			addText(rules, item + "/title", "title");
			addText(rules, item + "/guid", "guid");
			addText(rules, item + "/link", "link");
			addText(rules, item + "/description", "description");
			addText(rules, item + "/" + CONTENT + "encoded", "encoded");
			addText(rules, item + "/pubDate", "pubdate");
			// Feeds may date items with pubDate or dc:date; both land in the same pubdate field.
			addText(rules, item + "/" + DC + "date", "pubdate");
			// The channel's xml:base is kept apart from each item's, under FEED_XMLBASE.
			addAttribute(rules, "/rss/channel", XML_BASE, RssContentDAO.FEED_XMLBASE);
			// Media rules add thumbnails and media links, the enclosure's url as media_link, and
			// the channel image.
			if (mediaSupport) {
				addMedia(rules, item);
				addAttribute(rules, item + "/enclosure", "url", "media_link");
				addText(rules, "/rss/channel/image/url", "channel_image");
			}
		}
		if (isRDF) {
			// RSS 1.0 items sit directly under rdf:RDF, not inside the channel element.
			String item = "/" + RDF + "RDF/" + RSS1 + "item";
			addEntry(rules, item);
			addText(rules, item + "/" + RSS1 + "title", "title");
			addText(rules, item + "/" + RSS1 + "link", "link");
			addText(rules, item + "/" + RSS1 + "description", "description");
			addText(rules, item + "/" + CONTENT + "encoded", "encoded");
			addText(rules, item + "/" + DC + "date", "pubdate");
			if (mediaSupport) {
				addMedia(rules, item);
				addText(rules, "/" + RDF + "RDF/" + RSS1 + "image/" + RSS1 + "url", "channel_image");
			}
		}
		if (isAtom) {
			// Here Atom never takes the enclosure-as-media rule; only getFlickrRules turns it on.
			addAtom(rules, mediaSupport, false);
		}
		return toArray(rules);
	}

	/**
	 * Flickr's photo feeds are Atom; the photo is the entry's enclosure link.
	 */
	public IRule<RssContentDAO>[] getFlickrRules() {
		List<IRule<RssContentDAO>> rules = new ArrayList<>();
		addAtom(rules, true, true);
		return toArray(rules);
	}

	private void addAtom(List<IRule<RssContentDAO>> rules, boolean mediaSupport, final boolean flickr) {
		String feed = "/" + ATOM + "feed";
		String entry = feed + "/" + ATOM + "entry";
		addAttribute(rules, feed, XML_BASE, RssContentDAO.FEED_XMLBASE);
		addEntry(rules, entry);
		addText(rules, entry + "/" + ATOM + "title", "title");
		addText(rules, entry + "/" + ATOM + "id", "guid");
		addText(rules, entry + "/" + ATOM + "summary", "description");
		addText(rules, entry + "/" + ATOM + "content", "content");
		addText(rules, entry + "/" + ATOM + "published", "pubdate");
		addText(rules, entry + "/" + ATOM + "updated", "updated");
		// The entry's page is its link without rel or with rel="alternate"; an enclosure is its media.
		rules.add(new DefaultRule<RssContentDAO>(IRule.Type.ATTRIBUTE, entry + "/" + ATOM + "link", "rel", "href") {
			private String rel;

			@Override
			public void handleParsedAttribute(XMLParser<RssContentDAO> parser, int index, String value, RssContentDAO dao) {
				if (index == 0) {
					rel = value;
				} else {
					if (rel == null || rel.equals("alternate")) {
						dao.save("link", value);
					} else if (rel.equals("enclosure") && flickr) {
						dao.save("media_link", value);
					}
					rel = null;
				}
			}
		});
		if (mediaSupport) {
			addMedia(rules, entry);
		}
	}

	/**
	 * Thumbnails and content urls are read both directly under the entry and inside a media:group.
	 */
	private void addMedia(List<IRule<RssContentDAO>> rules, String entry) {
		addAttribute(rules, entry + "/" + MEDIA + "thumbnail", "url", "thumb");
		addAttribute(rules, entry + "/" + MEDIA + "content", "url", "media_link");
		addAttribute(rules, entry + "/" + MEDIA + "group/" + MEDIA + "thumbnail", "url", "thumb");
		addAttribute(rules, entry + "/" + MEDIA + "group/" + MEDIA + "content", "url", "media_link");
	}

	/**
	 * The entry element starts and ends an entry; an xml:base on it applies to its links.
	 */
	private void addEntry(List<IRule<RssContentDAO>> rules, String path) {
		rules.add(new DefaultRule<RssContentDAO>(IRule.Type.TAG, path) {
			@Override
			public void handleTag(XMLParser<RssContentDAO> parser, boolean isStartTag, RssContentDAO dao) {
				if (isStartTag) {
					dao.onStartEntry();
				} else {
					dao.onEndEntry();
				}
			}
		});
		addAttribute(rules, path, XML_BASE, RssContentDAO.XMLBASE);
	}

	/**
	 * tag must be one of RssContentDAO's own tag strings, since save compares them by identity.
	 */
	private void addText(List<IRule<RssContentDAO>> rules, String path, final String tag) {
		// Text is trimmed before saving, so surrounding whitespace and newlines in the XML never
		// reach the DAO.
		rules.add(new DefaultRule<RssContentDAO>(IRule.Type.CHARACTER, path) {
			@Override
			public void handleParsedCharacters(XMLParser<RssContentDAO> parser, String text, RssContentDAO dao) {
				dao.save(tag, text.trim());
			}
		});
	}

	private void addAttribute(List<IRule<RssContentDAO>> rules, String path, String attribute, final String tag) {
		rules.add(new DefaultRule<RssContentDAO>(IRule.Type.ATTRIBUTE, path, attribute) {
			@Override
			public void handleParsedAttribute(XMLParser<RssContentDAO> parser, int index, String value, RssContentDAO dao) {
				// The attribute's value is saved unchanged, without trimming.
				dao.save(tag, value);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static IRule<RssContentDAO>[] toArray(List<IRule<RssContentDAO>> rules) {
		return rules.toArray(new IRule[rules.size()]);
	}
}
