/*
 * Sends a prepared command byte array to a Star printer on its own thread and reports the outcome
 * to a callback on the main thread. The whole exchange holds a lock object supplied by the caller,
 * so threads given the same lock send one at a time. The port is opened by name, and the write
 * sits inside a checked block that reads printer status before and after. The port is then
 * released.
 */
package com.MB.Macrobase.starprint;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

class SendCommandThread extends Thread {
    private byte[] mCommands;
    private StarIOPort mPort;
    private String mPortName = null;
    private String mPortSettings;
    private int mTimeout;
    private Context mContext;
    private Communication.SendCallback mCallback;
    private final Object mLock;

    SendCommandThread(Object lock, byte[] commands, String portName, String portSettings, int timeout, Context context, Communication.SendCallback callback) {
        this.mCommands = commands;
        this.mPortName = portName;
        this.mPortSettings = portSettings;
        this.mTimeout = timeout;
        this.mContext = context;
        this.mCallback = callback;
        this.mLock = lock;
    }

    @Override
    public void run() {
        synchronized (mLock) {
            boolean result = true;
            // communicateResult is advanced before each step, so when a StarIOPortException jumps
            // to the catch it still names the stage that failed. For example, a printer offline at
            // beginCheckedBlock reports false with ErrorBeginCheckedBlock.
            Communication.Result communicateResult = Communication.Result.ErrorOpenPort;
            try {
                if (mPort == null) {
                    // With no port name nothing can be opened, so the callback gets false with
                    // ErrorOpenPort and nothing is released.
                    if (this.mPortName == null) {
                        resultSendCallback(false, communicateResult, this.mCallback);
                        return;
                    }

                    mPort = StarIOPort.getPort(this.mPortName, this.mPortSettings, this.mTimeout, this.mContext);
                }

                if (mPort == null) {
                    communicateResult = Communication.Result.ErrorOpenPort;
                    resultSendCallback(false, communicateResult, this.mCallback);
                    return;
                }

                communicateResult = Communication.Result.ErrorBeginCheckedBlock;
                StarPrinterStatus status = mPort.beginCheckedBlock();

                // An offline printer gets no data; the exception lands in the catch with
                // ErrorBeginCheckedBlock still set.
                if (status.offline) {
                    throw new StarIOPortException("A printer is offline.");
                }

                communicateResult = Communication.Result.ErrorWritePort;
                mPort.writePort(mCommands, 0, mCommands.length);
                communicateResult = Communication.Result.ErrorEndCheckedBlock;
                mPort.setEndCheckedBlockTimeoutMillis(30000);// Change the timeout time of endCheckedBlock method.
                status = mPort.endCheckedBlock();
                // Cover open is tested first, so a printer that is both open and out of paper
                // reports only the cover. All three cases report ErrorEndCheckedBlock.
                if (status.coverOpen) {
                    throw new StarIOPortException("Printer cover is open");
                } else if (status.receiptPaperEmpty) {
                    throw new StarIOPortException("Receipt paper is empty");
                } else if (status.offline) {
                    throw new StarIOPortException("Printer is offline");
                }
                result = true;
                communicateResult = Communication.Result.Success;
            }
            catch (StarIOPortException e) {
                result = false;
            }
            // The release runs after both success and failure. An exception while releasing is
            // ignored, so the callback still fires with the earlier result.
            if (mPort != null && this.mPortName != null) {
                try {
                    StarIOPort.releasePort(mPort);
                }
                catch (StarIOPortException e) {

                }
                mPort = null;
            }
            resultSendCallback(result, communicateResult, this.mCallback);
        }
    }


    /**
     * Posting to the main Looper makes onStatus run on the UI thread rather than this worker. A
     * null callback means the outcome is silently dropped.
     */
    private static void resultSendCallback(final boolean result, final Communication.Result communicateResult, final Communication.SendCallback callback) {
        if (callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStatus(result, communicateResult);
                }
            });
        }
    }
}
