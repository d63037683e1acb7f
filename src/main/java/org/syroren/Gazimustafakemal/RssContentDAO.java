/*
 * Collects the fields of one feed entry through save calls keyed by tag name, then turns them into
 * a ContentValues row for the RSSFeed entries URI when onEndEntry runs. Callers go onStartEntry,
 * then save for each parsed value, then onEndEntry; the constructor already performs the first
 * onStartEntry. onEndEntry fills gaps before writing: encoded text for an empty description or
 * content, the updated date for a missing pubdate, and a thumbnail from several sources. Between
 * startBatch and endBatch, rows are queued and sent in one applyBatch call instead of one insert
 * each. The channel image, feed xml base and fetch date persist across entries.
 */
package org.syroren.Gazimustafakemal;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RssContentDAO {
    /**
     * Tag names that save recognises as the feed-level base and the entry-level base.
     */
    public static final String FEED_XMLBASE = "feed_xmlbase";
    public static final String XMLBASE = "xmlbase";
    private static final int mBufferSize = 4096;
    private static final String TAG = RssContentDAO.class.getSimpleName();
    private ContentResolver mContentResolver;
    private long mChannelID;
    private boolean mEntryStarted, mMediaSupport, mHasDate;

    private String mTitle, mLink, mDescription, mContent, mPubDate, mFetchedDate, mUpdated,
            mGuid, mMediaThumbnail, mMediaLink, mEncoded, mXmlBase, mChannelImage, mFeedXmlBase;
    private boolean mIsPinterestFeed = false;
    private ArrayList<ContentProviderOperation> operations;
    /**
     * Thread-local, so only the thread that called startBatch sees batching as active; other
     * threads get null and insert directly.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<>();

    RssContentDAO(ContentResolver contentResolver, long channelID, boolean mediaSupport, boolean isPinterest) {
        mMediaSupport = mediaSupport;
        mContentResolver = contentResolver;
        mChannelID = channelID;
        mIsPinterestFeed = isPinterest;

        mFetchedDate = "";
        // Must be set before onStartEntry, which copies the fetch date into mPubDate as the marker
        // for an entry without its own date.
        mFetchedDate = DateHelper.getCurrentFormattedDate();
        onStartEntry();

        // Set after onStartEntry because onStartEntry does not reset these two, which makes them
        // feed-level values shared by every entry.
        mFeedXmlBase = "";
        mChannelImage = "";
    }

    private boolean applyingBatch() {
        // get() is null on a thread that never called startBatch, so that case counts as false
        // rather than unboxing null.
        return ((mApplyingBatch != null) && (mApplyingBatch.get() != null) && (mApplyingBatch.get()));
    }

    /**
     * Only looks when no thumbnail is set yet; it then takes the src of the first img element, and
     * returns true only if this leaves a non-empty thumbnail. A thumbnail that was already set
     * yields false.
     */
    private boolean tryToFindThumbInContent(String content) {
        Document doc;
        boolean found = false;
        if ((mMediaThumbnail == null) || (mMediaThumbnail.equals(""))) {
            doc = Jsoup.parse(content);
            if (doc == null) {
                doc = Jsoup.parseBodyFragment(content);
            }
            if (doc != null) {
                Element img = doc.select("img").first();
                if (img != null)
                    mMediaThumbnail = img.attr("src");
            }
            found = ((mMediaThumbnail != null) && (!mMediaThumbnail.equals("")));
        }
        return found;
    }

    public String correctXmlBase(String xmlBase) {
        int dotPosition;
        int slashPosition;

        slashPosition = xmlBase.lastIndexOf("/");
        // A slash of the scheme's "//" ends no path: "http://example.com" stays as it is.
        if (slashPosition != -1 && !xmlBase.startsWith("//", slashPosition - 1)) {
            dotPosition = xmlBase.indexOf(".", slashPosition);
            if (dotPosition != -1) {
                xmlBase = xmlBase.substring(0, slashPosition);
            }
        }

        if (xmlBase.endsWith("/")) {
            return xmlBase.substring(0, xmlBase.length() - 1);
        }
        return xmlBase;
    }

    /**
     * Sends every queued insert in one call. Errors are printed and swallowed, and the queue is
     * cleared either way, so a failed batch drops its rows. The flag is reset so later onEndEntry
     * calls insert directly until startBatch runs again.
     */
    public void endBatch() {
        try {
            mContentResolver.applyBatch("org.syroren.Gazimustafakemal.provider.RSSFeed", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        operations.clear();
        operations = null;
        mApplyingBatch.set(false);
    }

    /**
     * Prefers a non-empty description over content, reduces the HTML to its body text and keeps at
     * most 300 characters. For example, "<p>Hello <b>world</b></p>" becomes "Hello world".
     */
    public String getSummary(String description, String content) {
        String text;
        int MAX_LEN = 300;
        Document doc;

        text = content;
        if ((description != null) && (!description.equals(""))) {
            text = description;
        }

        doc = Jsoup.parse(text);
        if (doc == null) {
            doc = Jsoup.parseBodyFragment(text);
        }
        if (doc != null) {
            text = doc.body().text();
        }
        if (text.length() > MAX_LEN) {
            text = text.substring(0, MAX_LEN);
        }

        return text;
    }

    public String getThumbnail() {
        return mMediaThumbnail;
    }

    /**
     * Fills missing fields, builds the row and either queues it or inserts it. It does nothing
     * unless onStartEntry has set mEntryStarted.
     */
    public void onEndEntry() {
        ContentValues values;

        if (mEntryStarted) {
            values = new ContentValues();

            // content:encoded text fills description and content only where they are empty.
            if (((mDescription == null) || (mDescription.equals(""))) && ((mEncoded != null) && (!mEncoded.equals(""))))
                mDescription = mEncoded;
            if (((mContent == null) || (mContent.equals(""))) && ((mEncoded != null) && (!mEncoded.equals(""))))
                mContent = mEncoded;

            // mPubDate still equals the fetch date only if no pubdate was saved. In that case a
            // saved updated date is used instead, and with neither date has_date is false while
            // pubdate keeps the fetch date.
            if (mPubDate.equals(mFetchedDate)) {
                if ((mUpdated == null) || (mUpdated.equals("")))
                    mHasDate = false;
                else {
                    mPubDate = mUpdated;
                    mHasDate = true;
                }
            } else
                mHasDate = true;

            // Thumbnail fallbacks are tried in order: saved thumb, media link, first img in
            // description, then content, then encoded, then the channel image. The && chain stops
            // at the first success.
            if (mMediaSupport) {
                if ((mMediaThumbnail == null) || (mMediaThumbnail.equals("")))
                    mMediaThumbnail = mMediaLink;

                if ((mMediaThumbnail == null) || (mMediaThumbnail.equals(""))) {
                    if ((!tryToFindThumbInContent(mDescription)) &&
                            (!tryToFindThumbInContent(mContent)) &&
                            (!tryToFindThumbInContent(mEncoded))) {
                        mMediaThumbnail = mChannelImage;
                    }
                }
            }

            // for Pinterest feeds, use the larger version of the image
            // (/192x/ replaced by /736x/) as the media link
            if (mIsPinterestFeed) {
                // For example, a thumbnail ".../192x/a.jpg" yields the media link
                // ".../736x/a.jpg", and a non-empty title gets "..." appended.
                if (mMediaThumbnail.contains("/192x/")) {
                    String largeImageUrl = mMediaThumbnail.replace("/192x/", "/736x/");

                    if ((largeImageUrl != null) && (!largeImageUrl.equals(""))) {
                        mMediaLink = largeImageUrl;
                        if ((mTitle != null) && (! mTitle.equals(""))) {
                            mTitle = mTitle + "...";
                        }
                    }
                }
            }

            values.put("title", mTitle);
            values.put("guid", mGuid);
            values.put("link", mLink);
            values.put("media_link", mMediaLink);
            values.put("description", mDescription);
            values.put("content", mContent);
            values.put("channel_id", mChannelID);
            values.put("pubdate", mPubDate);
            values.put("updated", mUpdated);
            values.put("thumb", mMediaThumbnail);
            // The summary is derived from the final description and content, after the encoded
            // fallback.
            values.put("summary", getSummary(mDescription, mContent));
            values.put("has_date", mHasDate);
            // last_update records when this fetch ran, not a date taken from the feed.
            values.put("last_update", mFetchedDate);

            if (applyingBatch()) {
                operations.add(ContentProviderOperation.newInsert(RSSFeed.Entries.CONTENT_URI)
                        .withValues(values)
                        .build());
            } else {
                mContentResolver.insert(RSSFeed.Entries.CONTENT_URI, values);
            }

        }
    }

    /**
     * Resets only the per-entry fields. mPubDate takes the fetch date so that onEndEntry can tell
     * whether a real date arrived.
     */
    public void onStartEntry() {
        mEntryStarted = true;
        mTitle = "";
        mGuid = "";
        mLink = "";
        mMediaLink = "";
        mMediaThumbnail = "";
        mDescription = "";
        mContent = "";
        mPubDate = mFetchedDate;
        mUpdated = "";
        mEncoded = "";
        mXmlBase = "";
        mHasDate = false;
    }

    /**
     * Routes a parsed value to a field by tag name. Tags it does not recognise are ignored.
     */
    public void save(String tag, String value) {
        if (tag == "title") {
            mTitle = value;
        } else if (tag == "guid") {
            mGuid = value;
        } else if (tag == "link") {
            if (value.startsWith("/"))
                value = value.substring(1);

            if (value != null) {
                if ((!mXmlBase.equals("")) && (value.indexOf("http://") == -1) && (value.indexOf("https://") == -1))
                    mLink = mXmlBase + "/" + value;
                else
                    mLink = value;
            }

            // remove \0 characters
            mLink = mLink.replaceAll("\0", "");
            // strip surrounding whitespace such as trailing newlines
            mLink = mLink.trim();
        } else if (tag == "media_link") {
            // Same relative-URL joining as for link, except the result is not trimmed.
            if (value.startsWith("/"))
                value = value.substring(1);

            if (value != null) {
                if ((!mXmlBase.equals("")) && (value.indexOf("http://") == -1) && (value.indexOf("https://") == -1))
                    mMediaLink = mXmlBase + "/" + value;
                else
                    mMediaLink = value;
            }

            // remove \0 characters
            mMediaLink = mMediaLink.replaceAll("\0", "");
        } else if (tag == "description") {
            // Repeated description or content values are joined with one space, so "a" then "b"
            // gives "a b".
            if (!mDescription.equals(""))
                mDescription += " ";
            mDescription += value;
        } else if (tag == "content") {
            if (!mContent.equals(""))
                mContent += " ";
            mContent += value;
        } else if (tag == "pubdate") {
            // The flag set here is recomputed in onEndEntry from the dates.
            mHasDate = true;
            mPubDate = DateHelper.getConvertedDate(value);
        } else if (tag == "updated") {
            mHasDate = true;
            mUpdated = DateHelper.getConvertedDate(value);
        } else if (tag == "thumb") {
            mMediaThumbnail = value;
        } else if (tag == "encoded") {
            mEncoded = value;
        } else if (tag == XMLBASE) {
            if (value.startsWith("/")) {
                value = value.substring(1);
            }
            if (value.endsWith("/")) {
                value = value.substring(0, value.length() - 1);
            }

            if (mXmlBase.equals("")) {
                if (!mFeedXmlBase.equals(""))
                    mXmlBase = mFeedXmlBase + "/" + value;
                else
                    mXmlBase = value;
            } else
                mXmlBase += "/" + value;
        } else if (tag == FEED_XMLBASE) {
            // Normalised once per feed so that entry bases can be appended with a single slash.
            mFeedXmlBase = correctXmlBase(value);
        } else if (tag == "channel_image") {
            mChannelImage = value;
        }

    }

    /**
     * Starts a fresh queue and turns batching on for this thread. endBatch must follow to write
     * the queued rows.
     */
    public void startBatch() {
        operations = new ArrayList<ContentProviderOperation>();
        mApplyingBatch.set(true);
    }
}
