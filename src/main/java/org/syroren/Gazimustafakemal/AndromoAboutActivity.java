package org.syroren.Gazimustafakemal;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AndromoAboutActivity extends AppCompatActivity {
    private static final String TAG = "AndromoAboutActivity";
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_layout);
        setupToolbar();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, but the item still goes on to the superclass, so the result
        // comes from super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AndromoFirebaseAnalytics.recordScreenView(this, "About " + getString(R.string.app_name), "About App");
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsUtils.activityStart(this, "About App");
    }

    @Override
    protected void onStop() {
        super.onStop();

        AnalyticsUtils.activityStop(this);
    }

    @SuppressWarnings("ConstantConditions")
    void setupToolbar() {
        // A layout without a toolbar leaves the theme's action bar, if any, to be configured
        // below.
        toolbar = findViewById(R.id.toolbar); // Attaching the layout to the toolbar object

        if (toolbar != null) {
            setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The title format takes the app name as its argument.
            actionBar.setTitle(getString(R.string.about_dialog_title, getString(R.string.app_name)));
        }
    }

    @SuppressWarnings("ConstantConditions")
    void setupViews() {
        TextView textView;
        View view;

        textView = findViewById(R.id.app_version);
        if (textView != null) {
            String versionName = AndromoUtils.getVersionNameFromPackage(this);
            // Html.fromHtml lets the string resource carry markup around the version.
            textView.setText(Html.fromHtml(getString(R.string.about_dialog_app_version, versionName)));
        }

        textView = findViewById(R.id.app_developer);
        if (textView != null) {
            textView.setText(Html.fromHtml(getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
            textView.setVisibility(View.VISIBLE);
        }

        textView = findViewById(R.id.build_version);
        if (textView != null) {
            String buildVersion = "5.0.11/444";
            textView.setText(getString(R.string.about_dialog_build_version, buildVersion));
        }

        textView = findViewById(R.id.copyright);
        if (textView != null) {
            textView.setText(getString(R.string.about_dialog_copyright, "2018"));
        }

        if ((view = findViewById(R.id.analytics_notice)) != null) {
            // The notice hides only when all three sources are off. Example: analytics disabled in
            // prefs, Firebase reporting false (as AndromoFirebaseAnalytics always does), and
            // Flurry not included gives GONE. Any one true gives VISIBLE.
            view.setVisibility(!AnalyticsUtils.isAnalyticsEnabledInPrefs(this) && !AndromoFirebaseAnalytics.isFirebaseAnalyticsEnabledInPrefs(this) && !AndromoFlurryAnalytics.isFlurryAnalyticsIncluded() ? View.GONE : View.VISIBLE);
        }

        if ((view = findViewById(R.id.about_separator)) != null) {
            view.setVisibility(View.VISIBLE);
        }

        if ((view = findViewById(R.id.about_andromo)) != null) {
            view.setVisibility(View.GONE);
        }

        if ((view = findViewById(R.id.andromo_logo)) != null) {
            view.setVisibility(View.GONE);
        }

        if ((view = findViewById(R.id.andromo_banner)) != null) {
            view.setVisibility(View.GONE);
        }

        textView = findViewById(R.id.custom_text);
        if (textView != null) {
            textView.setText(Html.fromHtml(getString(R.string.about_dialog_custom_text)));
            // Links in the custom text open through a movement method that shows the
            // failed_to_open_url message when opening fails.
            textView.setMovementMethod(ErrorHandlingLinkMovementMethod.getInstance().withErrorMessage(getString(R.string.failed_to_open_url)));
            textView.setVisibility(View.VISIBLE);
        }

        if (SamsungUtils.targetingSamsung()) {
            ImageView imageView = findViewById(R.id.samsung_image);
            if (imageView != null) {
                // The image stays in its layout-defined visibility unless the filtered bitmap was
                // applied.
                if (SamsungUtils.applyFilteredBitmapToImageView(this, imageView, SamsungUtils.getBuiltForSamsungResourceId(), SamsungUtils.FILTER_SOFT_GLOW, SamsungUtils.FILTER_LEVEL_SMALL)) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
