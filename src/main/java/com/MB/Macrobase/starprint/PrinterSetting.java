/*
 * Reads and writes the Star printer port settings in the default shared preferences; each instance
 * is a thin view over them and keeps no copy.
 */
package com.MB.Macrobase.starprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.starmicronics.starioextension.StarIoExt;

/**
 * The Star printer's port, kept in the app's default preferences: "starport" (saved by the printer
 * search), "starportsettings" and "staremulation" (an Emulation name, StarPRNT by default).
 */
public class PrinterSetting {

    private final SharedPreferences mPrefs;

    public PrinterSetting(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getPortName() {
        // An empty string comes back until the port search has saved a port.
        return mPrefs.getString("starport", "");
    }

    public String getPortSettings() {
        return mPrefs.getString("starportsettings", "");
    }

    public StarIoExt.Emulation getEmulation() {
        // valueOf throws IllegalArgumentException if the stored text does not exactly match an
        // Emulation constant name.
        return StarIoExt.Emulation.valueOf(mPrefs.getString("staremulation", "StarPRNT"));
    }

    public void setPortName(String portName) {
        // apply writes to disk asynchronously, but later reads through getPortName already see the
        // new value.
        mPrefs.edit().putString("starport", portName).apply();
    }
}
