/*
 * Shows the challenges screen with two navigation buttons and pushes its main layout down from the
 * top. onCreate binds the views and reads the display height to set the top margin. It then wires
 * the menu button to MainMenu and the challengers button to Challengers, each opening with a slide
 * animation and finishing this screen.
 */
package com.pridavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

public class Challenges extends Activity {

	Button menu, button_challengers;
	RelativeLayout relativeLayout;

	int width, height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.challenges);
		findId();

		@SuppressWarnings("deprecation")
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		width = display.getHeight();

		// Width fills the parent and height wraps the content; these params replace the ones the
		// layout file gave the view.
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// push the content down by a fifth of the screen height
		llp.setMargins(0, height / 5, 0, 0);
		// For example, a display 1280 pixels high gives 1280 / 5 = 256 pixels of top margin, and
		// integer division drops any remainder.
		relativeLayout.setLayoutParams(llp);

		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Challenges.this, MainMenu.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});

		button_challengers.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Challenges.this, Challengers.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});

	}

	public void findId() {
		menu = (Button) findViewById(R.id.button_menu);
		relativeLayout = (RelativeLayout) findViewById(R.id.rel);
		button_challengers = (Button) findViewById(R.id.button_challengers);

	}
}
