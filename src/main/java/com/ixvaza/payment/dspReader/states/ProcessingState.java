/*
 * Handles reader callbacks while a payment is being processed by passing each one to the matching
 * ReaderScreen or ReaderController method. An error and a payment cancel both go to
 * abortProcessing. Completing a step refreshes the screen after it, and a payment start prepares
 * the payment before starting it. Reader events and reset requests are ignored in this state.
 */
package com.ixvaza.payment.dspReader.states;

import com.ixvaza.model.Constants;
import com.ixvaza.payment.dspReader.activities.ReaderController;
import com.ixvaza.payment.dspReader.activities.ReaderScreen;

public class ProcessingState extends ReaderState {
    @Override
    public void onError(ReaderScreen activity) {
        activity.abortProcessing();
    }

    @Override
    public void onCommandResult(ReaderController controller, String commandAlias, String commandResult) {
        // The alias and the result text are both passed on, unlike ReadingState, which drops them.
        controller.handleCommandResult(commandAlias, commandResult);
    }

    @Override
    public void onPrint(ReaderScreen activity) {
        activity.printReceipt();
    }

    @Override
    public void onClose(ReaderScreen activity) {
        activity.closeScreen();
    }

    @Override
    public void onShow(ReaderScreen activity) {
        activity.showProcessingScreen();
    }

    @Override
    public void onRestart(ReaderScreen activity) {
        // Replaces the base restartFlow with restartProcessing, so a restart here re-runs only the
        // processing step.
        activity.restartProcessing();
    }

    @Override
    public void onHide(ReaderScreen activity) {
        activity.hideProcessingScreen();
    }

    @Override
    public void onSwitchChanged(ReaderScreen activity, boolean checked) {
        // A checked switch calls handleSwitchOn and an unchecked one calls handleSwitchOff, so
        // each toggle makes exactly one call.
        if(checked) {
            activity.handleSwitchOn();
        } else {
            activity.handleSwitchOff();
        }
    }

    @Override
    public void onComplete(ReaderScreen activity) {
        activity.completeStep();
        // The screen is updated only after completeStep, so the refresh reflects the completed
        // step.
        activity.updateScreen();
    }

    @Override
    public void onPaymentStart(ReaderScreen activity) {
        activity.preparePayment();
        activity.startPayment();
    }

    @Override
    public void onCancelPayment(ReaderScreen activity) {
        activity.abortProcessing();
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
