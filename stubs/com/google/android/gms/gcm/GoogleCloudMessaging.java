// Stand-in for Google Play services' GoogleCloudMessaging (play-services GCM), outside code that
// can't be had here. register hands out a made-up registration id instead of asking Google.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        return "stub-" + UUID.randomUUID();
    }
}
