/*
 * Fetches one feed per intent. It broadcasts a start event, stores the refresh time for the
 * channel, and downloads the URL with Apache HttpClient, unzipping gzip responses. The XML is
 * streamed through an sjxp parser into an RssContentDAO batch, using Flickr rules or RSS/RDF/Atom
 * rules chosen by sniffing the first bytes. Each caught error goes through threadError, which sets
 * mFetchFailed and shows a toast on the main thread; that flag decides whether the channel's stale
 * entries are deleted. A static counter gates the final processed broadcast, and the static parser
 * is cleared after each intent and stopped in onDestroy.
 */
package org.syroren.Gazimustafakemal;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.thebuzzmedia.sjxp.XMLParser;
import com.thebuzzmedia.sjxp.XMLParserException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService
{
    private static final String TAG = "RssService";
	public static final String ACTION_FEED_STARTING = "org.syroren.Gazimustafakemal.intent.action.FEED_STARTING";
	public static final String ACTION_FEED_PROCESSED = "org.syroren.Gazimustafakemal.intent.action.FEED_PROCESSED";
	public static final String BUNDLE_URL = "URL";
	public static final String BUNDLE_STARTING = "STARTING";
	public static final String BUNDLE_CHANNEL_ID = "CHANNEL_ID";
	public static final String BUNDLE_MEDIA_SUPPORT = "MEDIA_SUPPORT";
	public static final String BUNDLE_YOU_TUBE = "YOU_TUBE_FEED";
	public static final String BUNDLE_FLICKR_ACTIVITY = "FLICKR_ACTIVITY";
	public static final String BUNDLE_REMOVE_ITEMS_NOT_IN_FEED = "REMOVE_ITEMS_NOT_IN_FEED";
	public static final String RSS_PREFIX = "<rss";
	public static final String RDF_PREFIX = "<rdf:RDF";
	public static final String ATOM_PREFIX = "<feed";
	/**
	 * Static, so it is shared by every instance: getRSS or getFlickr assigns it, onHandleIntent
	 * clears it, and onDestroy stops whichever parser is still set.
	 */
	private static XMLParser<RssContentDAO> mParser = null;
	/**
	 * Raised just before the fetch and lowered just after it; the processed broadcast is sent only
	 * when it is back at 0.
	 */
	private static int mServiceCount = 0;
	
	/**
	 * Keeps the last intent's value. An intent without a CHANNEL_ID extra reads 0 here, because
	 * Bundle.getLong defaults to 0.
	 */
	private long  mChannelID = -1L;
	private String mUrl = "";
	private Handler mToastHandler = null;
	/**
	 * Set by threadError, so a failed fetch removes no entries.
	 */
	private boolean mFetchFailed = false;
	private RssContentDAO dao = null;
	private RSSRuleCreator mRssRuleCreator = new RSSRuleCreator();
	
	public RssService() 
	{
		super("RssService");
	}

	private boolean isPinterestFeed(String url)
	{
		return url != null && !url.equals("") && url.contains("www.pinterest.com");
	}
	
	/**
	 * Marks the fetch as failed and posts a toast to the main thread. The message is dropped
	 * silently if onCreate has not run.
	 */
	private void threadError( String errorMessage )
	{
		mFetchFailed = true;
		if ( mToastHandler != null )
			mToastHandler.post( new DisplayToast( errorMessage ) );
	}
	
	private class DisplayToast implements Runnable
	{
		String mText;
		
		public DisplayToast( String text )
		{
			mText = text;
		}

		public void run()
		{
			Toast.makeText( RssService.this, mText, Toast.LENGTH_SHORT ).show();			
		}
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// Built in onCreate, which runs on the main thread, so toasts posted from the worker
		// thread in threadError are shown there.
		mToastHandler = new Handler();
	}
	
	@Override
	public void onDestroy() 
	{
		if ( mParser != null )
		{
			mParser.stop();
			mParser = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Bundle bundle = intent.getExtras();
		// Both fields persist between intents on the same instance, so they are reset here before
		// each one.
		mUrl = "";
		mFetchFailed = false;
		
		// An intent without extras fetches nothing and sends neither broadcast.
		if ( bundle != null )
		{
			mChannelID = bundle.getLong( BUNDLE_CHANNEL_ID );
			// If the URL extra is absent, this is null, and isPinterestFeed then returns false.
			mUrl = bundle.getString( BUNDLE_URL );
			boolean addMediaSupport = bundle.getBoolean( BUNDLE_MEDIA_SUPPORT );
			boolean flickr = bundle.getBoolean( BUNDLE_FLICKR_ACTIVITY, false );

			Intent startEvent = new Intent();
			startEvent.setAction( ACTION_FEED_STARTING );
			startEvent.addCategory( Intent.CATEGORY_DEFAULT );
			startEvent.putExtra( BUNDLE_URL, mUrl );
			startEvent.putExtra( BUNDLE_STARTING, true );
			sendBroadcast( startEvent );
			mServiceCount ++;

			// The same timestamp is stored as the refresh date and reused below as the cutoff for
			// deleting old entries.
			String currentDate = DateHelper.getCurrentFormattedDate();
			setLastRefreshDate(String.valueOf( mChannelID ), currentDate);
			
			if ( flickr == false )
			{
				ContentResolver cr = this.getContentResolver();
				getRSS( mUrl, addMediaSupport, cr );
			}
			else
			{
				ContentResolver cr = this.getContentResolver();
				getFlickr( mUrl, cr );
			}
			
			mServiceCount --;
			
			// After a fetch that did not fail, deletes this channel's entries whose last_update is
			// earlier than the moment this refresh started.
			boolean removeItemsNotInFeed = bundle.getBoolean( BUNDLE_REMOVE_ITEMS_NOT_IN_FEED, false );
			
			// Skipped after any caught error, so a failed download does not delete the channel's
			// existing entries.
			if ( removeItemsNotInFeed == true && !mFetchFailed )
			{
				ContentResolver cr = this.getContentResolver();		
				String[] whereArgs = new String[] 
					{ 
						String.valueOf( mChannelID ), 
						currentDate 
					};
				
				cr.delete( RSSFeed.Entries.CONTENT_URI, "channel_id= ? AND last_update < ?", whereArgs );
			}
				
			// For example, the count goes 0 to 1 before the fetch and back to 0 after it, so the
			// processed event is sent with STARTING=false.
			if ( mServiceCount == 0 )
			{
				Intent endEvent = new Intent();
				endEvent.setAction( ACTION_FEED_PROCESSED );			
				endEvent.addCategory( Intent.CATEGORY_DEFAULT );
				endEvent.putExtra( BUNDLE_URL, mUrl );
				endEvent.putExtra( BUNDLE_STARTING, false );			
				sendBroadcast( endEvent );
			}
			
			if ( mParser != null )
			{
				// Dropping the reference leaves onDestroy nothing to stop once this intent is
				// done.
				mParser = null;
			}
		}
	}
	
	/**
	 * skip keeps going until n bytes are skipped or end of stream is reached. When the wrapped
	 * skip returns 0, one byte is read to tell a stall from the end: for n=100, skips of 40 and
	 * then 0, followed by a successful read, total 41 bytes and the loop continues.
	 */
	static class FlushedInputStream extends FilterInputStream 
	{
	    public FlushedInputStream(InputStream inputStream) 
	    {
	        super(inputStream);
	    }
	    
	    @Override
	    public long skip(long n) throws IOException 
	    {
	        long totalBytesSkipped = 0L;
	        
	        while (totalBytesSkipped < n) 
	        {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            
	            if (bytesSkipped == 0L)
	            {
	            	  int aByte = read();
	            	  
	            	  if (aByte < 0)
	            	  {
	            	      break;
	            	  }
	            	  else
	            	  {
	            	      bytesSkipped = 1; 
	            	  }
	            }
	            
	            totalBytesSkipped += bytesSkipped;
	        }
	        
	        return totalBytesSkipped;
	    }
	}
	
	private void getFlickr( String url, ContentResolver cr )
	{
		// Media support is always on and the Pinterest flag always off for Flickr. endBatch below
		// runs after any of the errors caught here.
		dao = new RssContentDAO( cr, mChannelID, true, false );
		dao.startBatch();
		// Sets a JVM-wide system property, so it stays in effect for later clients in the process.
		System.setProperty("httpclient.useragent", "org.syroren.Gazimustafakemal");
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		
		try
		{
			HttpGet get = new HttpGet( url );
			// Reads time out after 10 seconds. With redirects off, a 3xx response body is what
			// gets parsed.
			params.setParameter("http.socket.timeout", new Integer(10000));
			HttpClientParams.setRedirecting(params, false);
			HttpResponse resp = client.execute(get);
		    InputStream is = resp.getEntity().getContent();
	
		    //check for gzip encoding
		    Header encoding = resp.getFirstHeader("Content-Encoding");
		    
		    if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip") ) 
		    {
		        is = new GZIPInputStream(is);
		    }

		    PushbackInputStream pbis = null;
		    
		    try
		    {
			     pbis = new PushbackInputStream( is, 1024 );		
	
			    mParser = new XMLParser<RssContentDAO>( 
			    		mRssRuleCreator.getFlickrRules() );
					
				mParser.parse( pbis, dao );
		    }
		    catch( XMLParserException e )
		    {
		    	threadError( getString( R.string.error_parsing_xml ) );
		    }
		    catch ( Exception e )
		    {
		    	threadError( getString( R.string.error_parsing_xml ) );
		    }
			finally
		    {
		    	// Closes the wrapper and then the wrapped stream. An IOException from close
		    	// reaches the outer IOException catch.
		    	if ( pbis != null )
		    		pbis.close();
		    	
		    	is.close();
		    }
		}
		catch ( UnknownHostException e )
		{
			// Caught before IOException, which it extends, so an unknown host gets its own
			// message.
			threadError( getString( R.string.unable_to_resolve_host ) );			
		}
		catch ( IOException e )
		{
			threadError( e.getMessage() );
		}
		catch ( IllegalArgumentException e )
		{
			threadError( e.getMessage() );
		}
		catch ( IllegalStateException e )
		{
			threadError( getString( R.string.invalid_url_unable_to_process_data ) );
		}

		dao.endBatch();
	}
	
	private void getRSS( String url, boolean addMediaSupport, ContentResolver cr )
	{
		boolean pinterest = isPinterestFeed( url );
		dao = new RssContentDAO( cr, mChannelID, addMediaSupport, pinterest);
		dao.startBatch();
		// The agent is set both as a system property and as a client parameter.
		System.setProperty("httpclient.useragent", "Mozilla/5.0 (org.syroren.Gazimustafakemal)" );
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		
		try
		{
			HttpGet get = new HttpGet( url );
			params.setParameter("http.socket.timeout", new Integer(10000));
			params.setParameter( "http.useragent", "Mozilla/5.0 (org.syroren.Gazimustafakemal)" );
			HttpClientParams.setRedirecting(params, false);
			HttpResponse resp = client.execute(get);
		    InputStream is = resp.getEntity().getContent();
	
		    //check for gzip encoding
		    Header encoding = resp.getFirstHeader("Content-Encoding");
		    
		    if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip") ) 
		    {
		        is = new GZIPInputStream(is);
		    }
	
		    PushbackInputStream pbis = null;
		    
		    try
		    {
		    	// The pushback capacity equals the 1024-byte sniff buffer, so unreading everything
		    	// read below always fits.
		    	pbis = new PushbackInputStream( new FlushedInputStream( is ), 1024 );		
	
		    	byte[] bytesRead = new byte[1024];
		    	
		    	// One read may return fewer than 1024 bytes, or -1. The string is still built from
		    	// the whole array, using the platform default charset.
		    	int bytesRetrieved = pbis.read(bytesRead);
		    	
		    	String prefix = new String( bytesRead );
		    	
		    	// Each marker is tested separately. For example, a start of "<?xml
		    	// version=\"1.0\"?><rss version=\"2.0\">" sets only isRSS.
		    	boolean isRDF = prefix.contains( RDF_PREFIX );
		    	boolean isAtom = prefix.contains( ATOM_PREFIX );		    	
		    	boolean isRSS = prefix.contains( RSS_PREFIX );		    	
		    		    	
		    	if ( bytesRetrieved > 0 )
		    	{
		    		// Pushes back exactly the bytes that were read, so the parser sees the
		    		// document from its first byte.
		    		pbis.unread(bytesRead, 0, bytesRetrieved);
		    	}
		    	
				// If no marker appears in the first read, Atom and RSS rules are both enabled and
				// RDF rules stay off.
				if ( isRDF == false && isAtom == false && isRSS == false )
				{
					isRDF = false;
					isAtom = true;					
					isRSS = true;
				}
		    	
			    mParser = new XMLParser<RssContentDAO>( 
			    		mRssRuleCreator.getRSSRules( isRDF, isAtom, isRSS, addMediaSupport ) );

			    mParser.parse( pbis, dao );
		    }
		    catch ( XMLParserException e )
		    {
		    	threadError( getString( R.string.error_parsing_xml ) );
		    }
		    catch ( Exception e )
		    {
		    	threadError( getString( R.string.error_parsing_xml ) );
		    }
			finally
		    {
		    	if ( pbis != null )
		    		pbis.close();
		    	
		    	is.close();
		    }
		}
		catch ( UnknownHostException e )
		{
			threadError( getString( R.string.unable_to_resolve_host ) );			
		}
		catch ( IOException e )
		{
			threadError( e.getMessage() );
		}
		catch ( IllegalArgumentException e )
		{
			threadError( e.getMessage() );
		}
		catch ( IllegalStateException e )
		{
			threadError( getString( R.string.invalid_url_unable_to_process_data ) );
		}

		dao.endBatch();
	}
	
	/**
	 * Stores the date under the channel id in a private preferences file. commit writes it
	 * synchronously on the calling thread.
	 */
	void setLastRefreshDate(String id, String date)
	{
		// Refresh dates are keyed by channel id as a string.
		SharedPreferences prefs = this.getSharedPreferences("org.syroren.Gazimustafakemal.RssRefreshDates", Context.MODE_PRIVATE);
		
		if ( prefs != null )
		{
		    SharedPreferences.Editor editor = prefs.edit();	
			
		    if ( editor != null )
		    {
		    	editor.putString(id, date);
		    	editor.commit();
		    }
		}
	}
}
