/*
 * Turns Retrofit's two outcomes into one success path and one failure path. onSuccess receives 2xx
 * responses. Every HTTP error or network failure first fills codigo and mensaje, then calls
 * onFailure(Call, Response), which by default shows them in an alert on the activity. Both
 * Retrofit entry points are final, so subclasses customize only these two methods.
 */
package com.ixvaza.utils.httpClient;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetrofitCallback<T> implements Callback<T> {
    private final Activity activity;
    // Código y mensaje del error de la API (o de la falla de red: código 0)
    protected int codigo;
    protected String mensaje;

    public RetrofitCallback(Activity activity) {
        this.activity = activity;
    }

    public abstract void onSuccess(Response<T> response);

    // response es null cuando no hubo respuesta (falla de red)
    public void onFailure(Call<T> call, Response<T> response) {
        new AlertDialog.Builder(activity)
                .setTitle("Error " + codigo)
                .setMessage(mensaje)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response);
            return;
        }
        codigo = response.code();
        mensaje = response.message();
        try {
            // Fields are read one at a time, so a body such as {"code":402} without "message"
            // reaches the catch with codigo already 402 and the HTTP status text as mensaje.
            JsonObject error = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
            codigo = error.get("code").getAsInt();
            mensaje = error.get("message").getAsString();
        } catch (Exception e) {
            // Cuerpo sin {"code","message"}: quedan el código y el texto HTTP
        }
        onFailure(call, response);
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        codigo = 0;
        mensaje = "Sin conexión con la API de pagos: " + t.getMessage();
        // The cast picks the Response overload; a bare null would match both onFailure methods and
        // would not compile.
        onFailure(call, (Response<T>) null);
    }
}
