/*
 * Changes the user's active subsidiary through the users API. On success, it stores the returned
 * user and settings in SessionManager and finishes with RESULT_OK. The user and settings come from
 * the SessionManager singleton, so the request uses the current session token and the id at the
 * chosen list position. On failure, the radio buttons are reset, the loader is hidden and the view
 * is refreshed.
 */
package com.ixvaza.profileSettings;

import com.ixvaza.model.AppSettings;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.utils.httpClient.ApiClient;
import com.ixvaza.utils.httpClient.RetrofitCallback;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class SdkSelectSubsidiaryActivity extends BaseSettingsActivity {


    @Override
    void selectSubsidiary(int position) {
        // The loader is hidden in the failure callback; the success path hands off to
        // finishSelection without hiding it.
        loader.show();

        // position indexes the settings' subsidiary list, so an out-of-range value makes get throw
        // before any request is sent.
        ApiClient.create(UsersInterface.class)
                .setSubsidiary(getUser2().getToken(), getSetting2().getSubsidiaries().get(position).getId())
                .enqueue(new RetrofitCallback<JsonObject>(this) {
                    @Override
                    public void onSuccess(Response<JsonObject> response) {
                        // The same JSON body is saved as both the user and the settings, so the
                        // response must carry data for both.
                        String body = response.body().toString();
                        SessionManager.getInstance().saveAndSetUser(body, SdkSelectSubsidiaryActivity.this);
                        SessionManager.getInstance().saveAndSetSetting(body, SdkSelectSubsidiaryActivity.this);
                        // The result is set before finishSelection so that RESULT_OK is in place
                        // when the selection ends.
                        SdkSelectSubsidiaryActivity.this.setResult(RESULT_OK);
                        SdkSelectSubsidiaryActivity.this.finishSelection();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Response<JsonObject> response) {
                        super.onFailure(call, response);
                        // After the base failure handling, radioOn is checked again and radioOff
                        // unchecked to restore the previous selection.
                        SdkSelectSubsidiaryActivity.this.radioOn.setChecked(true);
                        SdkSelectSubsidiaryActivity.this.radioOff.setChecked(false);
                        SdkSelectSubsidiaryActivity.this.loader.hide();
                        SdkSelectSubsidiaryActivity.this.refreshView();
                    }
                });
    }

    /**
     * Left empty because this screen needs no extra setup step.
     */
    @Override
    protected void onSetup() {

    }

    @Override
    User getUser2() {
        return SessionManager.getInstance().getUser();
    }

    @Override
    AppSettings getSetting2() {
        return SessionManager.getInstance().getSetting();
    }
}
