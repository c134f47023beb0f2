/*
 * Holds the signed-in user and app settings in memory and in the default shared preferences. Both
 * are saved from the same sign-in body, under "sdk_user" and "sdk_settings", and parsed from its
 * "user" and "settings" members. The getters reload from preferences after a restart, which needs
 * MiPosSDK to hold a context; until then they return null.
 */
package com.ixvaza.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

// Sesión del SDK: el cuerpo que responde la API trae "user" y "settings" juntos
public class SessionManager {
    private static SessionManager instance;
    private final Gson gson = new Gson();
    private User user;
    private AppSettings setting;

    public static synchronized SessionManager getInstance() {
        if (instance == null) instance = new SessionManager();
        return instance;
    }

    public void saveAndSetUser(String json, Context context) {
        guardar(context, "sdk_user", json);
        // The preference is written before parsing, so the raw body stays saved even if the "user"
        // member is missing and this field ends up null.
        user = leer(json, "user", User.class);
    }

    public void saveAndSetSetting(String json, Context context) {
        guardar(context, "sdk_settings", json);
        setting = leer(json, "settings", AppSettings.class);
    }

    // Tras reiniciar la app se lee la sesión guardada
    public User getUser() {
        // A null field triggers a reload from preferences on every call until a user is found, so
        // a missing session costs a read each time.
        if (user == null) user = leer(guardado("sdk_user"), "user", User.class);
        return user;
    }

    public AppSettings getSetting() {
        if (setting == null) setting = leer(guardado("sdk_settings"), "settings", AppSettings.class);
        return setting;
    }

    private void guardar(Context context, String clave, String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(clave, json).apply();
    }

    private String guardado(String clave) {
        Context context = MiPosSDK.getInstance().getContext();
        // Without a context from MiPosSDK.initialize this returns null, and the getters then
        // return null.
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context).getString(clave, null);
    }

    private <T> T leer(String json, String miembro, Class<T> tipo) {
        // Two passes: the body is parsed into a JsonObject, then only the named member is mapped
        // to the target class.
        return json == null ? null : gson.fromJson(gson.fromJson(json, JsonObject.class).get(miembro), tipo);
    }
}
