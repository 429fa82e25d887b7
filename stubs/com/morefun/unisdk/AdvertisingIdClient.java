/*
 * Stand-in for Google Play services' advertising id: a random id made on first use and kept in
 * SharedPreferences.
 */
package com.morefun.unisdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    public static synchronized String getGoogleAdId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("unisdk_adid", Context.MODE_PRIVATE);
        String adId = preferences.getString("adid", null);
        if (adId == null) {
            adId = UUID.randomUUID().toString();
            preferences.edit().putString("adid", adId).commit();
        }
        return adId;
    }
}
