package com.MB.Macrobase.utils;

/**
 * @describe SDK call back interface
 */

public interface PrinterCallback {
    /**
     * Called with the string result of an SDK call.
     */
    void onReturnString(final String result);
    String getResult();
}
