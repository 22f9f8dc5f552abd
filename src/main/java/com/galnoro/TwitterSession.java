package com.galnoro;

import android.app.Activity;

/** Placeholder, being written. */
public class TwitterSession {
	public TwitterSession(Activity activity) {
	}
}
