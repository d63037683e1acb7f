/*
 * Builds one pager page from its arguments. The page is either the entry's link loaded in a web
 * view with JavaScript on, or the title, publication date and HTML body rendered locally. reload
 * refreshes that web view and does nothing before the view exists.
 */
package org.syroren.Gazimustafakemal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * One page of the feed pager: the entry's title and date above its HTML body, or the entry's
 * link opened in the page's web view.
 */
public class RSSContentFragment extends Fragment {
	private static final String ARG_TITLE = "title";
	private static final String ARG_LINK = "link";
	private static final String ARG_BODY = "body";
	private static final String ARG_PRETTY_PUB_DATE = "prettyPubDate";
	private static final String ARG_OPEN_LINK_IN_APP = "openLinkInApp";

	private ExtendedWebView mWebView;

	/**
	 * All values travel in the arguments bundle so the page can be rebuilt after the fragment is
	 * recreated.
	 */
	public static RSSContentFragment newInstance(String title, String link, String body, String prettyPubDate, boolean openLinkInApp) {
		RSSContentFragment fragment = new RSSContentFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_LINK, link);
		args.putString(ARG_BODY, body);
		args.putString(ARG_PRETTY_PUB_DATE, prettyPubDate);
		args.putBoolean(ARG_OPEN_LINK_IN_APP, openLinkInApp);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
		TextView title = view.findViewById(R.id.rss_title);
		TextView date = view.findViewById(R.id.rss_date);
		mWebView = view.findViewById(R.id.rss_body);
		// Links followed from the page stay in the page.
		mWebView.setWebViewClient(new WebViewClient());
		String link = args.getString(ARG_LINK);
		// Opening the link needs both the flag and a non-empty link; otherwise the local body is
		// shown.
		if (args.getBoolean(ARG_OPEN_LINK_IN_APP) && link != null && !link.equals("")) {
			title.setVisibility(View.GONE);
			date.setVisibility(View.GONE);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl(link);
		} else {
			// The title may contain HTML markup or entities, so it is converted rather than set as
			// plain text.
			title.setText(Html.fromHtml(args.getString(ARG_TITLE, "")));
			String prettyPubDate = args.getString(ARG_PRETTY_PUB_DATE, "");
			date.setText(prettyPubDate);
			// An empty date hides the date line instead of leaving a blank row.
			date.setVisibility(prettyPubDate.equals("") ? View.GONE : View.VISIBLE);
			// The entry's link is the base URL, so relative links and images in the body resolve
			// against it.
			mWebView.loadDataWithBaseURL(link, args.getString(ARG_BODY, ""), "text/html", "utf-8", null);
		}
		return view;
	}

	/**
	 * Loads the page's web content again.
	 */
	public void reload() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}
}
