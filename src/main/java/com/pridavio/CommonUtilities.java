package com.pridavio;

import android.content.Context;

/**
 * Helper class for storing application specific values
 * */
public final class CommonUtilities {

	// server registration url
	static final String SERVER_URL = "http://server.example/mouse_link/";

	// Google project id
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "AndroidHive GCM";

	/**
	 * Intent actions are matched by exact string, so this value must stay identical wherever it is
	 * sent or filtered.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Does nothing.
	 */
	static void displayMessage(Context context, String message) {
	}
}
