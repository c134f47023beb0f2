/*
 * Declares the payment and batch endpoints as Retrofit calls on the base URL from ApiClient. Each
 * call takes the session token as the Authorization header and returns the raw JsonObject, leaving
 * parsing to callers and error handling to RetrofitCallback.
 */
package com.ixvaza.utils.httpClient.interfaces;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PaymentsInterface {
    /**
     * Paths have no leading slash, so Retrofit appends them to the path of the base URL rather
     * than to the host root.
     */
    @POST("payments")
    Call<JsonObject> makePayment(@Header("Authorization") String token, @Body JsonObject payment);

    @POST("refunds")
    Call<JsonObject> makeRefund(@Header("Authorization") String token, @Body JsonObject refund);

    @GET("payments/reference/{reference}")
    Call<JsonObject> getByReference(@Header("Authorization") String token, @Path("reference") int reference);

    @GET("payments/{operationId}")
    Call<JsonObject> getByOperationId(@Header("Authorization") String token, @Path("operationId") int operationId);

    // {"email":..}
    @POST("payments/{operationId}/receipt")
    Call<JsonObject> sendReceipt(@Header("Authorization") String token, @Path("operationId") int operationId, @Body JsonObject mail);

    @GET("batches")
    Call<JsonObject> getBatches(@Header("Authorization") String token);

    @POST("batches/{batchId}/close")
    Call<JsonObject> closeBatch(@Header("Authorization") String token, @Path("batchId") int batchId);

    @POST("batches/close")
    Call<JsonObject> closeAllBatches(@Header("Authorization") String token);
}
