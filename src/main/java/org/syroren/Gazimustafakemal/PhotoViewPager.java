/*
 * Pages through photo fragments and treats an IllegalArgumentException from the default touch
 * interception as no interception. It also caches a weak reference to the current page's
 * PhotoView. getCurrentImageView fills this cache on first use through updateCurrentView, and
 * resetCurrentView drops it so the next call looks the view up again.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.WeakReference;

/**
 * ViewPager that swallows the IllegalArgumentException the default ViewPager may throw
 * while intercepting touch events during a multi-touch gesture on one of its PhotoViews.
 */
public class PhotoViewPager extends ViewPager
{
    private static final String TAG = "PhotoViewPager";
    private WeakReference<PhotoView> mCurrentImageViewRef = null;

    public PhotoViewPager(Context context)
    {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException exception)
        {
            // do nothing
        }

        // Reached only after the exception, so the event goes on to the child view.
        return false;
    }

    private PhotoView findCurrentImageView()
    {
        PhotoView image = null;
        // The cast assumes every page is a PhotoViewerFragment. getImageView is null while that
        // fragment has no view.
        PhotoViewerFragment fragment = (PhotoViewerFragment) getAdapter().instantiateItem(this, getCurrentItem());
        image = fragment.getImageView();
        return image;
    }

    public PhotoView getCurrentImageView()
    {
        PhotoView photoView = null;
        if ( mCurrentImageViewRef == null )
        {
            updateCurrentView();
        }
        // Null here when the lookup found no view or the weak reference was cleared, so callers
        // must handle a null result.
        if ( mCurrentImageViewRef != null )
        {
            photoView = mCurrentImageViewRef.get();
        }
        return photoView;
    }

    public void updateCurrentView()
    {
        PhotoView view = findCurrentImageView();
        // A null lookup keeps any earlier reference instead of clearing it.
        if ( view != null )
        {
            mCurrentImageViewRef = new WeakReference<PhotoView>(view);
        }
    }

    public void resetCurrentView()
    {
        mCurrentImageViewRef = null;
    }

}
