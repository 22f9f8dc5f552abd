package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GCM client, which no registry here serves: register hands out
 * a locally made token instead of asking Google's push service.
 */
public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;
	private String token;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/**
	 * Apart from a missing sender this never throws; the library's client can fail with
	 * SERVICE_NOT_AVAILABLE when offline.
	 */
	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		if (token == null) {
			token = senderIds[0] + ":" + UUID.randomUUID();
		}
		return token;
	}
}
