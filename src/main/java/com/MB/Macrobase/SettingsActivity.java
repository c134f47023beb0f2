/*
 * Inflates the preference screen from R.xml.preferencias; PreferenceActivity writes every change
 * to the default shared preferences, where the other classes read them back.
 */
package com.MB.Macrobase;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edita las preferencias que lee MainActivity al iniciar.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferencias);
    }
}
