// Stand-in for the Bixolon printer SDK (a Bluetooth printer with card reader): answers through the Handler, records what it would print.
package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Imitates the Bixolon SDK without Bluetooth: nothing reaches paper, every answer is a Handler
 * message built here, and the printed list and swipeCard let a test read output and feed a card.
 */
public class BixolonPrinter {
    public static final String KEY_STRING_TRACK1 = "track1";
    public static final String KEY_STRING_TRACK2 = "track2";
    public static boolean D = false;
    /** The last printer made, so the one who swipes and reads the paper can reach it. */
    public static BixolonPrinter last;
    /** What the printer would print, one entry per line or element. */
    public final List<String> printed = new ArrayList<>();
    private final Handler handler;
    private boolean msrArmed;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        this.handler = handler;
        last = this;
    }

    private static Set<BluetoothDevice> bonded() {
        return BluetoothAdapter.getDefaultAdapter().getBondedDevices();
    }

    public void findBluetoothPrinters() {
        Set<BluetoothDevice> devices = bonded();
        handler.obtainMessage(7, devices == null || devices.isEmpty() ? null : devices).sendToTarget();
    }

    public void connect(String address) {
        Set<BluetoothDevice> devices = bonded();
        if (devices != null) {
            for (BluetoothDevice d : devices) {
                if (d.getAddress().equals(address)) {
                    state(1);
                    state(2);
                    return;
                }
            }
        }
        state(0);
    }

    public void disconnect() {
        state(0);
    }

    private void state(int state) {
        handler.obtainMessage(1, state, 0).sendToTarget();
    }

    /**
     * Alignment, attribute, size and getStatus are ignored here; the real SDK applies them, but
     * this stub keeps only the text.
     */
    public void printText(String text, int alignment, int attribute, int size, boolean getStatus) {
        printed.add(text);
    }

    public void setSingleByteFont(int codePage) {
        printed.add("[font " + codePage + "]");
    }

    public void lineFeed(int lines, boolean getStatus) {
        for (int i = 0; i < lines; i++) printed.add("");
    }

    public void print1dBarcode(String data, int barCodeSystem, int alignment, int width, int height,
                               int characterPosition, boolean getStatus) {
        printed.add("[barcode " + barCodeSystem + "] " + data);
    }

    public void getMsrMode() {
        msrArmed = true;
        handler.obtainMessage(2, 30, 0).sendToTarget();
    }

    /** A person swipes a card with these two tracks; read only while the reader is armed. */
    public void swipeCard(String track1, String track2) {
        if (!msrArmed) return;
        msrArmed = false;
        Message msg = handler.obtainMessage(2, 23, 0);
        Bundle data = new Bundle();
        data.putByteArray(KEY_STRING_TRACK1, track1.getBytes());
        data.putByteArray(KEY_STRING_TRACK2, track2.getBytes());
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
