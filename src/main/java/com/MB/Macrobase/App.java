/*
 * Binds to the Sunmi printing service when the process starts, so the AidUtil singleton can reach
 * it later, and keeps one per-process aidl flag that callers read and set.
 */
package com.MB.Macrobase;

import android.app.Application;

import com.MB.Macrobase.utils.AidUtil;

/**
 * Aplicación: liga el servicio de impresión Sunmi al iniciar y recuerda si se usa por AIDL.
 */
public class App extends Application {
    /**
     * Starts false on every launch and is not persisted; only setAidl changes it.
     */
    private boolean aidl = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AidUtil.getInstance().connectPrinterService(this);
    }

    public boolean isAidl() {
        return aidl;
    }

    public void setAidl(boolean aidl) {
        this.aidl = aidl;
    }
}
