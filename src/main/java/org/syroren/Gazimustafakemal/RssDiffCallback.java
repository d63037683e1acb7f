/*
 * Lets DiffUtil work out how a list of feed entries changed between two snapshots. Each row is
 * reduced to a Data value holding id, title, summary, pubdate, thumb and media_link, either read
 * from two cursors or taken from two ready-made lists. Two positions hold the same item when their
 * ids match, and the same contents when all six fields are equal, so a change to any shown field
 * redraws that row.
 */
package org.syroren.Gazimustafakemal;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;

import java.util.ArrayList;
import java.util.List;

public class RssDiffCallback extends DiffUtil.Callback {
    private final List<Data> oldList;
    private final List<Data> newList;
    /**
     * Both cursors are copied into lists up front and are left past their last row. The id columns
     * are supplied by the caller; the other columns are looked up per cursor because the two may
     * differ.
     */
    public RssDiffCallback(Cursor old, Cursor aNew, int oldIdColumn, int newIdColumn){
        // The lists are sized to the row counts so that filling them does not grow the backing
        // arrays.
        oldList = new ArrayList<Data>(old.getCount());
        newList = new ArrayList<Data>(aNew.getCount());

        int titleColumn = old.getColumnIndexOrThrow("title");
        int summaryColumn = old.getColumnIndexOrThrow("summary");
        int pubDateColumn = old.getColumnIndexOrThrow("pubdate");
        int thumbUrlColumn = old.getColumnIndexOrThrow("thumb");
        int mediaUrlColumn = old.getColumnIndexOrThrow("media_link");

        // Reads from the first row onward whatever the cursor's current position is. An empty
        // cursor starts after its last row and adds nothing.
        old.moveToFirst();
        while (!old.isAfterLast()) {
            Data data = new Data(old.getLong(oldIdColumn), old.getString(titleColumn), old.getString(summaryColumn), old.getString(pubDateColumn), old.getString(thumbUrlColumn), old.getString(mediaUrlColumn));
            oldList.add(data);
            old.moveToNext();
        }

        titleColumn = aNew.getColumnIndexOrThrow("title");
        summaryColumn = aNew.getColumnIndexOrThrow("summary");
        pubDateColumn = aNew.getColumnIndexOrThrow("pubdate");
        thumbUrlColumn = aNew.getColumnIndexOrThrow("thumb");
        mediaUrlColumn = aNew.getColumnIndexOrThrow("media_link");

        aNew.moveToFirst();
        while(!aNew.isAfterLast()){
            Data data = new Data(aNew.getLong(newIdColumn),aNew.getString(titleColumn), aNew.getString(summaryColumn), aNew.getString(pubDateColumn), aNew.getString(thumbUrlColumn), aNew.getString(mediaUrlColumn));
            newList.add(data);
            aNew.moveToNext();
        }

    }

    /**
     * Uses the given lists as they are, without copying them.
     */
    public RssDiffCallback(List<Data> old, List<Data> aNew){
        this.oldList = old;
        this.newList = aNew;
    }
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil only asks this for pairs already matched by areItemsTheSame, so this compares
        // all six fields, id included.
        return newList.get(newItemPosition).equals(oldList.get(oldItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the row id alone, so an edited entry with the same id counts as one item
        // that changed rather than a removal plus an insertion.
        return newList.get(newItemPosition).id == oldList.get(oldItemPosition).id;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Returns the DiffUtil.Callback default, which gives no payload, so a changed row is
        // rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

    @Override
    public int getNewListSize() {
        // A null list, possible only through the list constructor, counts as empty.
        return newList != null ? newList.size() : 0;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    /**
     * Immutable snapshot of the row columns the list shows; equality covers every field.
     */
    public static class Data{
        public final long id;
        public final String title;
        public final String summary;
        public final String pubDateString;
        public final String thumbUrl;
        public final String mediaUrl;
        /**
         * Caches the hash. Zero means not yet computed, so a hash that really is zero is simply
         * recomputed on each call.
         */
        private volatile int hashCode;

        public Data(long id, String title, String summary, String pubDateString, String thumbUrl, String mediaUrl) {
            this.id = id;
            this.title = title;
            this.summary = summary;
            this.pubDateString = pubDateString;
            this.thumbUrl = thumbUrl;
            this.mediaUrl = mediaUrl;
        }

        @Override public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Data)) return false;
            Data other = (Data) o;
            return  EqualityUtils.areEqual(id, other.id) &&
                    EqualityUtils.areEqual(title, other.title) &&
                    EqualityUtils.areEqual(summary, other.summary) &&
                    EqualityUtils.areEqual(pubDateString, other.pubDateString) &&
                    EqualityUtils.areEqual(thumbUrl, other.thumbUrl) &&
                    EqualityUtils.areEqual(mediaUrl, other.mediaUrl);
        }
        @Override public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                // Starts from seed 23 and folds in the same six fields that equals compares,
                // keeping equal values on equal hashes.
                result = 23;
                result = HashCodeUtils.hash(result,id);
                result = HashCodeUtils.hash(result,title);
                result = HashCodeUtils.hash(result,summary);
                result = HashCodeUtils.hash(result,pubDateString);
                result = HashCodeUtils.hash(result,thumbUrl);
                result = HashCodeUtils.hash(result,mediaUrl);
                hashCode = result;
            }
            return result;
        }
    }
}
