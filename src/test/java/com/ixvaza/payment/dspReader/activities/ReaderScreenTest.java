/*
 * Drives ReaderScreen, the card reader screen that MainActivity starts when the page logs a
 * payment or refund message, against one ApiPagos server shared by the class. abrir delivers the
 * console line, takes the intent MainActivity started and builds the screen from it. Swipes and
 * reader faults are injected through a_2's static methods. responder waits for the screen to
 * finish, passes its result back to MainActivity and reads the javascript: reply loaded in the
 * page. Some tests call reader states directly to check which events and errors each one acts on.
 */
package com.ixvaza.payment.dspReader.activities;

import static com.ixvaza.model.MiPosSDKTest.esperar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.TextView;

import com.MB.Macrobase.MainActivity;
import com.MB.Macrobase.R;
import com.dspread.xpos.a_2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvaza.model.Constants;
import com.ixvaza.model.SessionManager;
import com.ixvaza.payment.dspReader.states.ProcessingState;
import com.ixvaza.payment.dspReader.states.ReaderState;
import com.ixvaza.payment.dspReader.states.ReadingState;
import com.ixvaza.payment.dspReader.states.ReadyState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.ApiPagos;

@RunWith(RobolectricTestRunner.class)
public class ReaderScreenTest {
    /**
     * The payment request as the page sends it. Amount and reference are strings here but come
     * back numeric in the reply.
     */
    private static final String PAGO = "{\"Pago\":{\"Monto\":\"35.00\",\"Descripcion\":\"Mesa 4\",\"Referencia\":\"435\"}}";
    /**
     * Valid track data for the same card. tarjetaVencidaDevuelveElErrorYNadaAprobado changes only
     * the track 2 digits after the separator, which is enough to get an expired card.
     */
    private static final String T1 = "B4111111111111111^PEREZ/JUAN^3012101", T2 = "4111111111111111=3012101";
    private static final String LEYENDO = "Deslice la tarjeta", PROCESANDO = "Procesando...";
    private static ApiPagos api;
    private MainActivity main;
    private Intent pedido;

    @Before
    public void setUp() throws Exception {
        // The server is started once, because the static field survives between tests; only the
        // preferences and the activity are rebuilt. It registers MainActivity's own static tokens
        // so that the activity's login succeeds.
        if (api == null) {
            api = new ApiPagos(0);
            api.registrarUsuario(MainActivity.developerToken, MainActivity.userToken, "Caja 1");
            api.start();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("usainternet", false).putBoolean("bluetooth", false).putBoolean("epsonprint", false)
                .putBoolean("starbarcode", false).putBoolean("stardrawer", false)
                .putString("url", "http://127.0.0.1/pos").putString("api_url", api.getUrl()).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Login finishes asynchronously, and waiting for the user keeps a request from being sent
        // before a token exists.
        esperar(() -> SessionManager.getInstance().getUser() != null);
    }

    private WebView web() {
        return (WebView) main.findViewById(R.id.wv);
    }

    // The page logs a line; the screen MainActivity starts for it is built
    private ReaderScreen abrir(String linea) {
        shadowOf(web()).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(linea, "pos", 1, ConsoleMessage.MessageLevel.LOG));
        pedido = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ReaderScreen.class, pedido).setup().get();
    }

    // Waits for the screen's result, hands it to MainActivity and returns the page's last URL
    private String responder(ReaderScreen s) throws InterruptedException {
        esperar(s::isFinishing);
        shadowOf(main).receiveResult(pedido, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        return shadowOf(web()).getLastLoadedUrl();
    }

    private static JsonObject respuesta(String url) {
        assertTrue(url.startsWith("javascript:respuestaMensajeriaCredomaticApp('"));
        // 45 is the length of the prefix checked just above, and the last 2 characters are the
        // closing quote and parenthesis. What remains is the JSON reply.
        return new JsonParser().parse(url.substring(45, url.length() - 2)).getAsJsonObject();
    }

    private static String estado(ReaderScreen s) {
        return ((TextView) s.findViewById(R.id.lectorEstado)).getText().toString();
    }

    private JsonObject pagar() throws InterruptedException {
        ReaderScreen s = abrir(PAGO);
        assertEquals(LEYENDO, estado(s));
        // After the swipe, the screen moves from reading to processing and shows its progress bar
        // while the payment is sent.
        assertTrue(a_2.swipeCard(T1, T2));
        assertEquals(PROCESANDO, estado(s));
        assertEquals(View.VISIBLE, s.findViewById(R.id.lectorProgreso).getVisibility());
        return respuesta(responder(s));
    }

    @Test
    public void pagoAprobadoLlegaALaPagina() throws Exception {
        JsonObject r = pagar();
        assertEquals("APPROVED", r.get("status").getAsString());
        assertEquals(35.0, r.get("amount").getAsDouble(), 0);
        assertEquals(435, r.get("reference").getAsInt());
        // Only the last four digits of the card number are returned.
        assertEquals("************1111", r.get("cardNumber").getAsString());
    }

    @Test
    public void devolucionDeLaOperacion() throws Exception {
        int id = pagar().get("operationId").getAsInt();
        // A refund needs no swipe: the screen opens directly in processing and refunds the
        // operation just paid.
        ReaderScreen s = abrir("{\"refund\":{\"coperacion\":\"" + id + "\",\"parcial\":\"false\"}}");
        assertEquals(PROCESANDO, estado(s));
        JsonObject r = respuesta(responder(s));
        assertEquals("REFUNDED", r.get("status").getAsString());
        assertEquals(id, r.get("originalOperationId").getAsInt());
    }

    @Test
    public void errorDeComunicacionDelLector() {
        ReaderScreen s = abrir(PAGO);
        // A communication error is shown on the screen, and the screen stays open.
        assertTrue(a_2.fail(a_2.j.COMM_ERROR));
        assertEquals("Error de comunicación con el lector", estado(s));
        assertFalse(s.isFinishing());
    }

    @Test
    public void tarjetaVencidaDevuelveElErrorYNadaAprobado() throws Exception {
        ReaderScreen s = abrir(PAGO);
        a_2.swipeCard(T1, "4111111111111111=1901101");
        String url = responder(s);
        Intent r = shadowOf(s).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        // The declined swipe finishes with RESULT_CANCELED and error_code and error_message
        // extras. MainActivity passes these to the page as code-message text.
        assertEquals(51, r.getIntExtra("error_code", 0));
        assertEquals("Tarjeta vencida", r.getStringExtra("error_message"));
        assertEquals("javascript:respuestaMensajeriaCredomaticApp('51-Tarjeta vencida')", url);
    }

    @Test
    public void estadosIgnoranEventosYReinicioDelLector() {
        ReaderScreen s = abrir(PAGO);
        // The reading, processing and ready states all ignore a printed receipt and a reset, so
        // the screen stays in reading.
        for (ReaderState e : new ReaderState[]{new ReadingState(), new ProcessingState(), new ReadyState()}) {
            e.dispatchEvent(s, Constants.ReaderEvent.RECEIPT_PRINTED);
            e.resetReader(s);
        }
        assertEquals(LEYENDO, estado(s));
        assertTrue(a_2.fail(a_2.j.DEVICE_BUSY));
        // A ReaderState with no overrides shows the receipt message for RECEIPT_PRINTED and
        // re-arms reading on reset.
        ReaderState base = new ReaderState() {};
        base.dispatchEvent(s, Constants.ReaderEvent.RECEIPT_PRINTED);
        assertEquals("Recibo impreso", estado(s));
        s.findViewById(R.id.lectorReintentar).performClick();
        base.resetReader(s);
        assertEquals(LEYENDO, estado(s));
        assertFalse(a_2.fail(a_2.j.UNKNOWN));
    }

    @Test
    public void reiniciarLecturaRearmaYProcesoSoloReenvia() throws Exception {
        ReaderScreen s = abrir(PAGO);
        // After a timeout, Reintentar re-arms reading. Once a swipe is in processing, Reintentar
        // keeps the processing status, and the payment still ends approved.
        assertTrue(a_2.fail(a_2.j.TIMEOUT));
        s.findViewById(R.id.lectorReintentar).performClick();
        assertEquals(LEYENDO, estado(s));
        assertTrue(a_2.swipeCard(T1, T2));
        s.findViewById(R.id.lectorReintentar).performClick();
        assertEquals(PROCESANDO, estado(s));
        assertFalse(a_2.fail(a_2.j.UNKNOWN));
        assertEquals("APPROVED", respuesta(responder(s)).get("status").getAsString());
    }

    @Test
    public void erroresDelLectorPorEstado() {
        ReaderScreen s = abrir(PAGO);
        String comunicacion = "Error de comunicación con el lector";
        String[] esperado = {comunicacion, comunicacion, comunicacion, comunicacion, comunicacion,
                "El lector está ocupado", "El lector se reinició"};
        // Each reader error is shown through the current state: the first five ordinals share the
        // communication text, and the last two get the busy and reset texts. A ReadyState
        // afterwards ignores COMM_ERROR and leaves the text unchanged.
        for (a_2.j e : a_2.j.values()) {
            s.state.onDeviceError(s, e);
            assertEquals(esperado[e.ordinal()], estado(s));
            new ReadyState().onDeviceError(s, a_2.j.COMM_ERROR);
            assertEquals(esperado[e.ordinal()], estado(s));
        }
    }
}
