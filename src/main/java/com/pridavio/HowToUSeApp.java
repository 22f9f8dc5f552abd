/*
 * Shows the help layout. Its back button starts MoreOptionsMenu anew and finishes this screen
 * instead of popping back, so the help page does not stay on the stack.
 */
package com.pridavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/** Plain help text on using the app, with a back to the menu. */
public class HowToUSeApp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.howtouseapp);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HowToUSeApp.this, MoreOptionsMenu.class));
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});
	}
}
