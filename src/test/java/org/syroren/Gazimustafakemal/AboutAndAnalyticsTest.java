/*
 * Robolectric tests of the About screen, the analytics switch in preferences and the tracking of
 * screens. Analytics hits are counted from the library's log output under the tag GAV3. Each test
 * therefore starts opted in with an empty log, so the counts begin at zero.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndAnalyticsTest {

    @Before
    public void optIn() {
        // Each test starts opted in, whatever an earlier test left behind.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setAppOptOut(false);
        // Clearing the log makes hits() count only what this test sends.
        ShadowLog.clear();
    }

    /**
     * Counts log lines that start with "hit" and contain the text. For example, "&ea=off" matches
     * an event whose action is "off", and "&cd=" carries a screen name.
     */
    private static int hits(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV3")) {
            if (item.msg.startsWith("hit") && item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    private static Activity startDashboard() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, resume and visible, so the menu and views exist before the
        // caller uses them.
        return Robolectric.buildActivity(DashboardActivity.class, launch).setup().get();
    }

    /**
     * Native graphics give the text a real layout, which the tap position below depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutOpensFromAScreensMenuAndShowsVersionAndCustomText() {
        Activity dashboard = startDashboard();
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.about));
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        Activity about = Robolectric.buildActivity(AndromoAboutActivity.class, intent).setup().get();

        assertEquals("About Gazimustafakemal", ((AndromoAboutActivity) about).getSupportActionBar().getTitle().toString());
        Spanned version = (Spanned) ((TextView) about.findViewById(R.id.app_version)).getText();
        assertEquals("Version 5.0.11", version.toString());
        // "Version " is 8 chars long, so offsets 8 to 14 cover exactly "5.0.11". The check
        // requires one StyleSpan over just the number.
        assertEquals(1, version.getSpans(8, 14, StyleSpan.class).length);
        assertEquals("Build 5.0.11/444", ((TextView) about.findViewById(R.id.build_version)).getText().toString());
        TextView custom = about.findViewById(R.id.custom_text);
        assertTrue(custom.getText().toString().startsWith("Thank you for using this app."));

        // No app here opens the link: the tap shows the error instead.
        Spannable text = (Spannable) custom.getText();
        // The tap point is the start of the first URLSpan, moved 2 px right and 2 px below the top
        // of its line, so it lands inside the link.
        int offset = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]);
        float x = custom.getLayout().getPrimaryHorizontal(offset) + 2;
        float y = custom.getLayout().getLineTop(custom.getLayout().getLineForOffset(offset)) + 2;
        // LinkMovementMethod acts on ACTION_UP to open a link, so only that event is sent.
        custom.getMovementMethod().onTouchEvent(custom, text, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(about.getString(R.string.failed_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analyticsSwitchOptsOutAtOnceAndBackIn() {
        AndromoPreferences preferences = Robolectric.buildActivity(AndromoPreferences.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) preferences.getSupportFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreferenceCompat enable = (SwitchPreferenceCompat) fragment.findPreference("enable_analytics");
        assertTrue(enable.isChecked());

        // The click turns the switch off. The event sent next must produce no hit, which shows the
        // opt-out takes effect without a restart.
        enable.performClick();
        assertFalse(AnalyticsUtils.isAnalyticsEnabledInPrefs(preferences));
        AnalyticsUtils.trackUserEvent("Test", "off", null, null);
        assertEquals(0, hits("&ea=off"));

        enable.performClick();
        AnalyticsUtils.trackUserEvent("Test", "on", null, null);
        // Exactly one hit shows that switching back on restores tracking at once.
        assertEquals(1, hits("&ea=on"));
    }

    @Test
    public void screensReachTheTrackerThroughTheApplicationContext() {
        startDashboard();
        // Any hit with the app's name as screen name shows that starting the dashboard reported a
        // screen.
        assertTrue(hits("&cd=Gazimustafakemal") > 0);
    }
}
