/*
 * Holds OAuth-style client credentials, a user name and password, and the access token in a single
 * lazily created instance. setIdentification must be called before authentication, which posts a
 * password-grant JSON request to the auth URL built from string resources and stores the returned
 * access_token. Success means a token was found. Sync reads the token through getToken for its
 * Authorization header, and setToken replaces it without a server call.
 */
package jp.co.selnenex.nomisendphoto.model;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import jp.co.selnenex.nomisendphoto.Application;
import jp.co.selnenex.nomisendphoto.R;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Auth {
    private String userName;
    private String password;
    private String clientId;
    private String clientSecret;
    private String token;

    private static Auth auth;

    private Auth() {}

    /**
     * synchronized so that concurrent first calls still create only one instance; the client id
     * and secret are read from resources once, at creation.
     */
    public synchronized static Auth getInstance() {
        if(auth == null) {
            auth = new Auth();
            Context context = Application.getContext();
            auth.clientId = context.getString(R.string.auth_client_id);
            auth.clientSecret = context.getString(R.string.auth_client_secret);
        }
        return auth;
    }

    public void setIdentification(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * execute below blocks, so this must run off the main thread, where Android throws
     * NetworkOnMainThreadException. It returns false instead of throwing when the server replies
     * with JSON that lacks access_token.
     */
    public boolean authentication() throws JSONException, IOException, InterruptedException {
        OkHttpClient client = new OkHttpClient();
        JSONObject obj;
        RequestBody requestBody;
        Request request;
        Response response;
        boolean isAuthenticated = false;

        HttpUrl url;
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        try {
            Context context = Application.getContext();
            url = new HttpUrl.Builder()
                    .scheme(context.getString(R.string.server_schema))
                    .host(context.getString(R.string.server_host))
                    .addPathSegments(context.getString(R.string.server_path_auth))
                    .build();
            Log.d("URL", url.toString());

            // The body follows the OAuth 2.0 password grant: grant type, client credentials and
            // the user's name and password.
            obj = new JSONObject();
            obj.put("grant_type" , "password");
            obj.put("client_id", this.clientId);
            obj.put("client_secret", this.clientSecret);
            obj.put("username", this.userName);
            obj.put("password", this.password);
            requestBody = RequestBody.create(obj.toString(), mediaType);

            request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            // A non-2xx reply is not an exception here; its body is parsed the same way, and a
            // body that is not JSON makes the constructor below throw JSONException.
            response = client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            obj = new JSONObject(responseString);

            // The fallback of null overwrites any earlier token, so a failed login leaves the
            // instance unauthenticated.
            this.token = obj.optString("access_token", null);
            Log.d("access_token", "" + this.token);

            isAuthenticated = isAuthenticated();
        } catch (Exception exception) {
            Log.e(Application.TAG_NAME, exception.getMessage());
            // Because of Java's precise rethrow, only the checked exceptions declared on the
            // method can reach callers.
            throw exception;
        }

        return isAuthenticated;
    }

    private boolean isAuthenticated() {
        return this.token != null;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Replaces the token without contacting the server; passing null makes isAuthenticated false.
     */
    public void setToken(String t) {
        this.token = t;
    }
}
