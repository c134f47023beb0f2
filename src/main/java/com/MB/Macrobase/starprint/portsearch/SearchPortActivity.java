/*
 * Searches for Star printers on a worker thread, first over TCP and then over Bluetooth, and fills
 * a list with the port names found. Tapping a row saves that port name through PrinterSetting and
 * closes the screen with RESULT_OK. The list starts empty and is filled in one step after both
 * searches are done.
 */
package com.MB.Macrobase.starprint.portsearch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.MB.Macrobase.starprint.PrinterSetting;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.ArrayList;
import java.util.List;

/** Lists the Star printers found on the network and among the paired Bluetooth devices; a tap saves its port. */
public class SearchPortActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Buscar Impresora Star");
        // The adapter is shared by the worker thread's result callback and the click listener,
        // which reads the tapped port name back from it.
        final ArrayAdapter<String> puertos = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView lista = new ListView(this);
        lista.setAdapter(puertos);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The saved value is the full port name, prefix included, exactly as the search
                // returned it.
                new PrinterSetting(SearchPortActivity.this).setPortName(puertos.getItem(position));
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(lista);

        // La búsqueda espera respuestas de la red, por eso corre fuera del hilo principal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> encontrados = new ArrayList<>();
                // The search type prefixes are tried in order, and every port found is appended,
                // so TCP results come before Bluetooth ones.
                for (String tipo : new String[] {"TCP:", "BT:"}) {
                    // A failure in one search type is swallowed, so the other type is still
                    // searched; if both fail the list just stays empty.
                    try {
                        for (PortInfo info : StarIOPort.searchPrinter(tipo)) encontrados.add(info.getPortName());
                    } catch (StarIOPortException e) {
                        // Ninguna impresora de este tipo.
                    }
                }
                // The adapter belongs to the UI, so the results are added back on the main thread
                // in a single addAll.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        puertos.addAll(encontrados);
                    }
                });
            }
        }).start();
    }
}
