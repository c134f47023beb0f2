/*
 * Login and subsidiary endpoints: signIn is the only call without an Authorization header, and
 * setSubsidiary posts no body, sending the id in the path.
 */
package com.ixvaza.utils.httpClient.interfaces;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UsersInterface {
    // {"developerToken":..,"userToken":..} -> {"user":{..},"settings":{..}}
    @POST("login")
    Call<JsonObject> signIn(@Body JsonObject credentials);

    @POST("subsidiaries/{id}")
    Call<JsonObject> setSubsidiary(@Header("Authorization") String token, @Path("id") int id);
}
