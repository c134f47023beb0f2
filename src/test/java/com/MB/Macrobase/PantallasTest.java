/*
 * Robolectric tests of MainActivity and the screens it opens: startup with one bonded printer,
 * link handling and the JavaScript bridge, the no-Bluetooth dialog, LoginActivity's password gate,
 * SettingsActivity and MessageActivity. preferencias sets a fixed baseline before each test. A
 * test changes keys first and then calls iniciar, because MainActivity reads the preferences while
 * it is built.
 */
package com.MB.Macrobase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.media.ToneGenerator;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.Menu;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.MB.Macrobase.starprint.portsearch.SearchPortActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PantallasTest {
    private SharedPreferences prefs;

    @Before
    public void preferencias() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The "ip" value doubles as the password that entrar types and as the text the page
        // receives; commit writes it before any activity is built.
        prefs.edit().putBoolean("usainternet", false).putBoolean("starbarcode", false)
                .putBoolean("stardrawer", false).putBoolean("epsonprint", false).putBoolean("bluetooth", false)
                .putString("url", "http://127.0.0.1/pos").putString("ip", "7.7").commit();
    }

    private MainActivity iniciar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks queued during setup, such as the page load, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private WebView web(MainActivity main) {
        return (WebView) main.findViewById(R.id.wv);
    }

    @Test
    public void arrancaConectaLaBixolonYCargaLaUrl() {
        // Removing the key makes the activity fall back to its default, which
        // configuracionEditaLoQueLeeMainActivity sees as a checked switch.
        prefs.edit().remove("bluetooth").commit();
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        shadowOf(adaptador).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC")));
        MainActivity main = iniciar();
        assertEquals(main.getString(R.string.mensaje_configurando), ((TextView) main.findViewById(R.id.txt)).getText().toString());
        assertTrue(main.mIsConnected);
        assertEquals(ToneGenerator.TONE_PROP_BEEP2, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals("http://127.0.0.1/pos", shadowOf(web(main)).getLastLoadedUrl());

        Menu menu = new PopupMenu(main, main.findViewById(R.id.txt)).getMenu();
        main.onCreateOptionsMenu(menu);
        assertEquals(9, menu.size());

        shadowOf(web(main)).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("getDummy()", "pos", 1, ConsoleMessage.MessageLevel.LOG));
        // The console path answers getDummy by loading a javascript: URL that puts the ip value
        // into the page's password field.
        assertEquals("javascript:var x = document.getElementById('ip_password').value = '7.7'", shadowOf(web(main)).getLastLoadedUrl());

        main.onBackPressed();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea salirse del programa?", shadowOf(dialogo).getMessage().toString());
        // Back only opens the confirmation dialog; the activity keeps running until the dialog is
        // answered.
        assertFalse(main.isFinishing());
    }

    @Test
    public void otrosSitiosSeAbrenFueraYElPuenteRespondeEnLaPantalla() throws Exception {
        MainActivity main = iniciar();
        // Returning true keeps a foreign site out of the WebView: the last URL stays the same and
        // an outside activity receives the address.
        assertTrue(shadowOf(web(main)).getWebViewClient().shouldOverrideUrlLoading(web(main), "https://otro.example/x"));
        assertEquals("http://127.0.0.1/pos", shadowOf(web(main)).getLastLoadedUrl());
        assertEquals(Uri.parse("https://otro.example/x"), shadowOf(main).getNextStartedActivity().getData());
        // A URL under the configured address is loaded in the WebView itself.
        shadowOf(web(main)).getWebViewClient().shouldOverrideUrlLoading(web(main), "http://127.0.0.1/pos/caja");
        assertEquals("http://127.0.0.1/pos/caja", shadowOf(web(main)).getLastLoadedUrl());

        // MyHandler se llama desde el hilo del puente: el WebView se usa en el de la pantalla
        Thread puente = new Thread(((MainActivity.JavaScriptInterface) shadowOf(web(main)).getJavascriptInterface("MyHandler"))::getDummy);
        puente.start();
        puente.join();
        // Right after the bridge thread ends nothing has changed, since the load is posted to the
        // main looper. Only after idle does the javascript: URL appear, worded differently from
        // the console path.
        assertEquals("http://127.0.0.1/pos/caja", shadowOf(web(main)).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:document.getElementById('ip_password').value = '7.7'", shadowOf(web(main)).getLastLoadedUrl());
    }

    @Test
    public void sinBluetoothContinuarCargaLaPagina() {
        prefs.edit().remove("bluetooth").commit();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        // Without Bluetooth support, setup shows a dialog; pressing its positive button and then
        // idling loads the page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/pos", shadowOf(web(controlador.get())).getLastLoadedUrl());
        controlador.destroy();
    }

    private LoginActivity entrar(int abrir, String clave) {
        // ActivityToOpen picks the screen after a correct password: 0 is SettingsActivity, 1 is
        // SearchPortActivity, 2 is the system Bluetooth settings.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("ActivityToOpen", abrir)).setup().get();
        ((TextView) login.findViewById(R.id.password)).setText(clave);
        login.findViewById(R.id.entrar).performClick();
        return login;
    }

    @Test
    public void loginRechazaLaClaveIncorrectaYAbreCadaPantalla() {
        MainActivity main = iniciar();
        main.portSearch();
        // portSearch goes through the login screen with code 1 instead of opening the port search
        // directly.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("ActivityToOpen", -1));

        LoginActivity login = entrar(0, "1.1");
        // A wrong password shows a toast, starts nothing and leaves the screen open; a right one
        // finishes it.
        assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        login = entrar(0, "7.7");
        assertEquals(SettingsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(SearchPortActivity.class.getName(),
                shadowOf(entrar(1, "7.7")).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(entrar(2, "7.7")).getNextStartedActivity().getAction());
    }

    @Test
    public void configuracionEditaLoQueLeeMainActivity() {
        // epsonprint starts true so that unchecking it is a real change, and bluetooth is removed
        // so the switch shows its default.
        prefs.edit().remove("bluetooth").putBoolean("epsonprint", true).commit();
        SettingsActivity ajustes = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchPreference bluetooth = (SwitchPreference) ajustes.findPreference("bluetooth");
        assertTrue(bluetooth.isChecked());
        // Preference objects save to the same default preferences, so the MainActivity built below
        // reads the unchecked switch and the new url.
        bluetooth.setChecked(false);
        ((SwitchPreference) ajustes.findPreference("epsonprint")).setChecked(false);
        ((EditTextPreference) ajustes.findPreference("url")).setText("http://127.0.0.1/otra");
        // Every other key in this list must have a preference on the screen.
        for (String clave : new String[]{"usainternet", "starbarcode", "stardrawer", "tamanopapel", "mac", "ip", "orientacion"}) {
            assertTrue(clave, ajustes.findPreference(clave) != null);
        }
        MainActivity main = iniciar();
        assertFalse(main.bBluetooth);
        assertEquals("http://127.0.0.1/otra", shadowOf(web(main)).getLastLoadedUrl());
    }

    @Test
    public void mensajeMuestraUrlEIp() {
        MainActivity main = iniciar();
        main.message();
        // Built from the intent that main.message() started, so MessageActivity gets whatever that
        // intent carries.
        MessageActivity mensaje = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("URL: http://127.0.0.1/pos", ((TextView) mensaje.findViewById(R.id.url)).getText().toString());
        assertEquals("IP: 7.7", ((TextView) mensaje.findViewById(R.id.ip)).getText().toString());
    }
}
