/*
 * Stand-in for the Naver login SDK, with no Naver server: its login dialog asks for a Naver ID,
 * and the login (that ID and a random access token) is kept in SharedPreferences. requestApi
 * answers the profile API from the entered ID for the stored token, and "024" for any other.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import org.json.JSONObject;

import java.util.UUID;

public class OAuthLogin {
    private static OAuthLogin instance;

    private String clientName;
    private OAuthErrorCode lastErrorCode;
    private String lastErrorDesc;

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    /**
     * Only clientName is kept, as the dialog title. clientId and clientSecret are ignored, while
     * the Naver SDK uses them to request tokens from Naver.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientName = clientName;
    }

    /**
     * Shows an AlertDialog on this activity instead of starting the Naver login activity or app,
     * and contacts no server.
     */
    public void startOauthLoginActivity(final Activity activity, final OAuthLoginHandler handler) {
        final EditText naverId = new EditText(activity);
        naverId.setHint("Naver ID");
        new AlertDialog.Builder(activity)
                .setTitle(clientName)
                .setMessage("Naver login")
                .setView(naverId)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String id = naverId.getText().toString().trim();
                        if (id.isEmpty()) {
                            fail(handler, OAuthErrorCode.INVALID_REQUEST, "Naver ID is empty");
                            return;
                        }
                        preferences(activity).edit().putString("id", id).putString("token", UUID.randomUUID().toString()).commit();
                        handler.run(true);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        fail(handler, OAuthErrorCode.CLIENT_USER_CANCEL, "user cancel");
                    }
                })
                .show();
    }

    private void fail(OAuthLoginHandler handler, OAuthErrorCode errorCode, String errorDesc) {
        lastErrorCode = errorCode;
        lastErrorDesc = errorDesc;
        handler.run(false);
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public OAuthLoginState getState(Context context) {
        return getAccessToken(context) == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public String getAccessToken(Context context) {
        return preferences(context).getString("token", null);
    }

    /**
     * The url is ignored and no request is made. The Naver SDK sends the request to that URL with
     * the token and returns the server's reply.
     */
    public String requestApi(Context context, String accessToken, String url) {
        if (accessToken == null || !accessToken.equals(getAccessToken(context))) {
            return "{\"resultcode\":\"024\",\"message\":\"Authentication failed\"}";
        }
        String id = preferences(context).getString("id", "");
        return "{\"resultcode\":\"00\",\"message\":\"success\",\"response\":{\"id\":" + JSONObject.quote(id)
                + ",\"name\":" + JSONObject.quote(id) + ",\"email\":" + JSONObject.quote(id + "@naver.com") + "}}";
    }

    public void logout(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("naver_oauth", Context.MODE_PRIVATE);
    }
}
