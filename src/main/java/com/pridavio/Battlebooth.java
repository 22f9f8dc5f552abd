/*
 * Records the microphone into one cache file, optionally over a streamed beat, replays it and
 * posts it to the server. The beat list comes from call with no entity and fills a picker dialog,
 * and picking a row sets the static beat state that record checks. record, stop and play share the
 * recorder and player fields. stop runs before any new recording or playback, so earlier ones are
 * released and the file is finished. upload hands the file to call, whose JSON reply decides the
 * toast and any return to DetailsOfFight.
 */
package com.pridavio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The audio booth: records the voice over a loaded beat or acapella, plays it back and uploads it
 * as a battle mode, or, opened by DetailsOfFight with flagg "true", as the user's side of fight fid.
 */
public class Battlebooth extends Activity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, AdapterView.OnItemClickListener {

	// The choice made before recording; MainMenu clears both.
	static boolean accapella, loadb;
	/**
	 * Static like the flags above, so a loaded beat survives closing and reopening the booth.
	 */
	static String beaturl;
	/**
	 * Parallel to the beats adapter: urls.get(i) is the stream for the title shown at row i. Both
	 * are cleared and filled together to keep the rows matched.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	ArrayAdapter<String> beats;
	Dialog dialog_list;
	MediaRecorder recorder;
	MediaPlayer player;
	String userid, path, flagg, appid, tid, fid;
	/**
	 * Set only when recorder.stop() succeeds and never reset, so play and upload accept the last
	 * finished take.
	 */
	boolean recorded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.battlebooth);
		userid = getSharedPreferences("userdetails_prefrences", MODE_PRIVATE).getString("user_id", "no");
		Intent it = getIntent();
		flagg = it.getStringExtra("flagg");
		appid = it.getStringExtra("appid");
		tid = it.getStringExtra("tid");
		fid = it.getStringExtra("fid");
		// Each recording overwrites this file, so there is only one take to play or upload.
		path = new File(getCacheDir(), "battle.3gp").getPath();
		for (int id : new int[] { R.id.button_menu, R.id.button_loadbeat, R.id.button_acapella,
				R.id.button_record, R.id.button_stop, R.id.button_play, R.id.button_upload })
			findViewById(id).setOnClickListener(this);

		dialog_list = new Dialog(this, android.R.style.Theme_Translucent);
		dialog_list.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_list.setContentView(R.layout.dialog_list);
		TextView textView_con = (TextView) dialog_list.findViewById(R.id.textView1);
		textView_con.setText("Please select your audio for battle");
		dialog_list.findViewById(R.id.button_cancel).setOnClickListener(this);
		ListView list = (ListView) dialog_list.findViewById(R.id.list);
		beats = new ArrayAdapter<String>(this, R.layout.breakbeat_listitems, R.id.textView_name);
		list.setAdapter(beats);
		list.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_menu:
			startActivity(new Intent(this, MainMenu.class));
			overridePendingTransition(R.anim.slide_right, R.anim.hold);
			finish();
			break;
		case R.id.button_cancel:
			dialog_list.dismiss();
			break;
		case R.id.button_loadbeat:
			call("Audios/app_audio_list", null);
			break;
		case R.id.button_acapella:
			accapella = true;
			loadb = false;
			toast("Acapella: record without a beat");
			break;
		case R.id.button_record:
			record();
			break;
		case R.id.button_stop:
			stop();
			break;
		case R.id.button_play:
			// stop ends a running recording, which finishes the file and sets recorded, and it
			// releases any earlier player.
			stop();
			if (recorded)
				play(path);
			else
				toast("Record your rap first");
			break;
		case R.id.button_upload:
			upload();
		}
	}

	/** A beat picked in the dialog plays under the next recording. */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		beaturl = urls.get(position);
		loadb = true;
		accapella = false;
		dialog_list.dismiss();
		toast(beats.getItem(position) + " loaded");
	}

	void record() {
		if (!loadb && !accapella) {
			toast("Load a beat or choose acapella first");
			return;
		}
		// Releases the previous recorder and player, so a new take never overlaps an old one or
		// its beat.
		stop();
		try {
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, output format, encoder, output file,
			// prepare, then start. A failure at any step lands in the catch.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder = null;
			toast("Could not record");
			return;
		}
		// The beat starts only once recording runs, so a failed recorder never leaves the beat
		// playing alone.
		if (loadb)
			play(beaturl);
		toast("Recording...");
	}

	void stop() {
		if (recorder != null) {
			try {
				// stop throws a RuntimeException when no valid audio was captured, for example
				// when it follows start almost at once. recorded then stays unchanged, but the
				// recorder is still released.
				recorder.stop();
				recorded = true;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Callers run stop first, because this replaces the player field without releasing an older
	 * one. prepareAsync keeps a streamed beat from blocking the UI, and onPrepared starts
	 * playback.
	 */
	void play(String source) {
		try {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setDataSource(source);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			toast("Could not play");
		}
	}

	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	void upload() {
		stop();
		if (!recorded) {
			toast("Record your rap first");
			return;
		}
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		FileBody file = new FileBody(new File(path));
		try {
			// When flagg is "true", the take is sent as this user's entry for fight fid. Any other
			// value posts a new battle mode with a fixed title and fixed type values.
			if ("true".equals(flagg)) {
				entity.addPart("data[Fupload][fight_id]", new StringBody(fid));
				entity.addPart("data[Fupload][application_id]", new StringBody(appid));
				entity.addPart("data[Fupload][file]", file);
				call("Webservices/fight_upload", entity);
			} else {
				entity.addPart("data[BattelMode][title]", new StringBody("My Rap"));
				entity.addPart("data[BattelMode][name]", file);
				entity.addPart("data[BattelMode][type]", new StringBody("1"));
				entity.addPart("data[BattelMode][file_type]", new StringBody("1"));
				entity.addPart("data[BattelMode][user_id]", new StringBody(userid));
				entity.addPart("data[BattelMode][status]", new StringBody("1"));
				call("BattelModes/add_mode", entity);
			}
		} catch (Exception e) {
			// If a StringBody fails, the parts added so far are dropped and call is never reached.
			e.printStackTrace();
		}
	}

	/** Posts to the server: no entity fetches the beats, an entity is an upload. */
	void call(final String endpoint, final MultipartEntity entity) {
		if (!DetectNetwork.hasConnection(getApplicationContext())) {
			toast("No internet connection");
			return;
		}
		new AsyncTask<Void, Void, String>() {
			ProgressDialog dialog = new ProgressDialog(Battlebooth.this);

			protected void onPreExecute() {
				dialog.setMessage("Please Wait.. ");
				dialog.show();
			}

			protected String doInBackground(Void... params) {
				HttpPost httppost = new HttpPost(getResources().getString(R.string.url) + endpoint);
				if (entity != null)
					httppost.setEntity(entity);
				try {
					// Any failure returns null, which makes the parse in onPostExecute throw and
					// show the server toast.
					return EntityUtils.toString(new DefaultHttpClient().execute(httppost).getEntity());
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(String response) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(response);
					// With error "0", a null entity marks a beat-list reply and any entity marks
					// an upload reply.
					if (!json.getString("error").equals("0")) {
						toast(json.getString("msg"));
					} else if (entity == null) {
						JSONArray list = json.getJSONArray("list");
						beats.clear();
						urls.clear();
						for (int i = 0; i < list.length(); i++) {
							// Each list element wraps an Audio object. Its title fills the picker
							// and its audio field is the stream URL.
							JSONObject audio = list.getJSONObject(i).getJSONObject("Audio");
							beats.add(audio.getString("title"));
							urls.add(audio.getString("audio"));
						}
						dialog_list.show();
					} else {
						toast(json.optString("msg", "Uploaded"));
						// After a fight upload the user returns to DetailsOfFight with the same
						// appid and tid, and the booth finishes.
						if ("true".equals(flagg)) {
							Intent it = new Intent(Battlebooth.this, DetailsOfFight.class);
							it.putExtra("appid", appid);
							it.putExtra("tid", tid);
							startActivity(it);
							overridePendingTransition(R.anim.slide_right, R.anim.hold);
							finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast("Could not reach the server");
				}
			}
		}.execute();
	}

	void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Releases the recorder and player so neither outlives the screen.
		stop();
		super.onDestroy();
	}
}
