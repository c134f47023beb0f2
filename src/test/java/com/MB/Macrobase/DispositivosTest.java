package com.MB.Macrobase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.MB.Macrobase.utils.AidUtil;
import com.MB.Macrobase.utils.Sunmi_T1;
import com.bixolon.printer.BixolonPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import standin.ServicioSunmi;

@RunWith(RobolectricTestRunner.class)
@Config(application = DispositivosTest.AppSunmi.class, shadows = DispositivosTest.WebViewUrls.class)
public class DispositivosTest {
    static final String URL = "http://127.0.0.1/pos", MAC = "00:11:22:AA:BB:CC";
    static final String T = "comando 1B 45 00|comando 1B 2D 00|impreso (19.0): ";
    static ServicioSunmi sunmi;
    MainActivity main;

    // La App, con el servicio Sunmi ligado al equipo de prueba
    public static class AppSunmi extends App {
        @Override
        public void onCreate() {
            sunmi = new ServicioSunmi();
            shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName("woyou.aidlservice.jiuiv5", "S"), sunmi);
            super.onCreate();
        }
    }

    @Implements(WebView.class)
    public static class WebViewUrls extends ShadowWebView {
        final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    void iniciar(boolean bluetooth, boolean epson, String... emparejadas) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("usainternet", false).putBoolean("starbarcode", false).putBoolean("stardrawer", false)
                .putBoolean("bluetooth", bluetooth).putBoolean("epsonprint", epson).putString("url", URL).commit();
        Set<BluetoothDevice> pares = new HashSet<>();
        for (String mac : emparejadas) pares.add(ShadowBluetoothDevice.newInstance(mac));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(pares);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        sunmi.registro.clear();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void consola(String linea) {
        shadowOf(web()).getWebChromeClient().onConsoleMessage(new ConsoleMessage(linea, "pos", 1, ConsoleMessage.MessageLevel.LOG));
        idle();
    }

    WebView web() {
        return (WebView) main.findViewById(R.id.wv);
    }

    String registro() {
        return String.join("|", sunmi.registro);
    }

    @Test
    public void impresionImprimeMuestraAbreYCortaSoloDondeSePide() {
        iniciar(false, false);
        consola("{\"impresion\":{\"ticket\":\"Mesa 4\\nTotal Q35.00\",\"Gabeta\":\"SI\",\"Display\":\"GRACIAS\",\"Corte\":\"SI\"}}");
        consola("{\"impresion\":{\"ticket\":\"Mesa 5\",\"Gabeta\":\"NO\",\"Display\":\"\"}}");
        assertEquals(T + "Mesa 4\nTotal Q35.00|avance 3|display: GRACIAS|caja abierta|corte|" + T + "Mesa 5|avance 3", registro());
    }

    @Test
    public void displayEnUnaODosLineas() {
        iniciar(false, false);
        consola("{\"Display\":[{\"mensaje\":\"Total\"},{\"mensaje\":\"Q35.00\"}]}");
        consola("{\"Display\":[{\"mensaje\":\"Bienvenido\"}]}");
        assertEquals("display: Total / Q35.00|display: Bienvenido", registro());
    }

    @Test
    public void ticketLlanoYSetResultImprimenEnLaSunmi() {
        iniciar(false, false);
        consola("Mesa 4");
        assertEquals("javascript: var y = document.getElementById('status').value = 'impreso'", shadowOf(web()).getLastLoadedUrl());
        ((MainActivity.JavaScriptInterface) shadowOf(web()).getJavascriptInterface("MyHandler")).setResult("Mesa 5");
        String gracias = "|avance 3|caja abierta|display: GRACIAS";
        assertEquals(T + "Mesa 4" + gracias + "|" + T + "Mesa 5" + gracias, registro());
    }

    @Test
    public void impresionMalFormadaNoImprimeYLaAppSigue() {
        iniciar(false, false);
        consola("{\"impresion\":{\"ticket\":\"Mesa 4\",\"Corte\":\"SI\"}}");
        consola("{\"Display\":[{\"mensaje\":\"Sigue\"}]}");
        assertEquals("display: Sigue", registro());
    }

    @Test
    public void sinServicioSunmiSoloDejaElLog() {
        iniciar(false, false);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, null);
        AidUtil.getInstance().connectPrinterService(main);
        idle();
        ShadowLog.clear();
        consola("{\"impresion\":{\"ticket\":\"Mesa 4\",\"Gabeta\":\"SI\",\"Display\":\"\",\"Corte\":\"SI\"}}");
        assertEquals("", registro());
        assertEquals(3, ShadowLog.getLogsForTag("AidUtil").size());
    }

    @Test
    public void sunmiT1SeCreaYManejaCortadorYCaja() {
        idle();
        Sunmi_T1 t1 = Robolectric.buildActivity(Sunmi_T1.class).setup().get();
        t1.Cortar_Papel();
        t1.Abrir_caja();
        assertEquals("inicio|corte|caja abierta", registro());
    }

    @Test
    public void conDosBixolonAvisaYNoCargaLaPagina() {
        iniciar(true, false, MAC, "00:11:22:AA:BB:CD");
        assertTrue(ShadowToast.showedToast("Hay mas de una impresora apareada!"));
        assertNull(shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void printBarCodeImprimeElCodigo() {
        iniciar(true, false, MAC);
        consola("printBarCode(),12345678,1,2");
        assertEquals(Arrays.asList("[barcode 67] 12345678", ""), BixolonPrinter.last.printed);
    }

    @Test
    public void tarjetaDeslizadaLlenaTrackYEnvia() {
        iniciar(true, false, MAC);
        consola("getTarjeta()");
        consola("getTarjeta()");
        List<String> urls = ((WebViewUrls) Shadow.extract(web())).urls;
        int antes = urls.size();
        BixolonPrinter.last.swipeCard("B4111^PEREZ/JUAN^2512", "4111=2512");
        idle();
        // Una sola entrega aunque la página pidió la tarjeta dos veces
        assertEquals(Arrays.asList("javascript: var y = document.getElementById('track').value = '%B4111&PEREZ/JUAN&2512_ñ4111¿2512_'",
                "javascript: var z = document.getElementById('enviar').click()"), urls.subList(antes, urls.size()));
    }

    @Test
    public void epsonRecibeElTicketYSusComandos() throws Exception {
        iniciar(false, true, MAC);
        consola("Mesa 4");
        BluetoothDevice epson = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        InputStream socket = shadowOf(epson.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        assertEquals("Mesa 4\u001Dh\u00A2\u001Dw\u0002", new String(socket.readNBytes(socket.available()), "ISO-8859-1"));
    }
}
