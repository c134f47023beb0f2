/*
 * Entry point for the payment SDK. initialize stores the context and signs in, and SessionManager
 * keeps the returned user and settings. Payments and refunds open ReaderScreen for a result; the
 * caller later gets the API response in the "com.ixvaza.sdk_response" extra, or "error_code" and
 * "error_message" on cancel. The query and batch methods call the payments API directly with the
 * stored user's token and report through an OperationCompletion callback.
 */
package com.ixvaza.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvaza.payment.dspReader.activities.ReaderScreen;
import com.ixvaza.utils.httpClient.ApiClient;
import com.ixvaza.utils.httpClient.RetrofitCallback;
import com.ixvaza.utils.httpClient.interfaces.PaymentsInterface;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;

import retrofit2.Call;
import retrofit2.Response;

public class MiPosSDK {
    /**
     * Lazily created under the class lock, so one instance serves the whole process.
     */
    private static MiPosSDK instance;
    /**
     * Set only by initialize; SessionManager reads it to load a saved session, so nothing can be
     * restored before initialize has run.
     */
    private Context context;

    public static synchronized MiPosSDK getInstance() {
        if (instance == null) instance = new MiPosSDK();
        return instance;
    }

    public Context getContext() {
        return context;
    }

    // Inicia sesión en la API de pagos; SessionManager guarda el usuario y la configuración
    public void initialize(Context context, String developerToken, String userToken) {
        // The context is stored before the asynchronous sign-in, so SessionManager can already
        // reach preferences while the request is pending.
        this.context = context;
        JsonObject credenciales = new JsonObject();
        credenciales.addProperty("developerToken", developerToken);
        credenciales.addProperty("userToken", userToken);
        ApiClient.create(UsersInterface.class).signIn(credenciales).enqueue(new RetrofitCallback<JsonObject>(null) {
            @Override
            public void onSuccess(Response<JsonObject> response) {
                String body = response.body().toString();
                // The same whole body is saved twice, once under each key, and each saver parses
                // its own member from it.
                SessionManager.getInstance().saveAndSetUser(body, MiPosSDK.this.context);
                SessionManager.getInstance().saveAndSetSetting(body, MiPosSDK.this.context);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Response<JsonObject> response) {
                // codigo and mensaje are not declared here, so they are inherited from
                // RetrofitCallback; a failed sign-in is only logged and leaves any earlier session
                // in place.
                Log.e("MiPosSDK", "Inicio de sesión fallido: " + codigo + " " + mensaje);
            }
        });
    }

    public void makePayment(Activity activity, double amount, String description, int requestCode, String currency) {
        // Uses reference 0 when the caller has no external reference number.
        makePayment(activity, amount, description, requestCode, currency, 0);
    }

    public void makePayment(Activity activity, double amount, String description, int requestCode, String currency, int reference) {
        // ReaderScreen reads these extras in preparePayment; refund false makes the flow start by
        // reading a card.
        Intent intent = new Intent(activity, ReaderScreen.class)
                .putExtra("amount", amount)
                .putExtra("description", description)
                .putExtra("currency", currency)
                .putExtra("reference", reference)
                .putExtra("refund", false);
        activity.startActivityForResult(intent, requestCode);
    }

    public void makeRefund(Activity activity, int requestCode, boolean cancellation, int operationId) {
        // With refund true ReaderScreen skips card reading and starts at processing, sending only
        // operationId and cancellation.
        Intent intent = new Intent(activity, ReaderScreen.class)
                .putExtra("refund", true)
                .putExtra("operationId", operationId)
                .putExtra("cancellation", cancellation);
        activity.startActivityForResult(intent, requestCode);
    }

    public void retrievePaymentInfoForExternalReferenceNumber(int reference, SDK.OperationCompletion callback) {
        // Every query builds a fresh client and takes the current token at call time, so it runs
        // with whatever session is loaded then.
        pagos().getByReference(token(), reference).enqueue(responder(callback));
    }

    public void retrievePaymentInfoForOperationID(int operationId, SDK.OperationCompletion callback) {
        pagos().getByOperationId(token(), operationId).enqueue(responder(callback));
    }

    public void sendReceiptForOperationId(int operationId, String mail, SDK.OperationCompletion callback) {
        JsonObject correo = new JsonObject();
        // The address is sent as the "email" member of the request body.
        correo.addProperty("email", mail);
        pagos().sendReceipt(token(), operationId, correo).enqueue(responder(callback));
    }

    public void retrieveBatchInformation(SDK.OperationCompletion callback) {
        pagos().getBatches(token()).enqueue(responder(callback));
    }

    public void closeBatch(int batchId, SDK.OperationCompletion callback) {
        pagos().closeBatch(token(), batchId).enqueue(responder(callback));
    }

    public void closeAllBatchs(SDK.OperationCompletion callback) {
        pagos().closeAllBatches(token()).enqueue(responder(callback));
    }

    private PaymentsInterface pagos() {
        return ApiClient.create(PaymentsInterface.class);
    }

    // Sin sesión no hay token: la API responde el error
    private String token() {
        // Returns null when no session is loaded or saved.
        User user = SessionManager.getInstance().getUser();
        return user == null ? null : user.getToken();
    }

    private RetrofitCallback<JsonObject> responder(final SDK.OperationCompletion callback) {
        // Adapts a Retrofit response to OperationCompletion: success passes the body as JSON text,
        // failure passes the inherited code and message.
        return new RetrofitCallback<JsonObject>(null) {
            @Override
            public void onSuccess(Response<JsonObject> response) {
                callback.onOperationCompletion(response.body().toString());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Response<JsonObject> response) {
                callback.onOperationFailed(codigo, mensaje);
            }
        };
    }
}
