package com.pridavio;

import android.app.Activity;

/** Placeholder, being written. */
public class ListOfUsers_Challenges extends Activity {
}
