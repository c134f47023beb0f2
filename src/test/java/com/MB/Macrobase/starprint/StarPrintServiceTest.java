/*
 * Exercises the Star print path against a StarPrinter device started once for the class and
 * stopped after it, so every test shares one device and its status flags. Tests either call
 * StarPrintService.print or call Communication.sendCommands directly. Results arrive through
 * callbacks or on the device side, so tests poll with esperar, which also drains the main looper
 * so that posted callbacks run. Other test classes reuse the public esperar helper.
 */
package com.MB.Macrobase.starprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StarPrinter;

@RunWith(RobolectricTestRunner.class)
public class StarPrintServiceTest {
    private static final StarPrinter impresora = new StarPrinter();

    @BeforeClass
    public static void encender() throws Exception {
        impresora.start();
    }

    @AfterClass
    public static void apagar() throws Exception {
        impresora.stop();
    }

    /**
     * Polls up to 300 times, 50 ms apart (about 15 seconds), idling the main looper each round so
     * callbacks posted there can run. The final assertTrue fails the test if the condition never
     * held.
     */
    public static void esperar(BooleanSupplier listo) throws InterruptedException {
        for (int i = 0; i < 300 && !listo.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(listo.getAsBoolean());
    }

    @Test
    public void printEntregaElTexto() throws Exception {
        // print takes no port argument, so the port has to be stored through PrinterSetting before
        // printing.
        new PrinterSetting(RuntimeEnvironment.getApplication()).setPortName("TCP:127.0.0.1");
        PrintDataRequest pedido = new PrintDataRequest();
        pedido.setPrintData("Gracias por su compra");
        pedido.setIncludeCut(true);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The true return alone is not enough; the text is then looked for in what the device
        // received, polling until it shows up.
        assertTrue(new StarPrintService().print(pedido, activity, activity));
        esperar(() -> new String(impresora.received()).contains("Gracias por su compra"));
    }

    /**
     * Sends a single byte to the given port with a 1000 ms timeout. The callback's result is
     * captured in a one-element array because a lambda can only assign into an effectively final
     * holder, and polling stops once the callback has filled it.
     */
    private Communication.Result enviar(String puerto) throws InterruptedException {
        Communication.Result[] r = new Communication.Result[1];
        Communication.sendCommands(this, new byte[] {'x'}, puerto, "", 1000, RuntimeEnvironment.getApplication(),
                (ok, resultado) -> r[0] = resultado);
        esperar(() -> r[0] != null);
        return r[0];
    }

    @Test
    public void elEstadoDeLaImpresoraDecideElResultado() throws Exception {
        // Offline makes the check before sending fail, while an open cover or empty paper fails
        // the check after sending. Each flag is cleared before the next case because the printer
        // is shared.
        impresora.setOffline(true);
        assertEquals(Communication.Result.ErrorBeginCheckedBlock, enviar("TCP:127.0.0.1"));
        impresora.setOffline(false);
        impresora.setCoverOpen(true);
        assertEquals(Communication.Result.ErrorEndCheckedBlock, enviar("TCP:127.0.0.1"));
        impresora.setCoverOpen(false);
        impresora.setPaperEmpty(true);
        assertEquals(Communication.Result.ErrorEndCheckedBlock, enviar("TCP:127.0.0.1"));
        impresora.setPaperEmpty(false);
        assertEquals(Communication.Result.Success, enviar("TCP:127.0.0.1"));
    }

    @Test
    public void sinPuertoNoSeAbre() throws Exception {
        // Both a null port and a loopback address other than the one the device uses fail at
        // opening.
        assertEquals(Communication.Result.ErrorOpenPort, enviar(null));
        assertEquals(Communication.Result.ErrorOpenPort, enviar("TCP:127.0.0.2"));
    }
}
