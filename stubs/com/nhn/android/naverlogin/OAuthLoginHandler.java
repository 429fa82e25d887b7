/* Stand-in for the Naver login SDK: the callback of a login. */
package com.nhn.android.naverlogin;

public interface OAuthLoginHandler {
    void run(boolean success);
}
