/*
 * Callback contract for the SDK operations that return without the reader screen.
 */
package com.ixvaza.model;

public class SDK {

    // Respuesta de las operaciones del SDK que no pasan por la pantalla del lector
    public interface OperationCompletion {
        /**
         * Receives the response body as JSON text.
         */
        void onOperationCompletion(String operationResponse);

        /**
         * Receives the numeric code and text the HTTP layer reported.
         */
        void onOperationFailed(int errorCode, String errorDescription);
    }
}
