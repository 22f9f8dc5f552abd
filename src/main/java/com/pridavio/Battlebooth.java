package com.pridavio;

import android.app.Activity;

/** Placeholder, being written. */
public class Battlebooth extends Activity {
	static boolean accapella, loadb;
}
