/*
 * Base state for the card reader flow. Most callbacks do nothing by default, so each subclass
 * overrides only the events it handles. A few defaults do work: device errors map to one of four
 * screen messages, restart calls restartFlow, events go to handleReaderEvent, and a reset clears
 * the transaction and the reader and then refreshes the screen. isReady is false and
 * getConnectTimeout throws unless a subclass overrides them.
 */
package com.ixvaza.payment.dspReader.states;

import android.bluetooth.BluetoothDevice;

import com.dspread.xpos.a_2;
import com.ixvaza.model.Constants;
import com.ixvaza.payment.dspReader.activities.ReaderController;
import com.ixvaza.payment.dspReader.activities.ReaderScreen;

public abstract class ReaderState {
    public void onDeviceSelected(ReaderScreen activity, BluetoothDevice bluetoothDevice) {};
    public void onSwitchChanged(ReaderScreen activity, boolean checked) {};
    /**
     * Returns false here; among the shown states, only ReadyState overrides it to return true.
     */
    public boolean isReady() {
        return false;
    }

    public void onExit(ReaderScreen activity) {};
    public void onCancelled(ReaderScreen activity) {};
    public void onTimeout(ReaderScreen activity) {};
    public void onRetry(ReaderScreen activity) {};
    public void onStop(ReaderScreen activity) {};
    public void onPause(ReaderScreen activity) {};
    public void onResumeFlow(ReaderScreen activity) {};
    public void onAbort(ReaderScreen activity) {};
    public void onSuccess(ReaderScreen activity) {};
    public void onComplete(ReaderScreen activity) {};
    /**
     * Declares Exception so that overriding states may fail the check; this default never throws.
     */
    public void onCheck(ReaderScreen activity) throws Exception {};
    public void onError(ReaderScreen activity) {};
    public void onNext(ReaderScreen activity) {};
    public void onFail(ReaderScreen activity) {};
    public void onEnable(ReaderScreen activity) {};
    public void onDisable(ReaderScreen activity) {};
    public void onIdle(ReaderScreen activity) {};
    public void onCancelPayment(ReaderScreen activity) {};
    public void onPrint(ReaderScreen activity) {};
    public void onClose(ReaderScreen activity) {};
    public void onDeviceError(ReaderScreen activity, a_2.j error) {
        // Five codes share the generic communication message, busy and reset each get their own
        // message, and any other code falls to the general device error. For example, CMD_TIMEOUT
        // shows the communication error, while DEVICE_BUSY shows the busy message.
        switch (error) {
            case COMM_ERROR:
            case CMD_TIMEOUT:
            case CMD_NOT_AVAILABLE:
            case TIMEOUT:
            case UNKNOWN:
                activity.showCommunicationError();
                break;
            case DEVICE_BUSY:
                activity.showDeviceBusyError();
                break;
            case DEVICE_RESET:
                activity.showDeviceResetError();
                break;
            default:
                activity.showDeviceError();
                break;
        }
    };

    public void onWait(ReaderScreen activity) {};
    public void onShow(ReaderScreen activity) {};
    public void onHide(ReaderScreen activity) {};
    public void onPaymentStart(ReaderScreen activity) {};
    public void onAmount(ReaderScreen readerScreen, double amount) {};
    public void onEnter(ReaderScreen activity) {};

    public void onCancel(ReaderScreen activity) {};
    public void onCleanup(ReaderScreen activity) {};

    public void onCommandResult(ReaderController controller, String commandAlias, String commandResult) {};

    public void onRestart(ReaderScreen activity) {
        activity.restartFlow();
    };

    /**
     * A timeout exists only in a state that overrides this. Calling this default always throws, so
     * callers must handle the checked Exception.
     */
    public int getConnectTimeout(ReaderScreen activity) throws Exception {
        throw new Exception("Trying to obtaing connection timeout on invalid state");
    };

    /**
     * Forwards the event to the screen. ProcessingState, ReadingState and ReadyState override this
     * to drop events.
     */
    public void dispatchEvent(ReaderScreen activity, Constants.ReaderEvent event) {
        activity.handleReaderEvent(event);
    }
    /**
     * The transaction is cleared before the reader, and the screen is updated last so that it
     * reflects both clears.
     */
    public void resetReader(ReaderScreen activity) {
        activity.clearTransaction();
        activity.clearReader();
        activity.updateScreen();
    };
}
