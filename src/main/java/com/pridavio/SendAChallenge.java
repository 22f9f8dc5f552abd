/*
 * Reuses the TopRappers list minus the signed-in user: a row opens UserAudioTrack for that user,
 * back goes to Challengers, and the title replaces the one super.onCreate sets.
 */
package com.pridavio;

import android.os.Bundle;

/**
 * The users one may challenge: everyone on the rank list but me. A row opens UserAudioTrack to
 * pick the track sent with the challenge.
 */
public class SendAChallenge extends TopRappers {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("Send a Challenge");
	}

	@Override
	Class<?> rowScreen() {
		return UserAudioTrack.class;
	}

	@Override
	Class<?> backScreen() {
		return Challengers.class;
	}

	@Override
	boolean shows(String id) {
		return !id.equals(userid);
	}
}
