package org.syroren.Gazimustafakemal;

/**
 * ItemBinderBase for RssFeedItem, passing 29 with the caller's layout id.
 */
public class RssFeedItemBinder extends ItemBinderBase<RssFeedItem> {

    public RssFeedItemBinder(final int layoutId) {
        super(29, layoutId);
    }
}
