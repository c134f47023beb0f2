/*
 * Builds Retrofit proxies for the payments API. Every create call rereads "api_url" from the
 * default preferences, so a changed address applies only to services created afterwards. All
 * services share one OkHttpClient and deliver their callbacks on the main thread.
 */
package com.ixvaza.utils.httpClient;

import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixvaza.model.MiPosSDK;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final OkHttpClient cliente = new OkHttpClient();

    // Servicio de la API de pagos en la dirección de la preferencia "api_url"; respuestas en el hilo principal
    public static <T> T create(Class<T> servicio) {
        String url = PreferenceManager.getDefaultSharedPreferences(MiPosSDK.getInstance().getContext())
                .getString("api_url", "http://127.0.0.1:8085/");
        Handler principal = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(cliente)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(principal::post)
                .build()
                .create(servicio);
    }
}
