/*
 * Guards the configuration screens behind a password compared with the "ip" value in the default
 * shared preferences. The caller picks the screen to open through the int extra "ActivityToOpen",
 * and a wrong entry leaves the user on this screen.
 */
package com.MB.Macrobase;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.MB.Macrobase.starprint.portsearch.SearchPortActivity;

/**
 * Pide la contraseña (la preferencia "ip") antes de abrir la pantalla indicada por "ActivityToOpen":
 * 0 configuración, 1 búsqueda de impresora Star, 2 configuración Bluetooth de Android.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText password = findViewById(R.id.password);
        findViewById(R.id.entrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored "ip" preference acts as the password; a fixed fallback is used when
                // it has never been saved, and the comparison is exact and case-sensitive.
                String sIP = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("ip", "1.1");
                if (!sIP.equals(password.getText().toString())) {
                    Toast.makeText(LoginActivity.this, "Contraseña incorrecta", Toast.LENGTH_LONG).show();
                    return;
                }
                // A missing extra reads as 0, and any value other than 1 or 2 also falls to the
                // default branch, so an unknown request opens the settings screen.
                switch (getIntent().getIntExtra("ActivityToOpen", 0)) {
                    case 1:
                        startActivity(new Intent(LoginActivity.this, SearchPortActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                        break;
                    default:
                        startActivity(new Intent(LoginActivity.this, SettingsActivity.class));
                        break;
                }
                // Finishing here removes the login from the back stack, so Back from the opened
                // screen skips the password prompt.
                finish();
            }
        });
    }
}
