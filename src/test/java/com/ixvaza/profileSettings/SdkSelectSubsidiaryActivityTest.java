/*
 * Checks SdkSelectSubsidiaryActivity, which lists the logged-in user's subsidiaries and sends the
 * chosen one to the server. Each test registers a user with branches 3 and 8 on a fresh ApiPagos
 * server and points api_url at it. It then initialises MiPosSDK directly and waits for the
 * session, so the list is built from the settings fetched at login.
 */
package com.ixvaza.profileSettings;

import static com.ixvaza.model.MiPosSDKTest.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.MB.Macrobase.R;
import com.ixvaza.model.MiPosSDK;
import com.ixvaza.model.MiPosSDKTest;
import com.ixvaza.model.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiPagos;

@RunWith(RobolectricTestRunner.class)
public class SdkSelectSubsidiaryActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiPagos api;

    @Before
    public void iniciarSesion() throws Exception {
        api = new ApiPagos(0);
        api.registrarUsuario("dev-9", "ana", "Ana");
        api.agregarSucursal("ana", 3, "Centro");
        api.agregarSucursal("ana", 8, "Norte");
        api.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_url", api.getUrl()).commit();
        // The SDK is initialised directly with the developer and user tokens, without building
        // MainActivity.
        MiPosSDK.getInstance().initialize(app, "dev-9", "ana");
        MiPosSDKTest.esperarSesion(api, "ana");
    }

    @After
    public void parar() {
        api.stop();
    }

    @Test
    public void eligeUnaSucursalLaGuardaYTermina() throws Exception {
        SdkSelectSubsidiaryActivity a = Robolectric.buildActivity(SdkSelectSubsidiaryActivity.class).setup().get();
        ListView lista = a.findViewById(R.id.listaSucursales);
        assertEquals(2, lista.getCount());
        assertEquals("Norte", lista.getItemAtPosition(1).toString());
        // Choosing the second entry sends branch 8. Once the server accepts it, the activity
        // finishes with RESULT_OK, the setting holds 8, and it is saved under sdk_settings.
        shadowOf(lista).performItemClick(1);
        esperar(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(8, SessionManager.getInstance().getSetting().getSubsidiaryId());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("sdk_settings", "").contains("\"subsidiaryId\":8"));
    }

    @Test
    public void sucursalRechazadaMuestraElErrorYSeQueda() throws Exception {
        // The settings are replaced locally with a branch 5 that the server never registered, so
        // choosing it is rejected.
        SessionManager.getInstance().saveAndSetSetting("{\"settings\":{\"subsidiaries\":[{\"id\":5,\"name\":\"Sur\"}]}}", app);
        SdkSelectSubsidiaryActivity a = Robolectric.buildActivity(SdkSelectSubsidiaryActivity.class).setup().get();
        shadowOf((ListView) a.findViewById(R.id.listaSucursales)).performItemClick(0);
        // The loader is the latest dialog while the request runs. Waiting for a different latest
        // dialog means the error has replaced it.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != a.loader);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sucursal no encontrada", shadowOf(error).getMessage().toString());
        // After the rejection the activity stays open with the loader hidden, and radioOn stays
        // checked.
        assertTrue(a.radioOn.isChecked());
        assertFalse(a.radioOff.isChecked() || a.loader.isShowing() || a.isFinishing());
    }
}
