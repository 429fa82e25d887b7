/*
 * Defines the login channel contract. MainActivity calls doInit, then doLogin, and only once login
 * succeeds does it call doLocalUser.
 */
package io.lorrerel.channel;

import android.app.Activity;
import android.content.Intent;

import io.lorrerel.common.LorreRelListener;

/** A login channel of the LorreRel SDK. */
public interface LorreRelChannelInterface {
    void doInit(Activity activity);

    /**
     * The listener gets one of three outcomes: a token, a cancel or an error. MainActivity passes
     * 0 for retry.
     */
    void doLogin(Activity activity, int retry, LorreRelChannelListener listener);

    /**
     * On success the result is a LorreRelUserInfo, which MainActivity casts to that type.
     */
    void doLocalUser(Activity activity, LorreRelListener listener);

    void doLogout(Activity activity, LorreRelListener listener);

    void doUnregister(Activity activity, LorreRelListener listener);

    boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    boolean doValidLogin(Activity activity);
}
