/*
 * Runs the whole app under Robolectric against simulated hardware. It starts the StarPrinter and
 * ApiPagos servers, seeds preferences and bonded Bluetooth devices, builds MainActivity, then
 * replays each line of -Dlineas as a subsidiary pick, a menu choice or a page console message.
 * After each line it waits, swipes a card and answers a pending ReaderScreen, then informar prints
 * only what is new since the last report. The WebView shadow fills the static URLS list, whose
 * growth also ends esperar early.
 */
package com.MB.Macrobase;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bixolon.printer.BixolonPrinter;
import com.dspread.xpos.a_2;
import com.google.gson.JsonObject;
import com.ixvaza.model.SessionManager;
import com.ixvaza.payment.dspReader.activities.ReaderScreen;
import com.ixvaza.profileSettings.SdkSelectSubsidiaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import standin.ApiPagos;
import standin.ServicioSunmi;
import standin.StarPrinter;

/**
 * Arranque de la aplicación bajo Robolectric: hace la parte del equipo (servicio Sunmi, impresora
 * Bluetooth emparejada, impresora Star y API de pagos de prueba en esta máquina, la persona que
 * desliza la tarjeta) y la de la página web (cada línea del archivo -Dlineas es un mensaje LOG de
 * su consola). Imprime lo que recibió cada equipo y cada URL javascript: que la app devolvió.
 * Ver README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Inicio.Equipo.class, shadows = Inicio.WebViewUrls.class)
public class Inicio {
    /**
     * Static because Robolectric creates the shadow instance itself; the list is never cleared,
     * and the field urls marks how much of it has been printed.
     */
    static final List<String> URLS = new ArrayList<>();
    /**
     * Assigned in Equipo.onCreate, which Robolectric runs before the test method, so informar can
     * read its registro.
     */
    static ServicioSunmi sunmi;

    // El equipo Sunmi: su servicio de impresión responde a la App
    public static class Equipo extends App {
        @Override
        public void onCreate() {
            sunmi = new ServicioSunmi();
            // Registered before super.onCreate so any bindService made while App starts up already
            // reaches sunmi.
            shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName("woyou.aidlservice.jiuiv5", "ServicioSunmi"), sunmi);
            super.onCreate();
        }
    }

    @Implements(WebView.class)
    public static class WebViewUrls extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * The same pair of tracks is swiped on BixolonPrinter.last and through a_2.
     */
    private final String pista1 = System.getProperty("pista1", "%B4111111111111111^PEREZ/JUAN^3012101?");
    private final String pista2 = System.getProperty("pista2", ";4111111111111111=3012101?");
    /**
     * Report cursors: urls indexes URLS, operaciones indexes the API operations, star is an offset
     * into the StarPrinter bytes, and toasts is the toast count already seen.
     */
    private int urls, toasts, operaciones, star;
    private final ByteArrayOutputStream epsonRecibido = new ByteArrayOutputStream();
    private AlertDialog alerta;

    @Test
    public void iniciar() throws Exception {
        // -Dlineas is required: without it Paths.get receives null and the run stops with a
        // NullPointerException.
        List<String> lineas = Files.readAllLines(Paths.get(System.getProperty("lineas")), StandardCharsets.UTF_8);
        StarPrinter impresoraStar = new StarPrinter();
        impresoraStar.setDrawerOpen(Boolean.getBoolean("gavetaAbierta"));
        impresoraStar.start();
        ApiPagos api = new ApiPagos(0);
        api.registrarUsuario(MainActivity.developerToken, MainActivity.userToken, "Caja 1");
        // A comma list of id=name with a split limit of 2, so a name may contain '='.
        // "1=Central,2=Norte" adds ids 1 and 2; an entry without '=' or with a non-numeric id
        // throws.
        for (String sucursal : System.getProperty("sucursales", "1=Central").split(",")) {
            String[] kv = sucursal.split("=", 2);
            api.agregarSucursal(MainActivity.userToken, Integer.parseInt(kv[0].trim()), kv[1].trim());
        }
        api.start();

        // Fixed values go in first, so the same key in -Dpreferencias replaces them before the
        // single commit.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("url", "http://127.0.0.1/pos").putBoolean("usainternet", false)
                .putString("starport", "TCP:127.0.0.1").putString("api_url", api.getUrl());
        // Whitespace-separated key=value tokens: "true" or "false" become booleans and anything
        // else a string, so "bluetooth=true tamanopapel=80" stores a boolean and the string "80".
        // Tokens without '=', such as the lone empty token of an unset property, are skipped.
        for (String p : System.getProperty("preferencias", "").trim().split("\\s+")) {
            String[] kv = p.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[1].equals("true") || kv[1].equals("false")) prefs.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            else prefs.putString(kv[0], kv[1]);
        }
        prefs.commit();
        // Read back after the commit so a mac from -Dpreferencias wins; uppercased because
        // BluetoothAdapter accepts only upper-case hex addresses.
        String mac = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("mac", "00:11:22:AA:BB:CC").toUpperCase();
        Set<BluetoothDevice> pares = new HashSet<>();
        for (String m : System.getProperty("emparejadas", mac).split(",")) pares.add(ShadowBluetoothDevice.newInstance(m.trim()));
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        shadowOf(adaptador).setBondedDevices(pares);
        InputStream epson = shadowOf(adaptador.getRemoteDevice(mac).createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        // Started before the activity so that writes made during startup are drained too.
        copiarEpson(epson);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With 0 ms the do-while still runs one pass: it idles the main looper 100 ms, sleeps 20
        // ms and stops because the deadline has passed.
        esperar(0);
        System.out.println("== Inicio: " + ((TextView) main.findViewById(R.id.txt)).getText());
        informar(impresoraStar, api, epson);
        for (String linea : lineas) {
            if (linea.isEmpty()) continue;
            if (linea.startsWith("sucursal:")) {
                sucursal(Integer.parseInt(linea.substring(9).trim()));
            } else if (linea.startsWith("menu:")) {
                System.out.println("== Menú: " + linea.substring(5));
                // The text after "menu:" is looked up as a field of R.id by reflection; an unknown
                // name throws NoSuchFieldException and ends the run.
                main.onOptionsItemSelected(new RoboMenuItem(R.id.class.getField(linea.substring(5)).getInt(null)));
            } else {
                System.out.println("== Consola: " + linea);
                shadowOf((WebView) main.findViewById(R.id.wv)).getWebChromeClient()
                        .onConsoleMessage(new ConsoleMessage(linea, "pos", 1, ConsoleMessage.MessageLevel.LOG));
            }
            esperar(1500);
            // The swipe is sent after every line whenever a BixolonPrinter exists, whether or not
            // the page asked for a card.
            if (BixolonPrinter.last != null) BixolonPrinter.last.swipeCard(pista1, pista2);
            // Taking the next started-for-result activity removes it from the queue; only a
            // ReaderScreen request is answered, and any other is dropped.
            ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
            if (pedido != null && pedido.intent.getComponent().getClassName().equals(ReaderScreen.class.getName())) {
                lector(main, pedido);
            }
            esperar(1500);
            informar(impresoraStar, api, epson);
        }
        impresoraStar.stop();
        api.stop();
    }

    // La pantalla del lector: la persona desliza su tarjeta cuando se le pide
    private void lector(MainActivity main, ShadowActivity.IntentForResult pedido) throws Exception {
        ReaderScreen pantalla = Robolectric.buildActivity(ReaderScreen.class, pedido.intent).setup().get();
        TextView estado = pantalla.findViewById(R.id.lectorEstado);
        String visto = "";
        // The reader gets at most 10 s of real time before its current result is sent back.
        long fin = System.currentTimeMillis() + 10000;
        while (true) {
            if (!estado.getText().toString().equals(visto)) System.out.println("   lector: " + (visto = estado.getText().toString()));
            if (pantalla.isFinishing() || System.currentTimeMillis() > fin) break;
            // A swipe is tried on every pass; the loop waits 50 ms only when a_2.swipeCard returns
            // false.
            if (a_2.swipeCard(pista1, pista2)) System.out.println("   lector: tarjeta deslizada");
            else esperar(50);
        }
        Intent resultado = shadowOf(pantalla).getResultIntent();
        System.out.println("   lector: resultado " + shadowOf(pantalla).getResultCode() + (resultado == null ? "" : " " + resultado.getExtras()));
        // receiveResult matches the original request intent, so MainActivity's onActivityResult
        // receives its own request code with the screen's result.
        shadowOf(main).receiveResult(pedido.intent, shadowOf(pantalla).getResultCode(), resultado);
    }

    // La pantalla de sucursales: la persona elige la de la posición dada
    private void sucursal(int posicion) throws Exception {
        System.out.println("== Sucursal: " + posicion);
        SdkSelectSubsidiaryActivity pantalla = Robolectric.buildActivity(SdkSelectSubsidiaryActivity.class).setup().get();
        ListView lista = pantalla.findViewById(R.id.listaSucursales);
        for (int i = 0; i < lista.getCount(); i++) System.out.println("   lista: " + i + " " + lista.getItemAtPosition(i));
        // Positions past the end only print a notice, and nothing is clicked.
        if (posicion >= lista.getCount()) {
            System.out.println("   no hay sucursal en esa posición");
            return;
        }
        shadowOf(lista).performItemClick(posicion);
        // Waits up to 3 s for the screen to finish; esperar idles the main looper, which is where
        // ApiClient delivers Retrofit answers.
        long fin = System.currentTimeMillis() + 3000;
        while (!pantalla.isFinishing() && System.currentTimeMillis() < fin) esperar(50);
        System.out.println("   sucursales: resultado " + shadowOf(pantalla).getResultCode() + ", elegida "
                + SessionManager.getInstance().getSetting().getSubsidiaryId());
    }

    // El socket de la Epson guarda sólo 1 KB: un hilo copia lo que la app escribe mientras lo escribe.
    // Lee con el monitor del socket tomado, así informar (que lo toma también) tiene todo lo leído.
    private void copiarEpson(InputStream epson) {
        // read blocks until bytes arrive and returns -1 at end of stream, which ends the copy.
        Thread copia = new Thread(() -> {
            byte[] b = new byte[1024];
            try {
                while (true) {
                    synchronized (epson) {
                        int n = epson.read(b);
                        if (n < 0) return;
                        epsonRecibido.write(b, 0, n);
                    }
                }
            } catch (IOException fin) {
                // socket cerrado o fin de la corrida
            }
        }, "Epson");
        copia.setDaemon(true);
        copia.start();
    }

    /**
     * Each pass advances the main looper's clock by 100 ms, running due tasks, then sleeps 20 ms
     * of real time for the server and socket threads. It stops at the real-time deadline or as
     * soon as URLS holds more entries than have been reported.
     */
    private void esperar(long ms) throws InterruptedException {
        long fin = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < fin && URLS.size() == urls);
    }

    private void informar(StarPrinter impresoraStar, ApiPagos api, InputStream epson) throws Exception {
        for (String s : sunmi.registro) System.out.println("   Sunmi: " + s);
        sunmi.registro.clear();
        if (BixolonPrinter.last != null) {
            for (String s : BixolonPrinter.last.printed) System.out.println("   Bixolon: " + s);
            BixolonPrinter.last.printed.clear();
        }
        byte[] e;
        // Uses the same monitor as the copy thread: it takes what is still available, adds it to
        // what was already copied, and resets the buffer for the next report.
        synchronized (epson) {
            e = new byte[epson.available()];
            epson.read(e);
            epsonRecibido.write(e);
            e = epsonRecibido.toByteArray();
            epsonRecibido.reset();
        }
        if (e.length > 0) System.out.println("   Epson: " + visible(e));
        // Lo recibido por la Star, sin las consultas de estado y del lector de códigos
        byte[] s = impresoraStar.received();
        ByteArrayOutputStream datos = new ByteArrayOutputStream();
        // star resumes at the last examined byte, so only new bytes of received() are filtered. A
        // 4-byte group starting 1b 1d 42 is skipped once all four bytes are present, and zero
        // bytes are dropped.
        for (; star < s.length; star++) {
            if (s[star] == 0x1b && star + 3 < s.length && s[star + 1] == 0x1d && s[star + 2] == 0x42) star += 3;
            else if (s[star] != 0) datos.write(s[star]);
        }
        if (datos.size() > 0) System.out.println("   Star: " + visible(datos.toByteArray()) + "  [" + hex(datos.toByteArray()) + "]");
        List<JsonObject> ops = api.getOperaciones();
        for (; operaciones < ops.size(); operaciones++) System.out.println("   API de pagos: " + ops.get(operaciones));
        if (ShadowToast.shownToastCount() > toasts) System.out.println("   Toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        if (a != null && a != alerta) System.out.println("   Alerta: " + shadowOf(a).getMessage());
        alerta = a;
        for (; urls < URLS.size(); urls++) System.out.println("   -> " + URLS.get(urls));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // Shows at most 24 bytes as hex; with 30 bytes the first 24 are shown, followed by "…".
        for (int i = 0; i < b.length && i < 24; i++) sb.append(String.format("%02x ", b[i]));
        return sb.append(b.length > 24 ? "…" : "").toString().trim();
    }

    // Texto legible de lo recibido: los bytes de control como '.'
    private static String visible(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // Java bytes above 0x7f are negative, so they also print as '.', like control bytes other
        // than newline.
        for (byte c : b) sb.append(c >= 0x20 || c == '\n' ? (char) (c & 0xff) : '.');
        // Any run of four or more dots, including dots in the data itself, is shortened to "…".
        return sb.toString().replaceAll("\\.{4,}", "…");
    }
}
