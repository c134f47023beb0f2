/*
 * Shows the "URL" and "IP" intent extras as two labelled lines; a missing extra is concatenated as
 * the text "null", for example "URL: null".
 */
package com.MB.Macrobase;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Muestra la URL y la IP con las que trabaja la aplicación.
 */
public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ((TextView) findViewById(R.id.url)).setText("URL: " + getIntent().getStringExtra("URL"));
        ((TextView) findViewById(R.id.ip)).setText("IP: " + getIntent().getStringExtra("IP"));
    }
}
