package com.pridavio;

import android.app.Activity;

/** Placeholder, being written. */
public class TournamentsVoteScreen extends Activity {
}
