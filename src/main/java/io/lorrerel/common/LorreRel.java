/*
 * Holds the SDK's process-wide state in one instance, created eagerly when the class loads, so
 * getInstance always returns the same object. That state is the application context and the
 * provider and id of the last social login.
 */
package io.lorrerel.common;

import android.content.Context;

/**
 * The LorreRel SDK's shared state: the application context that channels read their resources
 * through, and the social account of the last channel login.
 */
public class LorreRel {
    private static final LorreRel instance = new LorreRel();

    private Context applicationContext;
    private String socialProvider;
    private String socialId;

    public static LorreRel getInstance() {
        return instance;
    }

    /** Called once by the game, before any channel is created. */
    public void setApplicationContext(Context context) {
        // Only the application context is kept, never the activity itself, so this static
        // reference does not hold an activity alive. A null context throws NullPointerException
        // here.
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        // Gives null until setApplicationContext has run.
        return applicationContext;
    }

    public void setSocialProvider(String socialProvider) {
        this.socialProvider = socialProvider;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }
}
