/*
 * Shows a menu for the user's raps whose three buttons open the main menu, the track list or
 * previous battles, each finishing this screen. A list of string maps may arrive under the "al"
 * extra and is passed on unchanged to PreviousBattles.
 */
package com.pridavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRaps extends Activity {
	Button mytracks, menu, button1;

	ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myraps);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Unchecked cast; al keeps the empty list only when no extras arrive at all, while
			// extras without "al" make it null.
			al = (ArrayList<HashMap<String, String>>) bundle.get("al");
		}
		findId();

		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRaps.this, MainMenu.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();

			}
		});

		mytracks.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRaps.this, MyTracks.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();

			}
		});

		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRaps.this, PreviousBattles.class);
				intent.putExtra("al", al);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();

			}
		});
	}

	public void findId() {
		mytracks = (Button) findViewById(R.id.button_loadrap);
		menu = (Button) findViewById(R.id.button_menu);
		// button1 is the button that opens PreviousBattles with al.
		button1 = (Button) findViewById(R.id.button1);
	}

}
