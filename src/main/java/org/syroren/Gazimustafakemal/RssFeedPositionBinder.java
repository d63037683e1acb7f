package org.syroren.Gazimustafakemal;

/**
 * PositionBinderBase passing 29 with the caller's layout id.
 */
public class RssFeedPositionBinder extends PositionBinderBase {
    public RssFeedPositionBinder(int layoutId) {
        super(29, layoutId);
    }
}
