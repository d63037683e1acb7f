/*
 * Shows one photo page with a title and caption. newInstance packs the page data into arguments,
 * onCreate reads them back, and onCreateView builds the PhotoView and caption panel from them. The
 * image comes from a static AssetThreadLoader set by the latest newInstance call. A drawable
 * returned at once is shown directly; otherwise PhotoPagerImageViewAssetLoadedListener sets it
 * later, matched through the view's tag. Caption visibility survives recreation through the saved
 * state and can be changed with displayCaption, and onDestroyView drops the image and the view
 * reference.
 */
package org.syroren.Gazimustafakemal;

import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;

// Instances of this class are fragments representing a single
// object in our collection
public class PhotoViewerFragment extends Fragment
{
    private static final String FILENAME = "filename";
    private static final String INITIAL_CAPTION_VISIBILITY = "initial_caption_visibiliity";
    private static final String CAPTION = "caption";
    private static final String TITLE = "title";
    String mFilename;

    private static final String TAG = "PhotoViewerFragment";

    private PhotoView mImage = null;
    /**
     * Wallpaper is off on Kindle Fire devices. Together with bShareEnabled, this decides whether a
     * long-press context menu is set up.
     */
    private boolean bWallpaperEnabled = !IntentUtils.isDeviceAKindleFire();
    private boolean bShareEnabled = true;
    private String mTitle = "";
    private String mCaption = "";
    private boolean mInitialCaptionVisibility = true;
    private boolean mHasText;
    /**
     * Static, so all instances share the loader from the most recent newInstance call. While it is
     * null, onCreateView loads no image.
     */
    private static AssetThreadLoader mImageLoader = null;
    private boolean mStartToggle = false;
 
    /**
     * Create a new instance of PhotoViewerFragment, providing the filename, title,
     * caption and initial caption visibility as arguments.
     */
    static PhotoViewerFragment newInstance(String filename, String title, String caption, boolean initialCaptionVisibility, AssetThreadLoader loader) {
        PhotoViewerFragment f = new PhotoViewerFragment();

        Bundle args = new Bundle();
        args.putString(FILENAME, filename);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(INITIAL_CAPTION_VISIBILITY, initialCaptionVisibility);
        f.setArguments(args);

        // The loader is not put in the arguments Bundle; it lives only in this static field.
        mImageLoader = loader;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Without arguments, the page falls back to the name missing.png, empty text and a visible
        // caption.
        mFilename =  getArguments() != null ? getArguments().getString(FILENAME) : "missing.png";
        mTitle =  getArguments() != null ? getArguments().getString(TITLE) : "";
        mCaption =  getArguments() != null ? getArguments().getString(CAPTION) : "";
        mInitialCaptionVisibility =  getArguments() != null ? getArguments().getBoolean(INITIAL_CAPTION_VISIBILITY) : true;

        // A saved value overrides the argument, so a caption hidden before recreation stays
        // hidden.
        if (savedInstanceState != null)
        {
        	mInitialCaptionVisibility = savedInstanceState.getBoolean(INITIAL_CAPTION_VISIBILITY, mInitialCaptionVisibility);
        }

        // The page has text if either string is non-empty; a string of spaces still counts.
        mHasText = !mTitle.equals("") || !mCaption.equals("");
    }

  

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater != null ? inflater.inflate(
                R.layout.fragment_photo_viewer, container, false) : null;

        if ( rootView != null )
        {
	        mImage = rootView.findViewById(R.id.photo);
	
	    	mImage.setBackgroundDrawable(null);
	    	mImage.setImageDrawable(null);

	    	mImage.setOnMatrixChangeListener(new OnMatrixChangedListener() {
	
				@Override
				public void onMatrixChanged(RectF rect) 
				{
					if ( mImage != null )
					{
						// only let the parent ViewPager swipe when the image isn't zoomed
						boolean allow = mImage.getScale() == 1.0f;
						// At scale 1.0, a drag past the image edge goes to the pager. When zoomed,
						// for example at 2.0, the drag pans the photo instead.
						mImage.setAllowParentInterceptOnEdge(allow);
					}
				}
	    		
	    	});

            PhotoPagerImageViewAssetLoadedListener listener = new PhotoPagerImageViewAssetLoadedListener(mImage, mFilename);
            // The tag must be set before loadImage so an asynchronous result can match it against
            // mFilename.
            mImage.setTag(mFilename);
        	BitmapDrawable drawable = mImageLoader != null ? mImageLoader.loadImage(mFilename, listener) : null;
	        if ( drawable != null )
	        {
	        	mImage.setImageDrawable(drawable);
                // An immediate hit clears the tag, which makes any later callback for this load do
                // nothing.
                mImage.setTag(null);
	        }
	        
	        // add a context menu if we have stuff in it
	        if (bWallpaperEnabled || bShareEnabled)
	        {
		        registerForContextMenu(rootView);
		        // A long press opens the context menu for the image; returning true consumes the
		        // click.
		        mImage.setOnLongClickListener(new View.OnLongClickListener() 
		        {
					@Override
					public boolean onLongClick(View clickedView) 
					{
						getActivity().openContextMenu(clickedView);
						return true;
					}
		        });
	        }
	        
	        TextView titleTextView = rootView.findViewById(R.id.title);
	        if ( titleTextView != null )
	        {
	        	titleTextView.setText(mTitle);
	        }
	        TextView captionTextView = rootView.findViewById(R.id.caption);
	        if ( captionTextView != null )
	        {
	        	// The caption is parsed as HTML, so its markup is shown as styled text.
	        	captionTextView.setText(Html.fromHtml(mCaption));
	        }

	        if (savedInstanceState != null)
	        {
	        	mInitialCaptionVisibility = savedInstanceState.getBoolean(INITIAL_CAPTION_VISIBILITY, mInitialCaptionVisibility);
	        }
	        
	        SlidingPanel textHolder = rootView.findViewById(R.id.textHolder);
	        if ( textHolder != null )
	        {
	        	// Shown without animation, and only when visibility is on and there is text. For
	        	// example, visibility true with an empty title and caption gives false.
	        	textHolder.display(mInitialCaptionVisibility  ? mHasText : false, false);
	        }
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
		if (  mImage != null  )
		{
			// After this, the fragment holds no drawable or view until onCreateView runs again.
			mImage.setImageDrawable(null);
			mImage.setBackgroundDrawable(null);
			mImage = null;
		}
    	super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    }
    

    
    @Override
    public void onStart()
    {
    	super.onStart();
    }
    
    public void displayCaption(boolean display, boolean animation)
    {
    	// Stored even when there is no view, so the next onCreateView and the saved state use the
    	// new choice.
    	mInitialCaptionVisibility = display;
		View rootView = getView();
		if ( rootView != null )
		{
			mStartToggle = false;

			SlidingPanel textHolder = rootView.findViewById(R.id.textHolder);
			if ( textHolder != null )
			{
				boolean toggle = false;
				// Showing requires text, while hiding always passes false. For example, display
				// true with mHasText false gives toggle false.
				if ( display )
				{
					// only display if we have text
					toggle = display && mHasText;
				}
				else
				{
					toggle = display; // turn off if it's on
				}
				textHolder.display(toggle, animation);
			}
		}
    	
    }

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		if ( outState != null )
		{
			// Saves the current choice, including any change made through displayCaption.
			outState.putBoolean(INITIAL_CAPTION_VISIBILITY, mInitialCaptionVisibility);
		}
	}

	/**
	 * Null before onCreateView and after onDestroyView. PhotoViewPager reads it to find the
	 * current page's image.
	 */
	public PhotoView getImageView() 
	{
		return mImage;
	}


}
