/*
 * Applies a loaded image to a PhotoView only if the view still exists and its String tag still
 * equals this listener's URL, ignoring case. The view is held through a SoftReference, so a
 * pending load does not hold a strong reference to it.
 */
package org.syroren.Gazimustafakemal;

import android.graphics.drawable.BitmapDrawable;

import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.SoftReference;

public class PhotoPagerImageViewAssetLoadedListener implements AssetThreadLoader.ImageLoadedListener
{
    private final SoftReference<PhotoView> mImageRef;
    private final String mURL;

    private static final String LOG_TAG = "PhotoPagerImageViewAssetLoadedListener";

    public PhotoPagerImageViewAssetLoadedListener(PhotoView imageView, String URL)
    {
        mImageRef = new SoftReference<>(imageView);
        mURL = URL;
    }

    @Override
    public void imageLoaded(BitmapDrawable imageDrawable)
    {
        PhotoView imageView = mImageRef.get();
        if (imageView != null)
        {
            Object tag = imageView.getTag();
            if ((tag != null) && (tag instanceof String))
            {
                String URLToCheck = (String)tag;
                // A view whose tag now names another file fails this check, so a late load cannot
                // replace the newer image.
                if ( URLToCheck != null ? URLToCheck.equalsIgnoreCase(mURL) : true )
                {
                    imageView.setImageDrawable(imageDrawable);
                    // With the tag cleared, a second delivery for the same URL is ignored.
                    imageView.setTag(null);
                }
            }
        }
    }
}
