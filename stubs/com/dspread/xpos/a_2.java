// Stand-in for the card reader device (com.dspread.xpos): a swipe reader that also prints receipts.
package com.dspread.xpos;

/**
 * Imitates the reader with no device: a card reaches a listener only through the static swipeCard
 * or fail, and printText writes to standard output.
 */
public class a_2 {
    public enum j { COMM_ERROR, CMD_TIMEOUT, CMD_NOT_AVAILABLE, TIMEOUT, UNKNOWN, DEVICE_BUSY, DEVICE_RESET }

    public interface Listener {
        void onTracks(String track1, String track2);
        void onError(j error);
        void onPrinted();
    }

    // The reader waiting for a card (the one a person has in front of them).
    private static a_2 armado;
    private final Listener listener;

    public a_2(Listener listener) {
        this.listener = listener;
    }

    public void startSwipe() {
        armado = this;
    }

    public void stop() {
        if (armado == this) {
            armado = null;
        }
    }

    public void printText(String text) {
        System.out.println("[lector] imprime:\n" + text);
        listener.onPrinted();
    }

    /** A person swipes a card: the armed reader delivers its two tracks. False when none is waiting. */
    public static boolean swipeCard(String track1, String track2) {
        a_2 lector = armado;
        if (lector == null) {
            return false;
        }
        armado = null;
        lector.listener.onTracks(track1, track2);
        return true;
    }

    /** The armed reader fails with the given error. False when none is waiting. */
    public static boolean fail(j error) {
        a_2 lector = armado;
        if (lector == null) {
            return false;
        }
        armado = null;
        lector.listener.onError(error);
        return true;
    }
}
