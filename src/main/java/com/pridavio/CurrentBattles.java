/*
 * Lists the battles handed in by the calling screen, one row per battle with the sender's and
 * receiver's picture and name. onCreate takes the list from the "al" extra and binds the views. It
 * shows a dialog when the list is empty, then gives the list to BattleAdapter, which reads the
 * shared arrayList field for its count and rows. The back label returns to Profile and closes this
 * screen.
 */
package com.pridavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CurrentBattles extends Activity {
	TextView textView_back;
	ListView listView;
	ImageLoader imageLoader;
	/**
	 * Starts empty, so with no extras at all the screen shows the empty-list dialog and zero rows.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			arrayList = (ArrayList<HashMap<String, String>>) b.get("al");
		}

		setContentView(R.layout.currentbattles);
		// findId must run after setContentView, since findViewById only finds views in the
		// inflated layout.
		findId();
		if (arrayList.size() <= 0) {
			AlertDialogManager alert = new AlertDialogManager();
			alert.showAlertDialog(CurrentBattles.this, "One Mic",
					"No Current Battles ", true);
		}
		imageLoader = new ImageLoader(CurrentBattles.this);

		textView_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CurrentBattles.this, Profile.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});
		listView.setAdapter(new BattleAdapter());
	}

	public void findId() {
		listView = (ListView) findViewById(R.id.listview);
		textView_back = (TextView) findViewById(R.id.textView_back);
	}

	/**
	 * The row count follows arrayList.size(), so a change to the list after setAdapter is not
	 * shown without notifyDataSetChanged.
	 */
	public class BattleAdapter extends BaseAdapter {
		public int getCount() {
			return arrayList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated for every position; convertView is not reused.
			View rowview = inflater.inflate(R.layout.currentbattles_listitems,
					null);

			String reciever_image = arrayList.get(position).get(
					"reciever_image");
			String reciever_name = arrayList.get(position).get("reciever_name");
			String sender_image = arrayList.get(position).get("sender_image");
			String sender_name = arrayList.get(position).get("sender_name");

			// Even positions (0, 2, 4...) get the white background and odd rows keep the layout's
			// own, giving alternating stripes.
			if (position % 2 == 0) {
				rowview.setBackgroundResource(R.drawable.white_bg);
			}
			ImageView imageView_user = (ImageView) rowview
					.findViewById(R.id.imageView1);
			ImageView imageView_competitor = (ImageView) rowview
					.findViewById(R.id.imageView2);

			// The sender fills the left pair of views (imageView1, textView1) and the receiver
			// fills the right pair (imageView2, textView2).
			imageLoader.DisplayImage(sender_image, imageView_user);
			imageLoader.DisplayImage(reciever_image, imageView_competitor);

			TextView textView_user = (TextView) rowview
					.findViewById(R.id.textView1);
			textView_user.setText(sender_name);

			TextView textView_competitor = (TextView) rowview
					.findViewById(R.id.textView2);
			textView_competitor.setText(reciever_name);

			return rowview;
		}
	}
}
