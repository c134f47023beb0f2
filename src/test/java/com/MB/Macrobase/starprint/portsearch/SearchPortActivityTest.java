/*
 * Checks that choosing a paired Bluetooth printer in SearchPortActivity stores its port name and
 * finishes the activity with RESULT_OK. A shadowed adapter is enabled and given one bonded device,
 * and the activity builds its list from it. The test waits for the list to fill before clicking
 * the first entry.
 */
package com.MB.Macrobase.starprint.portsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.ViewGroup;
import android.widget.ListView;

import com.MB.Macrobase.starprint.PrinterSetting;
import com.MB.Macrobase.starprint.StarPrintServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchPortActivityTest {

    @Test
    public void guardaElPuertoElegido() throws Exception {
        // Impresora Star (prefijo de MAC de Star) emparejada.
        BluetoothDevice star = ShadowBluetoothDevice.newInstance("00:12:F3:0A:0B:0C");
        shadowOf(star).setName("Star Micronics");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(star));

        SearchPortActivity busqueda = Robolectric.buildActivity(SearchPortActivity.class).setup().get();
        // The list is taken as the first child of the content root rather than by id.
        ListView lista = (ListView) ((ViewGroup) busqueda.findViewById(android.R.id.content)).getChildAt(0);
        StarPrintServiceTest.esperar(() -> lista.getCount() > 0);
        lista.performItemClick(null, 0, 0);

        // The stored port is the device name with a BT: prefix, not its MAC address.
        assertEquals("BT:Star Micronics", new PrinterSetting(busqueda).getPortName());
        assertEquals(Activity.RESULT_OK, shadowOf(busqueda).getResultCode());
        assertTrue(busqueda.isFinishing());
    }
}
