package com.dorvivia.drawpanel.ui.mvp.activities;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;

/**
 * 设置. The switch writes the boolean "eye_protect_mode" to the default shared preferences, which
 * AppBaseActivity reads on every resume; the settings screen itself is switched at once.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
        Preference eyeProtect = findPreference("eye_protect_mode");
        eyeProtect.setOnPreferenceChangeListener((preference, newValue) -> {
            if (getActivity() instanceof AppBaseActivity) {
                ((AppBaseActivity) getActivity()).switchEyeProtect((Boolean) newValue);
            }
            return true;
        });
    }
}
