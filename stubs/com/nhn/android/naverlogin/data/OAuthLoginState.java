/* Stand-in for the Naver login SDK: the login state. */
package com.nhn.android.naverlogin.data;

/**
 * Lacks the Naver SDK's NEED_INIT and NEED_REFRESH_TOKEN states.
 */
public enum OAuthLoginState {
    NEED_LOGIN,
    OK
}
