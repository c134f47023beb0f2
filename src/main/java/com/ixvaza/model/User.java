/*
 * The signed-in user as Gson maps it from the "user" member, holding the API token.
 */
package com.ixvaza.model;

public class User {
    private String token;

    public String getToken() {
        return token;
    }
}
