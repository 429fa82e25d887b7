/*
 * Stand-in for the UniSDK platform SDK: only the app's SDK params, read once from
 * unisdk.properties on the class path.
 */
package com.morefun.unisdk;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UniSDK {
    private static UniSDK instance;

    private final Bundle sdkParams = new Bundle();

    public static synchronized UniSDK getInstance() {
        if (instance == null) {
            instance = new UniSDK();
        }
        return instance;
    }

    private UniSDK() {
        Properties properties = new Properties();
        try (InputStream in = UniSDK.class.getClassLoader().getResourceAsStream("unisdk.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("unisdk.properties cannot be read", e);
        }
        for (String name : properties.stringPropertyNames()) {
            sdkParams.putString(name, properties.getProperty(name));
        }
    }

    public Bundle getSDKParams() {
        return sdkParams;
    }
}
