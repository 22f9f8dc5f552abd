/*
 * Shows previous battles handed in by the launching screen under the extra "al". Each row shows
 * the sender's and receiver's names and images, with images loaded through ImageLoader. When no
 * rows arrive, a "No Battles" alert is shown instead of attaching an adapter. Back returns to
 * Profile.
 */
package com.pridavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PreviousBattles extends Activity {

	/**
	 * Stays this empty list unless the intent supplies one under "al".
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	ListView listView;
	TextView  textView_back,textView_title;
	ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.currentbattles);
		// Binds the views before onCreate sets the title and back listener on them.
		findId();
		// Created before the adapter is attached, since getView uses it for every row.
		imageLoader=new ImageLoader(PreviousBattles.this);
		// "al" must hold an ArrayList of HashMap<String, String>; the cast is unchecked, so
		// another type fails only when rows are read. Without it the list stays empty.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.get("al") != null) 
			arrayList = (ArrayList<HashMap<String, String>>) extras.get("al");
		System.out.print("hello >>>> "+arrayList);
		
		textView_title.setText("Previous Battles");
		textView_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PreviousBattles.this,Profile.class);
				
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right,
						R.anim.hold);
				finish();
			}
		});
		// The adapter is attached only when at least one row exists, so an empty list leaves the
		// ListView without an adapter.
		if(arrayList.size() >0)
		{
			listView.setAdapter(new BattleAdapter());
		}
		else
		{
			AlertDialogManager alertDialogManager=new AlertDialogManager();
			alertDialogManager.showAlertDialog(PreviousBattles.this, "One Mic", "No Battles", true);
		}
	}
	
	public class BattleAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated for each call; convertView is not reused.
			View rowview = inflater.inflate(R.layout.currentbattles_listitems, null);
			
			// Values are read by fixed keys, so a key absent from the map yields null for that
			// field.
			String reciever_image=arrayList.get(position).get("reciever_image");
			String  reciever_name=arrayList.get(position).get("reciever_name");
			String  sender_image=arrayList.get(position).get("sender_image");
			String  sender_name=arrayList.get(position).get("sender_name");
			
			
			// Even positions get white_bg and odd ones keep the layout default, which gives
			// alternating stripes.
			if(position%2==0)
			{
				rowview.setBackgroundResource(R.drawable.white_bg);
			}
			ImageView imageView_user = (ImageView) rowview.findViewById(R.id.imageView1);
			ImageView imageView_competitor = (ImageView) rowview.findViewById(R.id.imageView2);
			
			// The sender goes in imageView1 and textView1, and the receiver in imageView2 and
			// textView2.
			imageLoader.DisplayImage(sender_image, imageView_user);
			imageLoader.DisplayImage(reciever_image, imageView_competitor);
		
			TextView textView_user = (TextView) rowview.findViewById(R.id.textView1);
			textView_user.setText(sender_name);
			
			TextView textView_competitor = (TextView) rowview.findViewById(R.id.textView2);
			textView_competitor.setText(reciever_name);
		
			return rowview;
		}
	}
	
	public void findId() {
		// These view ids come from the currentbattles layout set in onCreate.
		listView = (ListView) findViewById(R.id.listview);
		textView_back = (TextView) findViewById(R.id.textView_back);
		textView_title = (TextView) findViewById(R.id.textView_title);
		
	}

}
