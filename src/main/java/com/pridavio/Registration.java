/*
 * Lets a user sign up. onCreate picks a tablet or phone layout from the screen's diagonal, binds
 * the views, reads a location once from GPSTracker and wires the buttons. Picking a gallery image
 * stores its file path in picturePath, and the upload later attaches that file. A valid submit
 * calls registration. If DetectNetwork reports a connection, registration gets a messaging token
 * and posts the form as multipart data on a background thread. It then reads the JSON reply's
 * "error" field on the UI thread and either shows the server's message or confirms and returns to
 * Login.
 */
package com.pridavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends Activity {

	ImageView imageView_pic;
	Button back, submit;
	String response_string;
	EditText edit_un, edit_pwd, edit_mail,edit_cnf_pwd;
	GoogleCloudMessaging gcm;
	String token;
	AlertDialog.Builder alertDialogBuilder;
	GPSTracker gpsTracker;
	CheckBox checkBox1;
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	SharedPreferences userdetails_prefrences;
	double gps_latitude, gps_longitude;
	Dialog dialog_options;

	/**
	 * Request code passed to startActivityForResult; onActivityResult handles only results
	 * carrying this code.
	 */
	int RESULT_LOAD_IMAGE = 100;
	Bitmap imagebitmap;
	/**
	 * Path of the picked image. The upload attaches a file only when this is non-null and longer
	 * than three characters, so the two-character starting value means no image.
	 */
	String picturePath="ab";
	byte[] bytesImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Permits every operation on the main thread under StrictMode, so no thread-policy
		// violation is raised from the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		Log.e("TAG_SIZE", width+" * "+height);
		 DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    // Diagonal in inches from pixels over dots per inch on each axis. For example,
		    // 1280x800 at 160 dpi gives 8 by 5 inches, a diagonal of about 9.4, so the tablet
		    // layout is chosen.
		    double x = Math.pow(width/dm.xdpi,2);
		    double y = Math.pow(height/dm.ydpi,2);
		    double screenInches = Math.sqrt(x+y);
		    Log.d("hai", "Screen inches : " + screenInches);
		    if(screenInches > 6.7)
		    	setContentView(R.layout.registration_tab);
		    else
		    	setContentView(R.layout.registration);

		    // Must run before the listeners below, which use the fields it fills.
		    findId();
		 	TextView text_tnc=(TextView) findViewById(R.id.text_tnc);
		 	
		 	 text_tnc.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						// custom dialog
						final Dialog dialog = new Dialog(Registration.this, android.R.style.Theme_Translucent);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// Not cancelable, so the terms dialog closes only through its cancel
						// button.
						dialog.setCancelable(false);
						dialog.setContentView(R.layout.terms_cond);

						Button cancel = (Button) dialog.findViewById(R.id.button_cancel);
						// if button is clicked, close the custom dialog
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						dialog.show();
					}
				});

		// One builder is kept for the whole screen and reused by the registration result handling
		// for both the error and the success dialog.
		alertDialogBuilder = new AlertDialog.Builder(this);

		userdetails_prefrences = getSharedPreferences("userdetails_prefrences",MODE_PRIVATE);

		dialog_options = new Dialog(this, android.R.style.Theme_Translucent);
		dialog_options.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_options.setContentView(R.layout.speciality_screen);
		
		gpsTracker = new GPSTracker(this);
		// Coordinates are read once here. When no location is available, the fields keep their
		// default 0.0 and that value is sent with the registration.
		if (gpsTracker.canGetLocation) {
			gps_latitude = gpsTracker.latitude;
			gps_longitude = gpsTracker.longitude;
		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gpsTracker.showSettingsAlert();
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Back opens Login and finishes this activity, so the form is not left on the back
				// stack.
				Intent intent = new Intent(Registration.this, Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});
		
	    imageView_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});

	    submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Requires a non-blank username, an email that passes validationEmail, a
				// non-blank password and the terms box checked. Only then are the passwords
				// compared.
				if (edit_un.getText().toString().trim().length() > 0
						&& validationEmail(edit_mail.getText().toString())
						&& edit_pwd.getText().toString().trim().length() > 0
						&& checkBox1.isChecked()) 
				{
					// Both entries are trimmed before comparing, but registration sends the
					// password field's text untrimmed.
					if(edit_cnf_pwd.getText().toString().trim().equals(edit_pwd.getText().toString().trim()))
					registration();
					else
						Toast.makeText(getApplicationContext(),"Passwords doesn't match",1000).show();

				} else {
					Toast.makeText(getApplicationContext(), "Invalid Details",
							1000).show();
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When an Image is picked
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			// Get the Image from data

			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// Move to first row; there is none, or no cursor, when nothing answers for the image
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
				}
				return;
			}

			// The DATA column holds a file-system path, which BitmapFactory.decodeFile reads
			// directly.
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			cursor.close();
			imagebitmap = BitmapFactory.decodeFile(picturePath);
			// no path, or a file that can't be read: no picture goes with the registration
			if (imagebitmap == null) {
				picturePath = null;
				return;
			}
			ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
			// Scales to exactly 100 by 100 pixels regardless of the source aspect ratio, without
			// filtering.
			imagebitmap = Bitmap.createScaledBitmap(imagebitmap, 100, 100,
					false);
		    bytesImage = baoStream.toByteArray();
			imagebitmap = BitmapFactory.decodeByteArray(bytesImage, 0,
					bytesImage.length);

			 // The preview decodes the file at picturePath again rather than using the scaled
			 // bitmap.
			 imageView_pic.setImageBitmap(BitmapFactory.decodeFile(picturePath));

		}

	}

	public void findId() {
		back = (Button) findViewById(R.id.button_back);
		submit = (Button) findViewById(R.id.button_submit);
		edit_un= (EditText) findViewById(R.id.edittext_username);
		edit_pwd=(EditText) findViewById(R.id.edittext_pwd);
		edit_cnf_pwd=(EditText) findViewById(R.id.edittext_cnfpwd);
		edit_mail=(EditText) findViewById(R.id.edittext_email);
		checkBox1=(CheckBox) findViewById(R.id.checkBox1);
		imageView_pic=(ImageView) findViewById(R.id.image_upload);
		
	}

	/**
	 * Builds the upload task and starts it only when DetectNetwork reports a connection. Without
	 * one, nothing runs and no message is shown.
	 */
	void registration() {
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void,Void, Void> () {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				// Shown for the whole request and dismissed at the start of onPostExecute.
				dialog = new ProgressDialog(Registration.this);
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// doInBackground runs off the UI thread, so the blocking gcm.register call and the
				// HTTP request are made here.
				gcm=GoogleCloudMessaging.getInstance(getApplicationContext());
				try {
					// If this fails, token becomes "" and registration carries on. The token is
					// kept in ServerUtilities.token, which the form sends as device_token.
					token=gcm.register(CommonUtilities.SENDER_ID);
					ServerUtilities.token=token;
				} catch (IOException e1) {
					token="";
					e1.printStackTrace();
				}
				
				Log.e("TAG_TOKEN", token);
				// The base URL comes from string resources, and "Users/app_users" is appended with
				// no separator in between.
				String url = getResources().getString(R.string.url);
				String urlString = url + "Users/app_users";
				Log.i("url", urlString);
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(urlString);

				try {
					Log.i("TOKEN", ServerUtilities.token);
					entity.addPart("data[User][username]", new StringBody(
							edit_un.getText().toString()));
					entity.addPart("data[User][email]", new StringBody(
							edit_mail.getText().toString()));
					// The length check skips the two-character starting value. A null path, which
					// a failed decode leaves behind, also skips the image part.
					if(picturePath!=null && picturePath.length()>3)
					{
						File file=new File(picturePath);
						// uploaded under a timestamp-based file name
						entity.addPart("data[User][image]", new FileBody(file,
								Calendar.getInstance().getTimeInMillis() + ".png"));
					}
					entity.addPart("data[User][password]", new StringBody(
							edit_pwd.getText().toString()));
					// Carries the ANDROID_ID returned by getDeviceDetail.
					entity.addPart("data[User][device]", new StringBody(
							getDeviceDetail()));
					entity.addPart("data[User][device_token]", new StringBody(
							ServerUtilities.token));
					// register_from, group and status are fixed values sent with every
					// registration from this screen.
					entity.addPart("data[User][register_from]",
							new StringBody("1"));
					entity.addPart("data[User][group]", new StringBody("1"));
					entity.addPart("data[User][status]", new StringBody("0"));
					entity.addPart("data[User][latitude]", new StringBody(
							String.valueOf(gps_latitude)));
					entity.addPart("data[User][longitude]", new StringBody(
							String.valueOf(gps_longitude)));

					httppost.setEntity(entity);

					Log.i("detail", "" + entity);

					// Network and parse errors are only printed. response_string then stays null,
					// as it is cleared before each attempt.
					HttpResponse response;
					response_string = null;
					try {
						response = httpclient.execute(httppost);
						response_string = EntityUtils.toString(response
								.getEntity());
						Log.i("reponse###", response_string);
						System.out.println(response_string + "   >>>>");

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Dismissed before any check, so the progress dialog also closes when the request
				// failed.
				dialog.dismiss();
				// no response when the request failed
				if (response_string == null) {
					return;
				}
				Log.e("TAG_RESPONSE", response_string);
				try {

					JSONObject jsonObject = new JSONObject(response_string);

					// getString throws JSONException when "error" is missing, and the catch below
					// only prints it. An "error" value other than "1" or "0" shows nothing.
					String err = jsonObject.getString("error");

					// Server-side rejection: the server's own message is shown and the user stays
					// on the form.
					if (err.equals("1")) {
						String msg = jsonObject.getString("msg");
						Log.e("error", msg);
						alertDialogBuilder.setTitle("One Mic");
						alertDialogBuilder.setMessage(msg).setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}

					else if (err.equals("0")) {

						alertDialogBuilder.setTitle("One Mic");
						alertDialogBuilder
								.setMessage(
										"You have succesfully registered for the app. Please click on the verification link send to your email to activate your account.")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												// On success, tapping OK goes to Login and finishes
												// this activity.
												Intent it=new Intent(Registration.this,Login.class);
												startActivity(it);
												overridePendingTransition(R.anim.slide_right, R.anim.hold);
												Registration.this.finish();
											}
										});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		boolean status = DetectNetwork.hasConnection(getApplicationContext());
		if (status) {
			updateTask.execute();
		}

	}

	private boolean validationEmail(String email) {
		if (email.indexOf("@") > 0 && email.indexOf(".") > 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns Settings.Secure.ANDROID_ID, which registration sends as the device field.
	 */
	private String getDeviceDetail() {
		String android_id = Settings.Secure.getString(
				getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return android_id;
	}

}
