/*
 * Starts a checked-block send of raw printer commands on a background thread and reports back
 * through SendCallback with a success flag and a Result stage.
 */
package com.MB.Macrobase.starprint;

import android.content.Context;

public class Communication {

    /**
     * Names the stage that failed, so a caller can tell a port that would not open from a failed
     * read or write.
     */
    public enum Result {
        Success,
        ErrorUnknown,
        ErrorOpenPort,
        ErrorBeginCheckedBlock,
        ErrorEndCheckedBlock,
        ErrorReadPort,
        ErrorWritePort
    }

    /**
     * Receives the outcome once: result is true only for Success, and communicateResult gives the
     * exact stage.
     */
    public interface SendCallback {
        void onStatus(boolean result, Result communicateResult);
    }

    /**
     * Sends the commands in a checked block on a SendCommandThread; the result reaches the callback
     * on the main looper.
     */
    public static void sendCommands(Object lock, byte[] commands, String portName, String portSettings, int timeout, Context context, SendCallback callback) {
        new SendCommandThread(lock, commands, portName, portSettings, timeout, context, callback).start();
    }
}
