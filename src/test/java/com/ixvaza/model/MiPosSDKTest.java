/*
 * Runs MainActivity against a local ApiPagos server, so the payment SDK logs in at creation and
 * then answers requests the page sends as console messages. Each test registers a user with branch
 * 7, starts the server, points api_url at it, and waits until the SessionManager token matches the
 * server's session. Payments are posted straight to the server's payments endpoint, then queried,
 * mailed or batched through the console bridge. The reply to each request arrives as a javascript:
 * URL loaded in the WebView.
 */
package com.ixvaza.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.MB.Macrobase.MainActivity;
import com.MB.Macrobase.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.ApiPagos;

@RunWith(RobolectricTestRunner.class)
public class MiPosSDKTest {
    /**
     * P is the prefix of every reply URL. consola strips it, so tests see the raw argument
     * including the closing quote and parenthesis.
     */
    static final String U = "YOUR_USER_TOKEN", P = "javascript:respuestaMensajeriaCredomaticApp('";
    private ApiPagos api;
    private WebView wv;

    @Before
    public void iniciar() throws Exception {
        api = new ApiPagos(0);
        api.registrarUsuario("YOUR_DEVELOPER_TOKEN", U, "Caja 1");
        api.agregarSucursal(U, 7, "Centro");
        api.start();
        // The preferences are written before the activity is built, and api_url sends the SDK's
        // requests to this test's server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("usainternet", false).putBoolean("bluetooth", false).putBoolean("epsonprint", false)
                .putBoolean("starbarcode", false).putBoolean("stardrawer", false)
                .putString("url", "http://127.0.0.1/pos").putString("api_url", api.getUrl()).commit();
        wv = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.wv);
        // Login completes after setup returns, so no test body runs until the session is in place.
        esperarSesion(api, U);
    }

    @After
    public void parar() {
        api.stop();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 seconds), idling the main looper between checks.
     * The other SDK test classes import it.
     */
    public static void esperar(BooleanSupplier listo) throws InterruptedException {
        for (int i = 0; i < 250 && !listo.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(listo.getAsBoolean());
    }

    public static void esperarSesion(ApiPagos api, String userToken) throws InterruptedException {
        // The condition holds only when the server has issued a session for this user and the
        // SessionManager singleton holds a user with that same token. A user left over from an
        // earlier test therefore does not pass.
        esperar(() -> api.getSesion(userToken) != null && SessionManager.getInstance().getUser() != null
                && api.getSesion(userToken).equals(SessionManager.getInstance().getUser().getToken()));
    }

    private String consola(String mensaje) throws InterruptedException {
        // The wait compares against the URL loaded before the message, so an earlier reply is not
        // taken for this one.
        String antes = shadowOf(wv).getLastLoadedUrl();
        shadowOf(wv).getWebChromeClient().onConsoleMessage(new ConsoleMessage(mensaje, "", 1, ConsoleMessage.MessageLevel.LOG));
        esperar(() -> shadowOf(wv).getLastLoadedUrl() != antes && shadowOf(wv).getLastLoadedUrl().startsWith(P));
        return shadowOf(wv).getLastLoadedUrl().substring(P.length());
    }

    private int pagar() throws Exception {
        // Posts a payment of 25.5 with reference 435 directly to the server, authorised with the
        // SDK's current token, and returns the operationId from the JSON reply.
        HttpURLConnection c = (HttpURLConnection) new URL(api.getUrl() + "payments").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", SessionManager.getInstance().getUser().getToken());
        c.getOutputStream().write(("{\"amount\":25.5,\"description\":\"Almuerzo\",\"currency\":\"320\",\"reference\":435,"
                + "\"track1\":\"\",\"track2\":\"4111111111111234=9912101\"}").getBytes());
        return new Gson().fromJson(new InputStreamReader(c.getInputStream()), JsonObject.class).get("operationId").getAsInt();
    }

    @Test
    public void iniciaSesionAlCrearYLaGuarda() {
        // Login also fetches the settings: the first subsidiary is branch 7 registered in iniciar,
        // and the session token is saved under sdk_user.
        assertEquals(7, SessionManager.getInstance().getSetting().getSubsidiaries().get(0).getId());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("sdk_user", "").contains(api.getSesion(U)));
    }

    @Test
    public void consultaPorReferencia() throws Exception {
        int id = pagar();
        String r = consola("{\"GetInfoByreference\":{\"Reference\":435}}");
        assertTrue(r, r.startsWith("{\"operationId\":" + id + ",\"status\":\"APPROVED\"") && r.contains("************1234"));
    }

    @Test
    public void consultaPorOperacion() throws Exception {
        int id = pagar();
        String r = consola("{\"GetInfoByOperationID\":{\"OperationID\":" + id + "}}");
        assertTrue(r, r.startsWith("{\"operationId\":" + id + ",") && r.contains("\"amount\":25.5"));
    }

    @Test
    public void enviaElReciboPorCorreo() throws Exception {
        int id = pagar();
        String r = consola("{\"EnviarRecivoMail\":{\"OperationID\":" + id + ",\"Mail\":\"caja@example.com\"}}");
        assertTrue(r, r.contains("\"status\":\"SENT\""));
        assertEquals("caja@example.com", api.getCorreos().get(0).get("email").getAsString());
    }

    @Test
    public void informaLosLotes() throws Exception {
        pagar();
        pagar();
        String r = consola("{\"retrieveBatchInformation\":{}}");
        // Two payments of 25.5 land in the same open batch 1, giving 2 operations and sales of
        // 51.0.
        assertTrue(r, r.contains("{\"batchId\":1,\"status\":\"OPEN\",\"operations\":2,\"sales\":51.0"));
    }

    @Test
    public void cierraUnLoteYDespuesTodos() throws Exception {
        pagar();
        // Closing batch 1 puts the next payment in batch 2. batchID 0 then closes all open
        // batches, and the already closed batch 1 is not listed again.
        assertTrue(consola("{\"closeBatch\":{\"batchID\":1}}").startsWith("{\"batchId\":1,\"status\":\"CLOSED\""));
        pagar();
        String r = consola("{\"closeBatch\":{\"batchID\":0}}");
        assertTrue(r, r.startsWith("{\"batches\":[{\"batchId\":2,\"status\":\"CLOSED\"") && !r.contains("\"batchId\":1"));
    }

    @Test
    public void laRespuestaDeErrorLlegaConSuCodigoYMensaje() throws Exception {
        // Errors come back as code-message text rather than JSON. With no payment made, both
        // lookups give 404.
        assertEquals("404-Operación no encontrada')", consola("{\"GetInfoByOperationID\":{\"OperationID\":99}}"));
        assertEquals("404-Referencia no encontrada')", consola("{\"GetInfoByreference\":{\"Reference\":435}}"));
    }

    @Test
    public void sinServidorLlegaLaFalla() throws Exception {
        api.stop();
        // With the server stopped, the reply carries code 0 and the connection message.
        assertTrue(consola("{\"retrieveBatchInformation\":{}}").startsWith("0-Sin conexión"));
    }
}
