/*
 * Starts the app as the launcher does and checks the dashboard's list, what each tap starts, and
 * the Up navigation that listed screens get from it. It also checks the analytics opt-out that is
 * applied when the application is created. Each list test lays the RecyclerView out on a fixed
 * tall area so that every row exists as a child view.
 */
package org.syroren.Gazimustafakemal;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private DashboardActivity startDashboard() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so starting with it also checks that
        // DashboardActivity is the launcher screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(DashboardActivity.class, launch).setup().get();
    }

    private static RecyclerView layOut(DashboardActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Zero specs are UNSPECIFIED. The 4000-pixel height leaves room for all fourteen rows,
        // because RecyclerView only creates views for rows inside its bounds.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 4000);
        return recycler;
    }

    @Test
    public void applicationStartAppliesTheSavedAnalyticsOptOut() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AndromoApplication);
        // commit writes synchronously, so the value is stored before onCreate reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_analytics", false).commit();
        // Calling onCreate a second time re-reads the preference and applies it to the analytics
        // instance.
        app.onCreate();
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_analytics", true).commit();
        app.onCreate();
        assertFalse(GoogleAnalytics.getInstance(app).getAppOptOut());
    }

    @Test
    public void dashboardListsTheFourteenScreensInOrder() {
        DashboardActivity activity = startDashboard();
        RecyclerView recycler = layOut(activity);
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        assertEquals(14, classes.length);
        assertEquals(14, recycler.getChildCount());
        for (int i = 0; i < classes.length; i++) {
            // Each row shows the title that its screen gives itself.
            int titleId = activity.getResources().getIdentifier(
                    classes[i].substring(classes[i].lastIndexOf('.') + 1) + "_activity_title", "string", activity.getPackageName());
            // Row i is child i because every row fits in the laid-out area. A class name ending in
            // .Map34415 gives the title resource Map34415_activity_title.
            ItemViewHolder holder = (ItemViewHolder) recycler.getChildViewHolder(recycler.getChildAt(i));
            TextView title = new GroupListIconGreyTitle02Utils().getTitleView(holder.binding);
            assertEquals(activity.getString(titleId), title.getText().toString());
        }
    }

    @Test
    public void tapStartsTheScreenNamedAtThatPosition() {
        DashboardActivity activity = startDashboard();
        RecyclerView recycler = layOut(activity);
        // Child 6 is the seventh entry of activity_000_classes.
        recycler.getChildAt(6).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.syroren.Gazimustafakemal.Map34415", started.getComponent().getClassName());
    }

    @Test
    public void parentCheckAndIndexLookupFollowTheDashboardsClasses() {
        DashboardActivity dashboard = startDashboard();
        Contact30904 contact = Robolectric.buildActivity(Contact30904.class).setup().get();
        // A screen that the dashboard lists can go Up to it; the dashboard itself is no entry.
        assertTrue(new AndromoActivity.ParentCheck().isParentReachable(contact, "material"));
        assertFalse(new AndromoActivity.ParentCheck().isParentReachable(dashboard, "material"));
        // Because its parent is reachable, the contact screen's action bar shows the Up arrow.
        assertTrue((contact.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Contact30904 is index 1 in the classes array. The dashboard is not listed, so its lookup
        // gives -1, and a title lookup for -1 gives an empty string.
        assertEquals(1, ActionBarUtils.getActivityIndexFromClassNamesArray(contact, R.array.activity_000_classes));
        assertEquals(-1, ActionBarUtils.getActivityIndexFromClassNamesArray(dashboard, R.array.activity_000_classes));
        assertEquals("", ActionBarUtils.getActivityTitleFromIndex(dashboard, -1, R.array.activity_000_titles));

        // Up from a screen goes back to the dashboard.
        shadowOf(contact).clickMenuItem(android.R.id.home);
        assertEquals(DashboardActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
        // Up starts the dashboard and finishes the contact screen.
        assertTrue(contact.isFinishing());
    }
}
