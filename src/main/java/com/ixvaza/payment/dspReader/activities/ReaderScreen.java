/*
 * Runs one payment or refund as a three-step state machine. pasos holds Reading, Processing and
 * Ready in that order, and paso indexes the current one; a payment goes 0 to 1 to 2, a refund
 * starts at 1. Buttons, the print switch and the controller's callbacks go to the current state,
 * which calls back into the public methods here. Reaching Ready or aborting sets the activity
 * result and finishes, with the API answer or the error.
 */
package com.ixvaza.payment.dspReader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MB.Macrobase.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvaza.model.Constants;
import com.ixvaza.payment.dspReader.states.ProcessingState;
import com.ixvaza.payment.dspReader.states.ReaderState;
import com.ixvaza.payment.dspReader.states.ReadingState;
import com.ixvaza.payment.dspReader.states.ReadyState;

/**
 * Card payment screen. It keeps the current state and hands it every event; the steps are
 * Reading (the card) -> Processing (the payment API) -> Ready (done). A refund starts at Processing.
 */
public class ReaderScreen extends AppCompatActivity {
    /**
     * Index order matters: paso moves through this array by ++, and terminar jumps to index 2.
     */
    private final ReaderState[] pasos = {new ReadingState(), new ProcessingState(), new ReadyState()};
    private int paso;
    /**
     * Package-private so ReaderController can forward events to it; it always equals pasos[paso]
     * after restartFlow.
     */
    ReaderState state;
    ReaderController controller;
    private boolean devolucion;
    private JsonObject cuerpo;
    /**
     * Per-attempt data, cleared by clearTransaction on every restart.
     */
    String track1, track2, respuesta;
    int codigoError;
    String mensajeError;
    /**
     * Follows the print switch; handleCommandResult reads it to decide whether to print after a
     * payment.
     */
    boolean imprimir;
    private TextView estado;
    private ProgressBar progreso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_screen);
        estado = findViewById(R.id.lectorEstado);
        progreso = findViewById(R.id.lectorProgreso);
        devolucion = getIntent().getBooleanExtra("refund", false);
        controller = new ReaderController(this);
        // Every button just passes its click to the current state, so what a click does depends on
        // the step.
        findViewById(R.id.lectorCancelar).setOnClickListener(v -> state.onCancelPayment(this));
        findViewById(R.id.lectorReintentar).setOnClickListener(v -> state.onRestart(this));
        findViewById(R.id.lectorCerrar).setOnClickListener(v -> state.onClose(this));
        ((CompoundButton) findViewById(R.id.lectorImprimir)).setOnCheckedChangeListener(
                (boton, activo) -> state.onSwitchChanged(this, activo));
        // Runs last, after the views and the controller exist, because restartFlow uses both.
        restartFlow();
    }

    @Override
    protected void onDestroy() {
        // The current state cleans up before the activity goes away.
        state.onCleanup(this);
        super.onDestroy();
    }

    // Ends the screen; later answers meet the Ready state, which ignores them.
    private void terminar(int resultado, Intent datos) {
        // Moving to Ready first makes any late device or API callback reach a state that does
        // nothing with it.
        state = pasos[paso = 2];
        // Stops the device before finishing so it stops reading.
        controller.detener();
        setResult(resultado, datos);
        finish();
    }

    public void restartFlow() {
        // Clearing and stopping come first so a retry never reuses old tracks, answers or a
        // running read.
        clearTransaction();
        clearReader();
        // Example: a refund sets paso to 1 and starts at Processing, a payment starts at 0,
        // Reading.
        paso = devolucion ? 1 : 0;
        state = pasos[paso];
        updateScreen();
        // The screen is shown before the step starts, so the state's onShow runs before
        // onPaymentStart.
        state.onPaymentStart(this);
    }

    public void restartProcessing() {
        state.onPaymentStart(this);
    }

    public void clearTransaction() {
        track1 = track2 = respuesta = null;
        codigoError = 0;
        // The default message means an abort without an API error reports "Operación cancelada"
        // with code 0.
        mensajeError = "Operación cancelada";
    }

    public void clearReader() {
        controller.detener();
    }

    public void updateScreen() {
        state.onShow(this);
    }

    /** Builds the request for the payment API from the caller's extras (and the card, once read). */
    public void preparePayment() {
        Intent datos = getIntent();
        cuerpo = new JsonObject();
        if (devolucion) {
            // A refund sends only the operation to reverse and whether it is a cancellation.
            cuerpo.addProperty("operationId", datos.getIntExtra("operationId", 0));
            cuerpo.addProperty("cancellation", datos.getBooleanExtra("cancellation", false));
        } else {
            // Missing extras read as 0 or null, and the tracks are whatever the read left on the
            // screen.
            cuerpo.addProperty("amount", datos.getDoubleExtra("amount", 0));
            cuerpo.addProperty("description", datos.getStringExtra("description"));
            cuerpo.addProperty("currency", datos.getStringExtra("currency"));
            cuerpo.addProperty("reference", datos.getIntExtra("reference", 0));
            cuerpo.addProperty("track1", track1);
            cuerpo.addProperty("track2", track2);
        }
    }

    /** Reading: arms the reader for the card. Processing: sends the request to the payment API. */
    public void startPayment() {
        // Only step 0 reads a card; every later step sends the last body built by preparePayment.
        if (paso == 0) {
            controller.leerTarjeta();
        } else {
            controller.enviar(devolucion, cuerpo);
        }
    }

    /** The current step is done: leave it and start the next one; Ready answers the caller. */
    public void completeStep() {
        // The step being left hides and cleans up before paso moves on.
        state.onHide(this);
        state.onCleanup(this);
        // Example: a payment at paso 1 moves to 2, whose isReady is true, so the screen finishes
        // with RESULT_OK and respuesta in "com.ixvaza.sdk_response".
        state = pasos[++paso];
        if (state.isReady()) {
            terminar(RESULT_OK, new Intent().putExtra("com.ixvaza.sdk_response", respuesta));
        } else {
            state.onPaymentStart(this);
        }
    }

    public void abortProcessing() {
        // The caller gets RESULT_CANCELED with the stored code and message, both set by
        // ReaderController.fallo after an API failure.
        terminar(RESULT_CANCELED, new Intent().putExtra("error_code", codigoError)
                .putExtra("error_message", mensajeError));
    }

    public void closeScreen() {
        // Finishes with RESULT_CANCELED and no data, so the caller gets no error code or message.
        terminar(RESULT_CANCELED, null);
    }

    public void printReceipt() {
        // Reads the receipt fields from the API answer stored in respuesta and sends one text, one
        // field per line, to the device's printer.
        JsonObject r = new JsonParser().parse(respuesta).getAsJsonObject();
        controller.imprimir(r.get("description").getAsString()
                + "\nMonto: " + r.get("currency").getAsString() + " " + r.get("amount").getAsString()
                + "\nTarjeta: " + r.get("cardNumber").getAsString()
                + "\nAutorización: " + r.get("authorizationNumber").getAsString()
                + "\nOperación: " + r.get("operationId").getAsString()
                + "\nReferencia: " + r.get("reference").getAsString());
    }

    public void handleSwitchOn() {
        imprimir = true;
    }

    public void handleSwitchOff() {
        imprimir = false;
    }

    public void showReadingScreen() {
        estado.setText("Deslice la tarjeta");
        progreso.setVisibility(View.GONE);
    }

    public void showProcessingScreen() {
        estado.setText("Procesando...");
        progreso.setVisibility(View.VISIBLE);
    }

    public void hideProcessingScreen() {
        progreso.setVisibility(View.GONE);
    }

    public void handleReadFailure() {
        estado.setText("No se pudo leer la tarjeta, deslícela de nuevo");
        // Arms the device for another swipe right away.
        controller.leerTarjeta();
    }

    public void cleanUpReading() {
        controller.detener();
    }

    public void handleReaderEvent(Constants.ReaderEvent event) {
        estado.setText(event.mensaje);
    }

    public void showCommunicationError() {
        estado.setText("Error de comunicación con el lector");
    }

    public void showDeviceBusyError() {
        estado.setText("El lector está ocupado");
    }

    public void showDeviceResetError() {
        estado.setText("El lector se reinició");
    }

    public void showDeviceError() {
        estado.setText("Error del lector");
    }
}
