// A plain stand-in for Firebase Auth's GetTokenResult, in stubs/, not the real one.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    /** "idtoken:" followed by the signed-in phone, e.g. "idtoken:+34600111222". */
    public String getToken() {
        return token;
    }
}
