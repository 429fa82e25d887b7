/*
 * Stand-in for the game engine's main activity, which QProxyActivity hands off to (the
 * Q_MAINACTIVITY SDK param). It does the game's part with the LorreRel SDK: Naver login, then
 * the user's profile.
 */
package com.lordefen.finalhunter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.channel.naver.LorreRelNaver;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;

public class MainActivity extends Activity {
    private static final String TAG = "Game";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LorreRel.getInstance().setApplicationContext(this);
        final LorreRelNaver naver = new LorreRelNaver();
        naver.doInit(this);
        naver.doLogin(this, 0, new LorreRelChannelListener() {
            @Override
            public void onSuccess(String token) {
                Log.i(TAG, "login success");
                naver.doLocalUser(MainActivity.this, new LorreRelListener() {
                    @Override
                    public void onSuccess(Object result) {
                        LorreRelUserInfo user = (LorreRelUserInfo) result;
                        Log.i(TAG, "user id=" + user.getId() + " name=" + user.getName() + " email=" + user.getEmail());
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        Log.e(TAG, "user failed: " + error.getCode() + " " + error.getMessage());
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "login cancelled");
            }

            @Override
            public void onFailure(LorreRelError error) {
                Log.e(TAG, "login failed: " + error.getCode() + " " + error.getMessage());
            }
        });
    }
}
