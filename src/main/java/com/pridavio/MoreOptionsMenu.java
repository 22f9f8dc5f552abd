/*
 * Shows a secondary menu whose buttons open other screens, each finishing this one so it is not
 * left behind them. The layout is picked from the screen diagonal as in MainMenu. Exit asks for
 * confirmation in a dialog and reopens MainMenu with an extra, which drives MainMenu's
 * offline-and-exit path; back reopens MainMenu without one; logout clears every stored user detail
 * before opening Login.
 */
package com.pridavio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class MoreOptionsMenu extends Activity {
	Button toprappers, celebrity, breakbeats, exit, back, logout, howtouseapp;

SharedPreferences userdetails_prefrences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();

		// screen diagonal in inches decides between tablet and phone layout
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(width / dm.xdpi, 2);
		double y = Math.pow(height / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y); 

		Log.d("hai", "Screen inches : " + screenInches);
		// Same 6.7-inch threshold as MainMenu, so both screens choose the tablet layout on the
		// same devices.
		if(screenInches>6.7)
		{
			setContentView(R.layout.moreoptionsmenu_tab);
		}
		else
		{
			setContentView(R.layout.moreoptions_menu);
		}
		// Must run after setContentView; each field it sets gets a listener below.
		findId();
		toprappers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MoreOptionsMenu.this,
						TopRappers.class);

				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				// Finishing here means the Back key from TopRappers does not return to this menu.
				finish();
			}
		});

		exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A translucent full-screen dialog over this menu; button2 confirms the exit and
				// btn_cancel only closes the dialog.
				final Dialog d = new Dialog(MoreOptionsMenu.this, android.R.style.Theme_Translucent);
				d.setContentView(R.layout.dialog_endapp);
				Button end=(Button)d.findViewById(R.id.button2);
				Button can=(Button)d.findViewById(R.id.btn_cancel);
				end.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MoreOptionsMenu.this,
								MainMenu.class);
						// MainMenu checks only that extras exist; with an earlier MainMenu still
						// recorded, it finishes that instance, posts offline status and ends the
						// process.
						intent.putExtra("flagexit", true);
						overridePendingTransition(R.anim.slide_right,R.anim.hold);
						startActivity(intent);
						d.dismiss();
						finish();
					}
				});
				can.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});
				d.show();
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// No extras, so MainMenu only replaces its earlier instance and leaves endtask as
				// it was.
				Intent intent = new Intent(
						MoreOptionsMenu.this,
						MainMenu.class);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				startActivity(intent);
				finish();

			
			}
		});
		
		breakbeats.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(
						MoreOptionsMenu.this,
						BreakBeat.class);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				startActivity(intent);
				finish();

			
			}
		});

		celebrity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(
						MoreOptionsMenu.this,
						Celebrity.class);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				startActivity(intent);
				finish();

			
			}
		});
howtouseapp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MoreOptionsMenu.this,
						HowToUSeApp.class);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				startActivity(intent);
				finish();

			
			}
		});
		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// clear removes every key in this file, user_id and fs included, so later reads
				// fall back to defaults, e.g. user_id becomes "no"; commit writes before Login
				// starts.
				userdetails_prefrences = getSharedPreferences("userdetails_prefrences",MODE_PRIVATE);
				Editor editor=userdetails_prefrences.edit();
				editor.clear();
				editor.commit();
				Intent intent = new Intent(MoreOptionsMenu.this, Login.class);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				startActivity(intent);
				finish();

			
			}
		});
	}

	public void findId() {
		toprappers = (Button) findViewById(R.id.top_rappers);
		celebrity = (Button) findViewById(R.id.celebrity);
		breakbeats = (Button) findViewById(R.id.breakbeats);
		back = (Button) findViewById(R.id.back);
		exit = (Button) findViewById(R.id.exit);
		logout = (Button) findViewById(R.id.logout);
		howtouseapp = (Button) findViewById(R.id.howtouseapp);
	}
}
