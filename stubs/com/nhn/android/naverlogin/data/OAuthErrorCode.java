/* Stand-in for the Naver login SDK: why the last login failed. */
package com.nhn.android.naverlogin.data;

/**
 * Defines only two of the Naver SDK's error codes.
 */
public enum OAuthErrorCode {
    CLIENT_USER_CANCEL("user_cancel"),
    INVALID_REQUEST("invalid_request");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
