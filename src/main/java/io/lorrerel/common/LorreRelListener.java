/*
 * Game-side callback for account calls; the result's type depends on the call.
 */
package io.lorrerel.common;

/** The game's callback for SDK calls; a result is "" or a LorreRelUserInfo. */
public interface LorreRelListener {
    void onSuccess(Object result);

    void onFailure(LorreRelError error);
}
