/*
 * Carries one outcome of a channel's doLogin back to the game.
 */
package io.lorrerel.channel;

import io.lorrerel.common.LorreRelError;

/** A channel login's outcome. */
public interface LorreRelChannelListener {
    void onSuccess(String token);

    void onCancel();

    void onFailure(LorreRelError error);
}
