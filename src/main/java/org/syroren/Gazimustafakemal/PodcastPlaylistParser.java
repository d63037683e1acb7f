/*
 * Turns an RSS podcast feed held in memory into a list of audio items plus channel-level playlist
 * info, using a namespace-aware XML pull parser. parsePlaylist walks the top-level events and
 * tracks whether it is inside rss and channel. At each item start tag it hands the same parser to
 * parseItem, which reads events up to the item's end tag and returns the collected fields. The
 * volatile cancelled flag, set by cancel, stops both loops at their next check. The strip flag,
 * set through the constructor or the setter, decides whether item descriptions are converted from
 * HTML to plain text.
 */
package org.syroren.Gazimustafakemal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PodcastPlaylistParser implements PlaylistParser {
    /**
     * Mutable holder for one item's fields. Every string starts empty rather than null, so the
     * later length checks and "".equals tests need no null guards.
     */
    private class Item {
        String title, description, author, pubDate, url, type;
        int duration;

        Item() {
            this.title = "";
            this.description = "";
            this.author = "";
            this.pubDate = "";
            this.url = "";
            this.type = "";
            this.duration = 0;
        }
    }

    /**
     * Named values to pass to the constructor or setter, so call sites read better than a bare
     * true or false.
     */
    public static final boolean STRIP_HTML_FROM_DESCRIPTION_TEXT = true;
    public static final boolean LEAVE_HTML_IN_DESCRIPTION_TEXT = false;
    private static final String TAG = "PodcastPlaylistParser";
    /**
     * Read-only list returned by getSupportedMimeTypes; it is shared by all instances.
     */
    static final List<String> knownMimeTypes;

    static {
        List<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("application/rss+xml");
        mimeTypes.add("application/atom+xml");
        mimeTypes.add("application/xml");
        mimeTypes.add("text/xml");
        // Wrapping means a caller calling add or remove on the returned list gets
        // UnsupportedOperationException instead of changing the shared static.
        knownMimeTypes = Collections.unmodifiableList(mimeTypes);
    }

    /**
     * Volatile so a write made by cancel on one thread is seen by the parsing loops running on
     * another.
     */
    private volatile boolean cancelled;
    private boolean stripHtmlFromDescriptionText;

    public PodcastPlaylistParser(boolean strip) {
        stripHtmlFromDescriptionText = strip;
    }

    /**
     * Must be called just after the parser reports an item start tag. It consumes events until an
     * end tag named item, compared case-insensitively, so end tags of child elements do not stop
     * it. If cancelled first, it returns whatever was filled so far.
     */
    private Item parseItem(XmlPullParser parser, String playlistUrl) throws IOException, XmlPullParserException {
        Item item = new Item();
        while (!cancelled) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                String prefix = parser.getPrefix();
                if (prefix == null)
                    prefix = "";
                // Unprefixed elements are plain RSS and itunes-prefixed ones are handled below;
                // elements with any other prefix are ignored.
                if (prefix.length() == 0) {
                    if ("enclosure".equalsIgnoreCase(tagName)) {
                        String url = XMLUtils.getAttributeValueIgnoreCase(parser, "url");
                        // An empty url attribute leaves item.url empty, and such items skip the
                        // type filter in parsePlaylist.
                        if (url.length() > 0) {
                            if (NetUtils.isValidUrl(url)) {
                                item.url = url;
                            } else {
                                // A relative enclosure is resolved against the playlist URL. The
                                // resolved form is kept only when it is non-empty and testExists
                                // accepts it; otherwise the raw attribute value is stored.
                                String absoluteUrl = NetUtils.getAbsolutePath(url, playlistUrl);
                                if (absoluteUrl.length() > 0 && NetUtils.testExists(absoluteUrl))
                                    item.url = absoluteUrl;
                                else
                                    item.url = url;
                            }
                        }

                        String type = XMLUtils.getAttributeValueIgnoreCase(parser, "type");
                        if (type.length() > 0)
                            item.type = type;
                    } else if ("title".equalsIgnoreCase(tagName)) {
                        // A later title element replaces an earlier one, so the last title in the
                        // item wins.
                        item.title = XMLUtils.safeNextText(parser);
                    } else if ("description".equalsIgnoreCase(tagName)) {
                        // Only the first plain description is kept, but itunes:summary below
                        // overwrites unconditionally, so a summary wins whichever order the two
                        // appear in.
                        if (item.description.length() == 0) {
                            if (stripHtmlFromDescriptionText)
                                item.description = HtmlUtils.getPlainTextFromHtml(XMLUtils.safeNextText(parser));
                            else
                                item.description = XMLUtils.safeNextText(parser);
                        }
                    } else if ("author".equalsIgnoreCase(tagName)) {
                        // The first plain author is kept; itunes:author further down always
                        // overwrites it.
                        if (item.author.length() == 0)
                            item.author = XMLUtils.safeNextText(parser);
                    } else if ("pubDate".equalsIgnoreCase(tagName)) {
                        item.pubDate = DateHelper.getConvertedDate(XMLUtils.safeNextText(parser));
                    }
                } else if ("itunes".equalsIgnoreCase(prefix)) {
                    if ("itunes".equalsIgnoreCase(prefix) && "summary".equalsIgnoreCase(tagName)) {
                        if (stripHtmlFromDescriptionText)
                            item.description = HtmlUtils.getPlainTextFromHtml(XMLUtils.safeNextText(parser));
                        else
                            item.description = XMLUtils.safeNextText(parser);
                    } else if ("author".equalsIgnoreCase(tagName)) {
                        item.author = XMLUtils.safeNextText(parser);
                    } else if ("duration".equalsIgnoreCase(tagName)) {
                        String timeString = XMLUtils.safeNextText(parser);
                        if (timeString != null && timeString.length() > 0) {
                            // Accepts "h:m:s", "m:s" or plain seconds
                            String[] parts = timeString.split(":");
                            // Examples: "1:02:03" gives 3600 + 120 + 3 = 3723, "45:10" gives 2700
                            // + 10 = 2710, and "90" gives 90. With four or more parts only the
                            // first three are read, so "1:2:3:4" also gives 3723.
                            int val, pos = 0;
                            // item.duration is assigned only after every part parses. A value like
                            // "1:xx" therefore throws before the assignment and leaves duration at
                            // its earlier value, 0 by default.
                            try {
                                if (parts.length >= 3) {
                                    val = Integer.parseInt(parts[pos++]) * 60 * 60;
                                    val += Integer.parseInt(parts[pos++]) * 60;
                                    val += Integer.parseInt(parts[pos++]);
                                    item.duration = val;
                                } else if (parts.length == 2) {
                                    val = Integer.parseInt(parts[pos++]) * 60;
                                    val += Integer.parseInt(parts[pos++]);
                                    item.duration = val;
                                } else {
                                    item.duration = Integer.parseInt(parts[pos++]);
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String tagName = parser.getName();
                if ("item".equalsIgnoreCase(tagName))
                    break;
            }
        }

        return item;
    }

    @Override
    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public List<String> getSupportedMimeTypes() {
        return knownMimeTypes;
    }

    @Override
    public boolean isXml() {
        return true;
    }

    /**
     * Always returns a Result whose items list is non-null: an empty list on failure or rejection,
     * otherwise the accepted items. info is assigned only when the loop finishes without an
     * exception, including after an early break or cancellation.
     */
    @Override
    public Result parsePlaylist(ByteArrayInputStream inputStream, String playlistUrl, String title, String description,
                                AudioItem.TrackType trackType, String encodingName) {
        Result result = new Result();
        // Fallback so result.items is never null, even if an exception fires before the
        // start-document event.
        result.items = Collections.emptyList();
        PlaylistInfo.Builder infoBuilder = new PlaylistInfo.Builder();
        boolean insideRssElement = false;
        boolean insideChannelElement = false;
        boolean sawRssElement = false;
        try {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // Namespace awareness makes getPrefix return "itunes" and getName return the local
                // name, which the prefix checks below depend on.
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();

                // An unknown encodingName makes InputStreamReader throw
                // UnsupportedEncodingException, an IOException, which the outer catch turns into
                // an empty item list.
                EntityFixingReader entityReader = new EntityFixingReader(
                        new InputStreamReader(inputStream, encodingName));
                try {
                    parser.setInput(entityReader);

                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT && !this.cancelled) {
                        if (eventType == XmlPullParser.START_DOCUMENT) {
                            // Right after setInput the current event is START_DOCUMENT, so this
                            // mutable list is in place before any item is added.
                            result.items = new ArrayList<>();
                        } else if (eventType == XmlPullParser.START_TAG) {
                            String tagName = parser.getName();
                            String prefix = parser.getPrefix();
                            if (prefix == null)
                                prefix = "";
                            if ("rss".equalsIgnoreCase(tagName)) {
                                if (sawRssElement || insideRssElement)
                                    throw new XmlPullParserException(
                                            "Unexpected XML: Can't have two RSS elements in the same document.");
                                insideRssElement = true;
                                sawRssElement = true;
                            } else if (!sawRssElement) {
                                result.items = Collections.emptyList();
                                break;
                            } else if ("channel".equalsIgnoreCase(tagName)) {
                                // A channel outside rss does not count, so items under it are
                                // refused.
                                if (insideRssElement)
                                    insideChannelElement = true;
                            } else if ("item".equalsIgnoreCase(tagName)) {
                                // We need to be inside a <rss></rss> and <channel></channel> to process RSS items...
                                if (!insideRssElement || !insideChannelElement) {
                                    // We've found an RSS item that's not inside an <rss></rss> and <channel></channel>
                                    break;
                                }

                                // parseItem has already consumed the item's end tag, so the next
                                // call to next continues after the item.
                                Item item = parseItem(parser, playlistUrl);
                                // Skip enclosures with a known non-audio type
                                boolean okType = true;
                                // The type filter applies only when both url and type are
                                // non-empty. For example "video/mp4" is dropped, "audio/mpeg" is
                                // kept, and an item with no type or no url is kept.
                                if ((item != null) && !"".equals(item.url) && (item.type != null)
                                        && (item.type.length() > 0))
                                    okType = (item.type.toLowerCase().contains("audio"));

                                if (okType) {
                                    // Empty fields fall back to the title and description the
                                    // caller passed in.
                                    if ("".equals(item.title))
                                        item.title = title;
                                    if ("".equals(item.description))
                                        item.description = description;
                                    AudioItem audioItem = new AudioItem(item.url, item.title, item.description, trackType,
                                            item.author, "", item.pubDate, item.duration);
                                    result.items.add(audioItem);
                                }
                            } else if (insideRssElement && insideChannelElement) {
                                // We need to be inside a <rss></rss> and <channel></channel>

                                if (prefix.length() == 0) {
                                    if ("title".equalsIgnoreCase(tagName)) {
                                        infoBuilder.setTitle(XMLUtils.safeNextText(parser));
                                    } else if ("description".equalsIgnoreCase(tagName)) {
                                        infoBuilder.setDescription(XMLUtils.safeNextText(parser));
                                    } else if ("link".equalsIgnoreCase(tagName)) {
                                        infoBuilder.setLink(XMLUtils.safeNextText(parser));
                                    }
                                } else if ("itunes".equalsIgnoreCase(prefix)) {
                                    if ("subtitle".equalsIgnoreCase(tagName)) {
                                        infoBuilder.setSubtitle(XMLUtils.safeNextText(parser));
                                    } else if ("summary".equalsIgnoreCase(tagName)) {
                                        infoBuilder.setDescription(XMLUtils.safeNextText(parser));
                                    } else if ("author".equalsIgnoreCase(tagName)) {
                                        infoBuilder.setArtist(XMLUtils.safeNextText(parser));
                                    } else if ("image".equalsIgnoreCase(tagName)) {
                                        // The image href is resolved the same way as an enclosure
                                        // URL in parseItem.
                                        String url = XMLUtils.getAttributeValueIgnoreCase(parser, "href");
                                        if (url.length() > 0) {
                                            if (NetUtils.isValidUrl(url)) {
                                                infoBuilder.setImage(url);
                                            } else {
                                                String absoluteUrl = NetUtils.getAbsolutePath(url, playlistUrl);
                                                if (absoluteUrl.length() > 0 && NetUtils.testExists(absoluteUrl))
                                                    infoBuilder.setImage(absoluteUrl);
                                                else
                                                    infoBuilder.setImage(url);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (eventType == XmlPullParser.END_TAG) {
                            String tagName = parser.getName();
                            // Clearing these flags on close means any item after the channel or
                            // rss end is refused by the check above.
                            if ("channel".equalsIgnoreCase(tagName))
                                insideChannelElement = false;
                            else if ("rss".equalsIgnoreCase(tagName))
                                insideRssElement = false;
                        }
                        eventType = parser.next();
                    }

                    result.info = infoBuilder.build();
                } finally {
                    // The reader is closed even when parsing throws; the exception still reaches
                    // the catches below.
                    entityReader.close();
                }
            } catch (XmlPullParserException ex) {
                ex.printStackTrace();
                // On malformed XML, items parsed so far are kept only if the error happens while
                // still inside both rss and channel, so a feed truncated mid-channel keeps its
                // earlier items.
                if (!insideRssElement || !insideChannelElement)
                    result.items = Collections.emptyList();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Read or decoding errors drop all items.
            result.items = Collections.emptyList();
        }
        return result;
    }

    /**
     * Affects only item descriptions parsed after the call; channel description text is never
     * stripped.
     */
    public void setStripHtmlFromDescriptionText(boolean strip) {
        stripHtmlFromDescriptionText = strip;
    }
}
