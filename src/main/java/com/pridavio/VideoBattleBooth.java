/*
 * Lets the user pick a video from the device's media store, play it, and upload it as a
 * battle-mode entry. The load button rebuilds al_videos from the media store and shows a thumbnail
 * grid in a dialog. Choosing a cell stores its path in the static videopath and plays it in the
 * VideoView. The upload button later posts whatever file videopath names. The menu and go-battle
 * buttons start their screens and finish this one.
 */
package com.pridavio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VideoBattleBooth extends Activity{

	Button button_gobattle,btn_menu,button_loadvideo,button_upload;
	ImageLoader imageLoader;
	Dialog dialog_videos;
	ArrayList<HashMap<String, String>> al_videos = new ArrayList<HashMap<String, String>>();
	VideoView videoView;
	SharedPreferences userdetails_prefrences;
	String userid;
	/**
	 * Static, so the last picked path outlives this activity instance; videopath stays "-1" until
	 * a video is picked.
	 */
	static String videourl;
	static String videopath="-1";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videobattlebooth);
		
		// Must run before the listeners below, which use dialog_videos and the buttons that findId
		// looks up.
		findId();
		
		// permitAll leaves disk and network calls on this thread unflagged by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
				permitAll().build();
		StrictMode.setThreadPolicy(policy);
		userdetails_prefrences=getSharedPreferences("userdetails_prefrences", MODE_PRIVATE);
		userid=userdetails_prefrences.getString("user_id", "no");
		
		
		button_loadvideo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Refreshes al_videos before the adapter is attached, so the grid reflects the
				// current media store contents.
				getVideo();
				
				GridView grid= (GridView)dialog_videos.findViewById(R.id.gridview);
				grid.setAdapter(new GridViewAdapter());
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
						// arg2 is the grid position, which matches the index in al_videos.
						videourl=al_videos.get(arg2).get("video");
						System.out.println("byte array for song is :::  ");
						dialog_videos.dismiss();
						Uri uri = Uri.parse(videourl);
						// Saves the pick for uploadVideoToServer; playback and upload both use
						// this same path.
						videopath = videourl;
						videoView.setVideoURI(uri);
						videoView.setMediaController(new MediaController(VideoBattleBooth.this));
						videoView.start();
						
						
						
					}
				});

				dialog_videos.show();
			}
		});
		
		button_upload.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Every upload uses the fixed title "Demo Video".
				uploadVideoToServer("Demo Video");
			}
		});
		
		btn_menu.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startActivity(new Intent(VideoBattleBooth.this, MainMenu.class));
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				VideoBattleBooth.this.finish();
			}
		});
		
		button_gobattle.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startActivity(new Intent(VideoBattleBooth.this, GoBattleScreen.class));
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				VideoBattleBooth.this.finish();
			}
		});
		
		
	}
	
	public void findId()
	{
		button_gobattle=(Button)findViewById(R.id.button_gobattle);
		btn_menu=(Button)findViewById(R.id.button_menu);
		button_loadvideo=(Button)findViewById(R.id.button_loadvide);
		// The picker dialog is built once here and reused each time the load button is pressed.
		dialog_videos = new Dialog(this);
		dialog_videos.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_videos.setContentView(R.layout.videobattle_thumbnails_gridview);
		imageLoader=new ImageLoader(this);
		videoView=(VideoView)findViewById(R.id.videoView1);
		button_upload=(Button)findViewById(R.id.button_upload);
	}	
	
	public void getVideo(){
		
		// Clearing first keeps repeated opens from listing the same video twice.
		al_videos.clear();
		
		
		
	    // A "*" projection requests every column; only DATA is read below.
	    final String [] STAR       = {  "*" };
	    Uri allvideos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	    // A null cursor or an empty result leaves al_videos empty, so the grid shows no cells.
	    Cursor cursor = managedQuery(
	            allvideos,
	            STAR,
	            null,
	            null, null);

	    if (cursor != null) {
	        if (cursor.moveToFirst()) {
	        	
	            do {
					// DATA holds the file path of the video, which serves as both the playback URI
					// and the upload source.
					String fullpathvideo = cursor.getString(cursor .getColumnIndex(MediaStore.Video.VideoColumns.DATA));
					
					  Log.e("TAG_AUDIOPATH", fullpathvideo);
					  // Reads the same DATA column again; the value is only logged.
					  String thumbnail =cursor.getString(cursor .getColumnIndex(MediaStore.Video.VideoColumns.DATA));
					 
					  HashMap<String, String> hashmap_playlist = new HashMap<String, String>();
					 hashmap_playlist.put("video",fullpathvideo );
					 Log.e("TAG_THUMBNAIL ", thumbnail);
					 Log.d("video_url", fullpathvideo);
					 al_videos.add(hashmap_playlist); 

	            } while (cursor.moveToNext());
	        }
	    }

		
	}
	
	/**
	 * Shows one thumbnail per al_videos entry; getItem and getItemId return fixed values, so
	 * clicks are resolved by position.
	 */
	public class GridViewAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			
			return al_videos.size();
		}

		@Override
		public Object getItem(int arg0) {
			
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowview = inflater.inflate(R.layout.videoview_thubnails_gridviewitems, null);
			ImageView image_thumb=(ImageView)rowview.findViewById(R.id.image);
			// The micro-size thumbnail is decoded from the file on the calling thread each time a
			// cell is built.
			Bitmap bMap = ThumbnailUtils.createVideoThumbnail(al_videos.get(arg0).get("video"),  MediaStore.Images.Thumbnails.MICRO_KIND);
			image_thumb.setImageBitmap(bMap);
			
			
			
			return rowview;
		}
		
	}
	
	
	/**
	 * Posts the picked file with the given title and the stored user id as a multipart form. The
	 * server's reply is only logged, and onPostExecute just closes the progress dialog.
	 */
	public void uploadVideoToServer(final String title) {
		
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog = new ProgressDialog(VideoBattleBooth.this);
			
			protected void onPreExecute() {
				dialog.setMessage("Please Wait.. ");
				dialog.show();
				 dialog.setIndeterminate(true);
			};

			protected Void doInBackground(Void... params) {
				

				String url = 	getResources().getString(R.string.url)+ "BattelModes/add_mode";
				Log.i("url", url);
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				try {

					// Built from whatever videopath holds, which is "-1" when nothing has been
					// picked.
					File f=new File(videopath);
					if(f != null){
						reqEntity.addPart("data[BattelMode][title]", new StringBody(title));
						reqEntity
						.addPart(
								"data[BattelMode][name]",
								new FileBody(f));
						// type "1" and file_type "2" are fixed; UserAudioTrack shows the video
						// icon for any file_type other than "1".
						reqEntity.addPart("data[BattelMode][type]", new StringBody("1"));
						reqEntity.addPart("data[BattelMode][file_type]", new StringBody("2"));
						reqEntity.addPart("data[BattelMode][user_id]", new StringBody(userid));
						reqEntity.addPart("data[BattelMode][status]", new StringBody("1"));
					}
					
					
				
					httppost.setEntity(reqEntity);

				
					Log.i("detail", reqEntity+userid);

					// Stays null when execute throws, and the response body is then not read.
					HttpResponse response = null;
					try {

						response = httpclient.execute(httppost);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (response != null) {
						try {

						
							final String response_string = EntityUtils
									.toString(response.getEntity());
							System.out.println(response_string + "   >>>>");
							Log.e("TAG_RESPONSE",response_string);
							
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return null;

			}

			protected void onPostExecute(Void result) {
				dialog.dismiss();
			};
		};

		boolean network_available = DetectNetwork
				.hasConnection(getApplicationContext());

		// Without a connection no request is made and a short toast is shown instead.
		if (network_available) {
			updateTask.execute((Void[]) null);
		} else {
			Toast.makeText(VideoBattleBooth.this, "No internet connection",
					1000).show();
		}

	}
	

}
