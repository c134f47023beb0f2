/*
 * Event names for the reader flow, each with the Spanish text ReaderScreen shows for it.
 */
package com.ixvaza.model;

public class Constants {
    public enum ReaderEvent {
        RECEIPT_PRINTED("Recibo impreso");

        /**
         * Shown as-is in the reader screen's status label by handleReaderEvent.
         */
        public final String mensaje;

        ReaderEvent(String mensaje) {
            this.mensaje = mensaje;
        }
    }
}
