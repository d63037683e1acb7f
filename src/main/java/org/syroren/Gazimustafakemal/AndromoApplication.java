/*
 * Application subclass that installs MultiDex and keeps the application context and resources in
 * statics for code without a context. onCreate starts the ad SDKs and the analytics back ends in
 * turn. Preferences are applied via initializeAnalytics before setContext hands AnalyticsUtils its
 * context. It then sends startup events, and the AndromoAnalytics event without "(Paid)" is sent
 * only when minimal tracking is off. The static getters return null until onCreate has run.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.content.res.Resources;

import com.squareup.leakcanary.RefWatcher;

public class AndromoApplication extends AirBopApplication {
    private static Resources mResources;
    private static Context mContext;
    private RefWatcher refWatcher;

    public static Context getAppContext() {
        return mContext;
    }

    public static Resources getAppResources() {
        return mResources;
    }

    /**
     * The context's application context must be this class, or the cast throws ClassCastException.
     */
    public static RefWatcher getRefWatcher(Context context) {
        AndromoApplication application = (AndromoApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // LeakCanary's DISABLED watcher ignores every watch call, so getRefWatcher hands out a
        // watcher that does nothing.
        refWatcher = RefWatcher.DISABLED;
        mResources = getResources();
        mContext = getApplicationContext();

        // The interstitial SDK is initialized only when the banner helper reports false.
        if (!MillennialMediaHelper.initializeSDK(this)) {
            MillennialMediaInterstitialHelper.initializeSDK(this);
        }

        AndromoFirebaseAnalytics.initialize(this);

        AnalyticsUtils.initializeAnalytics(this);
        AnalyticsUtils.setContext(mContext);
        AndromoAnalytics.getInstance().setContext(this);
        AndromoAnalytics.getInstance().sendEvent("Application.onCreate (Paid)", "org.examplecorp.Gazimustafakemal", "5.0.11", null);
        if (!AndromoAnalytics.getInstance().isMinimalTrackingOnly()) {
            AndromoAnalytics.getInstance().sendEvent("Application.onCreate", "org.examplecorp.Gazimustafakemal", "5.0.11", null);
        }
        AndromoFlurryAnalytics.initialize(this);

        AdManager.onApplicationCreated(this);

        AppdAnalytics.getInstance().setContext(this);
        AppdAnalytics.getInstance().sendEvent("Application.onCreate", "org.examplecorp.Gazimustafakemal", "5.0.11", null);
    }
}
