package com.MB.Macrobase;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.MB.Macrobase.starprint.PrintDataRequest;
import com.MB.Macrobase.starprint.PrinterFunctions;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starioextension.StarIoExtManager;
import com.starmicronics.starioextension.StarIoExtManagerListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StarPrinter;

@RunWith(RobolectricTestRunner.class)
public class StarTest {
    private static final String GAVETA = "\u001b\u0007\u0014\u0014\u0007"; // ESC BEL: abre la gaveta 1
    private static final StarPrinter impresora = new StarPrinter();
    private SharedPreferences prefs;
    private MainActivity main;

    @BeforeClass
    public static void encender() throws Exception {
        impresora.start();
    }

    @AfterClass
    public static void apagar() throws Exception {
        impresora.stop();
    }

    @Before
    public void preferencias() {
        impresora.setDrawerOpen(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("usainternet", false).putBoolean("starbarcode", false)
                .putBoolean("epsonprint", false).putBoolean("bluetooth", false)
                .putString("url", "http://127.0.0.1/pos").putString("starport", "TCP:127.0.0.1").commit();
    }

    private void iniciar() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Lo que la impresora recibió después de la marca.
    private static String recibido(int marca) {
        return new String(impresora.received(), ISO_8859_1).substring(marca);
    }

    private String consola(String linea) {
        WebView web = main.findViewById(R.id.wv);
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(linea, "", 1, ConsoleMessage.MessageLevel.LOG));
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String alerta() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void tiqueteDePruebaAbreLaGavetaSoloSiEstaCerrada() {
        iniciar();
        int marca = impresora.received().length;
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_test));
        assertTrue(recibido(marca).contains(GAVETA));

        impresora.setDrawerOpen(true);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_test));
        assertEquals("Gaveta está abierta. NO se puede imprimir !", alerta());
    }

    @Test
    public void lineaDeTiqueteDevuelveSuEstadoALaPagina() throws Exception {
        iniciar();
        assertTrue(consola("TOTAL 100.00").endsWith("'impreso'"));
        impresora.setDrawerOpen(true);
        assertTrue(consola("TOTAL 100.00").endsWith("'Gaveta está abierta. NO se puede imprimir !!'"));
        // Leído el estado de la gaveta, el puerto queda libre
        com.MB.Macrobase.starprint.StarPrintServiceTest.esperar(() -> impresora.openConnections() == 0);
    }

    @Test
    public void sinImpresoraLaPaginaRecibeErrorYAlerta() {
        prefs.edit().putString("starport", "TCP:127.0.0.2").commit();
        iniciar();
        assertTrue(consola("TOTAL 100.00").endsWith("'ERROR !, al obtener el estado de la gaveta'"));
        assertEquals("ERROR !, al obtener el estado de la gaveta", alerta());
    }

    @Test
    public void sprintEntregaTextoOImagenSegunLaEmulacion() {
        iniciar();
        PrintDataRequest pedido = new PrintDataRequest();
        pedido.setPrintData("Gracias por su compra");
        pedido.setIncludeCut(true);
        int marca = impresora.received().length;
        main.sprint(pedido, main, main);
        assertTrue(recibido(marca).contains("Gracias por su compra"));

        prefs.edit().putString("staremulation", "StarGraphic").commit();
        marca = impresora.received().length;
        main.sprint(pedido, main, main);
        assertTrue(recibido(marca).contains(new String(PrinterFunctions.createScaleRasterReceiptData(
                StarIoExt.Emulation.StarGraphic, null, null, 576, true, "Gracias por su compra"), ISO_8859_1)));
        assertFalse(recibido(marca).contains("Gracias"));
    }

    @Test
    public void lectorDeCodigosConectaYLlenaLaBusqueda() throws Exception {
        prefs.edit().putBoolean("starbarcode", true).commit();
        int marca = impresora.received().length;
        iniciar();
        // ESC GS B 1: el lector conectado consulta a la impresora.
        com.MB.Macrobase.starprint.StarPrintServiceTest.esperar(() -> recibido(marca).contains("\u001b\u001dB1"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // El lector no responde: el código llega como lo entregaría la librería.
        StarIoExtManagerListener lector = ReflectionHelpers.getField(main, "mStarIoExtManagerListener");
        lector.onBarcodeDataReceive("7501031311309\n".getBytes());
        assertTrue(shadowOf((WebView) main.findViewById(R.id.wv)).getLastLoadedUrl()
                .endsWith("getElementById('menu-input-buscar-por').value = '7501031311309';"));
        ((StarIoExtManager) ReflectionHelpers.getField(main, "mStarIoExtManager")).disconnect(main);
    }
}
