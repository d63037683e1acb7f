/*
 * Starts each web screen from an intent, optionally with a page path under NAVIGATION_PAGE. It
 * checks what the screen's WebView was asked to load and what its WebViewClient, download
 * listener, refresh item and back key do. The helpers reach the WebView by its id and its client
 * through the WebView's shadow, so tests call the client's callbacks directly, as a loading page
 * would. Each screen's start page is the string resource named after the class plus
 * "_webview_content".
 */
package org.syroren.Gazimustafakemal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/**
 * The four website screens and the two custom pages, started from their intents. Robolectric's
 * WebView records what it is asked to load and loads nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	private static final String NAVIGATION_PAGE = "org.syroren.Gazimustafakemal.NAVIGATION_PAGE";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The page is added only when it is non-null, so null starts the screen on its configured
	 * page.
	 */
	private static <T extends Activity> T start(Class<T> screen, String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (page != null) {
			intent.putExtra(NAVIGATION_PAGE, page);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static WebView webView(Activity activity) {
		return activity.findViewById(R.id.webView1);
	}

	private static WebViewClient client(Activity activity) {
		return shadowOf(webView(activity)).getWebViewClient();
	}

	@Test
	public void eachScreenLoadsItsConfiguredPage() throws Exception {
		Class<?>[] screens = { Website467541.class, Website468389.class, Website468392.class,
				Website476284.class, Custompage575100.class, Custompage577092.class };
		for (Class<?> screen : screens) {
			Activity activity = start(screen.asSubclass(Activity.class), null);
			// Looks up the resource by name; a screen without a matching resource gets 0, and
			// getString throws.
			String url = app.getString(app.getResources().getIdentifier(
					screen.getSimpleName() + "_webview_content", "string", app.getPackageName()));
			assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
			assertTrue(webView(activity) instanceof ExtendedWebView);
			if (url.startsWith("file:///android_asset/")) {
				// The custom pages ship their page.
				try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
					// Reading one byte shows the asset exists and is not empty.
					assertTrue(in.read() >= 0);
				}
			} else {
				// The website screens point at web pages, not assets.
				assertTrue(url.startsWith("http://www.example.com/"));
			}
		}
	}

	@Test
	public void navigationPageLoadsTheScreensAssetPage() {
		// The path is appended under the screen's own asset folder.
		Activity activity = start(Website476284.class, "/help/index.html");
		assertEquals("file:///android_asset/Website476284/help/index.html",
				shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void recreatedScreenRestoresItsPageHistory() {
		ActivityController<Website467541> controller = Robolectric.buildActivity(Website467541.class,
				new Intent(app, Website467541.class)).setup();
		WebView before = webView(controller.get());
		// The shadow WebView keeps no history of its own, so the start page and a second page are
		// pushed by hand.
		shadowOf(before).pushEntryToHistory(shadowOf(before).getLastLoadedUrl());
		shadowOf(before).pushEntryToHistory("http://www.example.com/page2.html");

		// Destroys the screen and builds it again from its saved state.
		controller.recreate();
		WebView after = webView(controller.get());
		// A new WebView, yet the restored history still allows going back.
		assertTrue(after != before && after.canGoBack());
		// The page that was open, not the configured start page.
		assertEquals("http://www.example.com/page2.html", shadowOf(after).getLastLoadedUrl());
	}

	@Test
	public void guideRefusesAPageOutsideItsAssetFolder() {
		// A ".." inside the query string is not a path segment and is accepted.
		assertEquals("file:///android_asset/Website468392/a/b.html?x=..",
				shadowOf(webView(start(Website468392.class, "/a/b.html?x=.."))).getLastLoadedUrl());
		// A percent-encoded ".." segment followed by a plain one falls back to the configured page
		// instead of leaving the asset folder.
		assertEquals(app.getString(R.string.Website468392_webview_content),
				shadowOf(webView(start(Website468392.class, "/a/%2E%2E/../secret.html"))).getLastLoadedUrl());
	}

	@Test
	public void telLinkOpensTheDialer() {
		Activity activity = start(Website468389.class, null);
		// True means the screen handled the tel link instead of the WebView loading it.
		assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), "tel:+10000000000"));
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+10000000000", dial.getDataString());
	}

	@Test
	public void telLinkWithoutDialerShowsToastAndStays() {
		Activity activity = start(Custompage577092.class, null);
		// From here on, starting an activity that nothing handles throws, as on a device without a
		// dialer.
		shadowOf(app).checkActivities(true);
		assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), "tel:+10000000000"));
		assertEquals(app.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
		// The WebView keeps its start page after the failed dial.
		assertEquals(app.getString(R.string.Custompage577092_webview_content),
				shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void screenLinkStartsTheNamedScreenOnItsPage() {
		Activity activity = start(Custompage575100.class, null);
		// The host names the screen class to start, and the path is passed on as NAVIGATION_PAGE.
		assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity),
				"andromo://Custompage577092/second.html"));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Custompage577092.class.getName(), next.getComponent().getClassName());
		assertEquals("/second.html", next.getStringExtra(NAVIGATION_PAGE));
	}

	@Test
	public void linkToAnUnknownScreenStaysInTheWebView() {
		Activity activity = start(Website467541.class, null);
		// No class by that name: no screen starts, and the WebView loads the link itself, though
		// the callback still returns true.
		assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), "andromo://NoSuchScreen/x.html"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("andromo://NoSuchScreen/x.html", shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void downloadWithoutViewerGoesToTheDefaultBrowser() {
		// A browser registered for http views, and the only handler the download can find.
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		Activity activity = start(Website476284.class, null);
		// Turned on after the screen has started, so only the download's intent is checked against
		// the registered activities.
		shadowOf(app).checkActivities(true);

		// Nothing handles the PDF type, so the screen sends the download's URL to the package that
		// handles http.
		shadowOf(webView(activity)).getDownloadListener().onDownloadStart(
				"http://www.example.com/file.pdf", "agent", "attachment", "application/pdf", 100);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("com.example.browser", view.getPackage());
		assertEquals("http://www.example.com/file.pdf", view.getDataString());
	}

	@Test
	public void refreshReloadsAndShowsProgressWhileLoading() {
		Activity activity = start(Website468392.class, null);
		// Lets posted work run so the toolbar menu exists.
		ShadowLooper.idleMainLooper();
		MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
		assertNotNull(refresh);

		// Page start expands the refresh item's action view, and page finish collapses it.
		client(activity).onPageStarted(webView(activity), "http://www.example.com/guide/", null);
		assertTrue(refresh.isActionViewExpanded());
		client(activity).onPageFinished(webView(activity), "http://www.example.com/guide/");
		assertFalse(refresh.isActionViewExpanded());

		// The refresh item is consumed and reloads the WebView once.
		assertTrue(activity.onOptionsItemSelected(refresh));
		assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
	}

	@Test
	public void backGoesBackInThePageHistoryFirst() {
		Activity activity = start(Website468389.class, null);
		WebView webView = webView(activity);
		// Robolectric's WebView keeps the history that the test gives it, page by page.
		shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
		// An ordinary http link returns true, and the WebView is told to load it, so the last
		// loaded URL becomes the second page.
		assertTrue(client(activity).shouldOverrideUrlLoading(webView, "http://www.example.com/library/page2.html"));
		shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.canGoBack());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history left, back is consumed by one goBack and the screen stays open.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(webView.canGoBack());
		assertFalse(activity.isFinishing());
	}
}
