/*
 * Sets a loaded drawable on an ImageView only while that view still exists and its String tag
 * equals the requested URL, ignoring case, then clears the tag.
 */
package org.syroren.Gazimustafakemal;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class ImageViewAssetLoadedListener implements AssetThreadLoader.ImageLoadedListener {
    /**
     * A soft reference, so a pending load does not by itself keep the view reachable; get() may
     * return null later.
     */
    private final SoftReference<ImageView> mImageRef;
    private final String mURL;

    public ImageViewAssetLoadedListener(ImageView mImageView, String mURL) {
        this.mImageRef = new SoftReference<ImageView>(mImageView);
        this.mURL = mURL;
    }

    @Override
    public void imageLoaded(BitmapDrawable imageDrawable) {
        ImageView mImageView = mImageRef.get();

        if (mImageView != null) {
            boolean isMatch = false;
            Object objTag = mImageView.getTag();
            String mTag = null;

            if (objTag != null && objTag instanceof String)
                mTag = (String) objTag;

            if (mTag != null)
                isMatch = mTag.equalsIgnoreCase(mURL);

            if (isMatch) {
                mImageView.setImageDrawable(imageDrawable);
                // Clearing the tag means a second delivery for this URL no longer matches, so the
                // image is set once.
                mImageView.setTag(null);
            }
        }
    }
}
