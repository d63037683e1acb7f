/*
 * Preference screen fragment whose only content is added by PreferenceUtils.addAnalyticsPrefs when
 * the support preference library asks it to create its preferences.
 */
package org.syroren.Gazimustafakemal;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {


    public AndromoPreferencesFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceUtils.addAnalyticsPrefs(this);
    }

}
