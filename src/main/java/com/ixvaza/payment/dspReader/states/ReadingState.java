/*
 * Handles reader callbacks while card data is being read, passing show, fail, cleanup, switch,
 * completion and payment-start events to ReaderScreen. Any command result, whatever its alias or
 * text, triggers handleReadingResult on the controller. Reader events and reset requests are
 * ignored in this state.
 */
package com.ixvaza.payment.dspReader.states;

import com.ixvaza.model.Constants;
import com.ixvaza.payment.dspReader.activities.ReaderController;
import com.ixvaza.payment.dspReader.activities.ReaderScreen;

public class ReadingState extends ReaderState {
    @Override
    public void onComplete(ReaderScreen activity) {
        activity.completeStep();
        activity.updateScreen();
    }

    @Override
    public void onCommandResult(ReaderController controller, String commandAlias, String commandResult) {
        // Neither the alias nor the result text is passed on, so the controller cannot tell which
        // command finished.
        controller.handleReadingResult();
    }

    @Override
    public void onPaymentStart(ReaderScreen activity) {
        activity.preparePayment();
        activity.startPayment();
    }

    @Override
    public void onShow(ReaderScreen activity) {
        activity.showReadingScreen();
    }

    @Override
    public void onFail(ReaderScreen activity) {
        activity.handleReadFailure();
    }

    @Override
    public void onSwitchChanged(ReaderScreen activity, boolean checked) {
        if(checked) {
            activity.handleSwitchOn();
        } else {
            activity.handleSwitchOff();
        }
    }

    @Override
    public void onCleanup(ReaderScreen activity) {
        activity.cleanUpReading();
    }

    @Override
    public void dispatchEvent(ReaderScreen activity, Constants.ReaderEvent event) {
        // Do nothing
    }

    @Override
    public void resetReader(ReaderScreen activity) {
        //Do nothing
    };
}
