/*
 * Marks the reader as ready: isReady returns true. Device errors, reader events and reset requests
 * are ignored instead of getting the base behaviour.
 */
package com.ixvaza.payment.dspReader.states;

import com.dspread.xpos.a_2;
import com.ixvaza.model.Constants;
import com.ixvaza.payment.dspReader.activities.ReaderScreen;

public class ReadyState extends ReaderState {
    @Override
    public void onDeviceError(ReaderScreen activity, a_2.j error) {
        // Do nothing
    }

    @Override
    public void dispatchEvent(ReaderScreen activity, Constants.ReaderEvent event) {
        // Do nothing
    }

    @Override
    public void resetReader(ReaderScreen activity) {
        // Do nothing
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
