/*
 * Connects ReaderScreen to the a_2 device and to the payments API. Device callbacks and API
 * answers are forwarded to pantalla.state, and the state then calls back into this class or the
 * screen. The tracks from onTracks are held here until handleReadingResult copies them onto the
 * screen, and API failures store their code and message on the screen before the state's onError.
 */
package com.ixvaza.payment.dspReader.activities;

import com.dspread.xpos.a_2;
import com.google.gson.JsonObject;
import com.ixvaza.model.Constants;
import com.ixvaza.model.SessionManager;
import com.ixvaza.utils.httpClient.ApiClient;
import com.ixvaza.utils.httpClient.RetrofitCallback;
import com.ixvaza.utils.httpClient.interfaces.PaymentsInterface;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Drives the card reader and calls the payment API; every result, reader event and reader error
 * goes to the screen's current state.
 */
public class ReaderController implements a_2.Listener {
    private final ReaderScreen pantalla;
    /**
     * Created with this controller as its listener, so onTracks, onError and onPrinted arrive
     * here.
     */
    private final a_2 lector;
    /**
     * Overwritten on each onTracks and read only in handleReadingResult.
     */
    private String track1, track2;

    public ReaderController(ReaderScreen pantalla) {
        this.pantalla = pantalla;
        lector = new a_2(this);
    }

    public void leerTarjeta() {
        lector.startSwipe();
    }

    public void detener() {
        lector.stop();
    }

    public void imprimir(String texto) {
        lector.printText(texto);
    }

    public void enviar(boolean devolucion, JsonObject cuerpo) {
        PaymentsInterface api = ApiClient.create(PaymentsInterface.class);
        // Reads the token from the loaded session, so a user must already be signed in before a
        // payment or refund is sent.
        String token = SessionManager.getInstance().getUser().getToken();
        // The alias tells handleCommandResult which request answered; only "payment" can lead to a
        // printed receipt.
        final String alias = devolucion ? "refund" : "payment";
        (devolucion ? api.makeRefund(token, cuerpo) : api.makePayment(token, cuerpo))
                .enqueue(new RetrofitCallback<JsonObject>(pantalla) {
            @Override
            public void onSuccess(Response<JsonObject> response) {
                // The body is passed as JSON text and stored by handleCommandResult in the
                // screen's respuesta, which ReaderScreen returns to the caller.
                pantalla.state.onCommandResult(ReaderController.this, alias, response.body().toString());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Response<JsonObject> response) {
                fallo(codigo, mensaje);
            }
        });
    }

    private void fallo(int codigo, String mensaje) {
        // Stored first so abortProcessing can return them as "error_code" and "error_message".
        pantalla.codigoError = codigo;
        pantalla.mensajeError = mensaje;
        pantalla.state.onError(pantalla);
    }

    /** The payment API's answer: an approved payment prints its receipt when asked, then the step ends. */
    public void handleCommandResult(String alias, String result) {
        // Stored before the state calls below, because printReceipt and the final result both read
        // respuesta.
        pantalla.respuesta = result;
        // A refund answer or a cleared print switch skips onPrint, and onComplete follows in every
        // case.
        if (alias.equals("payment") && pantalla.imprimir) {
            pantalla.state.onPrint(pantalla);
        }
        pantalla.state.onComplete(pantalla);
    }

    /** The card read: without track 2 the read failed, otherwise the tracks go to the payment. */
    public void handleReadingResult() {
        // A missing or empty track 2 counts as a failed read, while track 1 may be null; for
        // example "" goes to onFail and nothing is copied.
        if (track2 == null || track2.isEmpty()) {
            pantalla.state.onFail(pantalla);
            return;
        }
        pantalla.track1 = track1;
        pantalla.track2 = track2;
        pantalla.state.onComplete(pantalla);
    }

    @Override
    public void onTracks(String track1, String track2) {
        this.track1 = track1;
        this.track2 = track2;
        // The swipe is sent to the state as a command result with alias "swipe" and track 2 as its
        // value.
        pantalla.state.onCommandResult(this, "swipe", track2);
    }

    @Override
    public void onError(a_2.j error) {
        pantalla.state.onDeviceError(pantalla, error);
    }

    @Override
    public void onPrinted() {
        pantalla.state.dispatchEvent(pantalla, Constants.ReaderEvent.RECEIPT_PRINTED);
    }
}
