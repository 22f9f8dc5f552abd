/*
 * Static push token shared across the app; it starts as an empty string.
 */
package com.pridavio;

/**
 * Holds the push token that GoogleCloudMessaging gave this device, sent to the server as
 * device_token; empty until a token has been obtained.
 */
public final class ServerUtilities {

	static String token = "";
}
