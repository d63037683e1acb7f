package org.syroren.Gazimustafakemal;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares two snapshots of entry rows: rows are the same item when their ids match, and the same
 * contents when all fields match.
 */
public class RssDiffCallback extends DiffUtil.Callback {
    private final List<Data> oldList;
    private final List<Data> newList;
    /**
     * Both cursors are copied into lists up front and are left past their last row. idRow and
     * idNew are column indexes supplied by the caller; the other columns are looked up per cursor
     * because the two may differ.
     */
    public RssDiffCallback(Cursor old, Cursor aNew, int idRow, int idNew){
        oldList = new ArrayList<Data>(old.getCount());
        newList = new ArrayList<Data>(aNew.getCount());

        int titleRow = old.getColumnIndexOrThrow("title");
        int summaryRow = old.getColumnIndexOrThrow("summary");
        int pubDateRow = old.getColumnIndexOrThrow("pubdate");
        int thumbUrlRow = old.getColumnIndexOrThrow("thumb");
        int mediaUrlRow = old.getColumnIndexOrThrow("media_link");

        old.moveToFirst();
        while (!old.isAfterLast()) {
            Data data = new Data(old.getLong(idRow), old.getString(titleRow), old.getString(summaryRow), old.getString(pubDateRow), old.getString(thumbUrlRow), old.getString(mediaUrlRow));
            oldList.add(data);
            old.moveToNext();
        }

        titleRow = aNew.getColumnIndexOrThrow("title");
        summaryRow = aNew.getColumnIndexOrThrow("summary");
        pubDateRow = aNew.getColumnIndexOrThrow("pubdate");
        thumbUrlRow = aNew.getColumnIndexOrThrow("thumb");
        mediaUrlRow = aNew.getColumnIndexOrThrow("media_link");

        aNew.moveToFirst();
        while(!aNew.isAfterLast()){
            Data data = new Data(aNew.getLong(idNew),aNew.getString(titleRow), aNew.getString(summaryRow), aNew.getString(pubDateRow), aNew.getString(thumbUrlRow), aNew.getString(mediaUrlRow));
            newList.add(data);
            aNew.moveToNext();
        }

    }

    public RssDiffCallback(List<Data> old, List<Data> aNew){
        this.oldList = old;
        this.newList = aNew;
    }
    /**
     * Data.equals also compares id, so rows with different ids never count as the same contents.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return newList.get(newItemPosition).equals(oldList.get(oldItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return newList.get(newItemPosition).id == oldList.get(oldItemPosition).id;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

    /**
     * The list constructor accepts null lists, which count as size 0.
     */
    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    public static class Data{
        public final long id;
        public final String title;
        public final String summary;
        public final String pubDateString;
        public final String thumbUrl;
        public final String mediaUrl;
        /**
         * Zero means "not computed yet", so a hash that really is 0 is recomputed on every call.
         * Since all fields are final, a recompute always gives the same value.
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

        /**
         * All six fields must match, including the image URLs, so a changed thumbnail counts as
         * changed contents.
         */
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
