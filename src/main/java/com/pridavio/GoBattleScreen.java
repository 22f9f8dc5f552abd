/*
 * Opens one of three battle screens from its buttons, sliding the new screen in over this one.
 * This hub is not finished, so back returns to it.
 */
package com.pridavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/** The hub for battling: the audio booth, the video booth and the challenges. */
public class GoBattleScreen extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gobattlescreen);
		findViewById(R.id.button_audio).setOnClickListener(this);
		findViewById(R.id.button_video).setOnClickListener(this);
		findViewById(R.id.button_challenges).setOnClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		// Any id other than audio or video falls through to Challenges, so a new button wired to
		// this listener would also open Challenges.
		startActivity(new Intent(this, id == R.id.button_audio ? Battlebooth.class
				: id == R.id.button_video ? VideoBattleBooth.class : Challenges.class));
		overridePendingTransition(R.anim.slide_right, R.anim.hold);
	}
}
