/*
 * Reuses the TopRappers screen with its own title and three overrides. They give the challenger
 * list path for this user, UserAudioTrack for a row and Challengers for back.
 */
package com.pridavio;

import android.os.Bundle;

/**
 * The users whose challenges to me wait. A row opens UserAudioTrack: sending my track back to the
 * challenger accepts the challenge, and the server opens the battle.
 */
public class ListOfUsers_Challenges extends TopRappers {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("My Challengers");
	}

	@Override
	String listPath() {
		return "ChallengerLists/challenger_list/" + userid;
	}

	@Override
	Class<?> rowScreen() {
		return UserAudioTrack.class;
	}

	@Override
	Class<?> backScreen() {
		return Challengers.class;
	}
}
