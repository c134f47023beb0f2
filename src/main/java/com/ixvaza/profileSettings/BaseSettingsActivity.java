/*
 * Base screen for choosing a subsidiary. A subclass supplies the user, the settings and the
 * selection logic. onCreate wires the views, checks radioOn, runs onSetup and then refreshView. A
 * tap on the list checks radioOff, then calls selectSubsidiary; finishSelection closes the loader
 * and the screen.
 */
package com.ixvaza.profileSettings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.MB.Macrobase.R;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Subsidiary;
import com.ixvaza.model.User;

import java.util.List;

// Pantalla de configuración: lista de sucursales y el par de radios que la activa
public abstract class BaseSettingsActivity extends AppCompatActivity {
    /**
     * Package-private so subclasses in this package can change the mode.
     */
    RadioButton radioOn;
    RadioButton radioOff;
    /**
     * Built here but never shown in this class; finishSelection dismisses it.
     */
    ProgressDialog loader;
    private ListView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_settings);
        radioOn = findViewById(R.id.radioOn);
        radioOff = findViewById(R.id.radioOff);
        lista = findViewById(R.id.listaSucursales);
        loader = new ProgressDialog(this);
        loader.setMessage("Procesando...");
        loader.setCancelable(false);
        // Activa: la lista acepta una elección; en espera mientras se procesa una
        radioOn.setOnCheckedChangeListener((boton, activa) -> lista.setEnabled(activa));
        lista.setOnItemClickListener((padre, vista, posicion, id) -> {
            // radioOff is checked before the choice is passed on, so the screen is in its waiting
            // mode while the subclass processes the choice.
            radioOff.setChecked(true);
            selectSubsidiary(posicion);
        });
        // Set before refreshView, so the first render enables the list.
        radioOn.setChecked(true);
        // onSetup runs before refreshView, so getSetting2 can rely on whatever the subclass
        // prepared there.
        onSetup();
        refreshView();
    }

    // Muestra la configuración actual: las sucursales, marcada la elegida
    void refreshView() {
        // getSetting2 and its subsidiary list must not be null here, since both are used without
        // checks.
        AppSettings settings = getSetting2();
        List<Subsidiary> sucursales = settings.getSubsidiaries();
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, sucursales));
        for (int i = 0; i < sucursales.size(); i++) {
            // Example: with ids 3 and 7 and subsidiaryId 7 only row 1 is checked; with
            // subsidiaryId 0 no row is.
            lista.setItemChecked(i, sucursales.get(i).getId() == settings.getSubsidiaryId());
        }
        // After a refresh, the enabled state follows radioOn again.
        lista.setEnabled(radioOn.isChecked());
    }

    void finishSelection() {
        loader.dismiss();
        finish();
    }

    protected abstract void onSetup();

    abstract User getUser2();

    abstract AppSettings getSetting2();

    abstract void selectSubsidiary(int position);
}
