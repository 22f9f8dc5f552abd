/*
 * Loads the signed-in user's profile into a form on start, lets the user pick a new picture from
 * the gallery, and posts the changed form as a multipart edit. Both requests go through post,
 * where a null or non-null entity decides which reply branch runs. picturePath carries the picked
 * file from onActivityResult to the submit click. After a successful edit, the new name and
 * picture URL replace those in "userdetails_prefrences".
 */
package com.pridavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes my username, email and picture (picked through MediaStore as in Registration) with
 * Users/edit_profile. On success the stored user_name and user_image follow and it returns to
 * Profile.
 */
public class EditProfile extends Activity {

	/**
	 * The request code that onActivityResult matches to know the result came from the gallery
	 * pick.
	 */
	int RESULT_LOAD_IMAGE = 100;
	EditText edit_un, edit_mail;
	ImageView imageView_pic;
	String userid, picturePath;
	SharedPreferences userdetails_prefrences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editprofile);
		edit_un = (EditText) findViewById(R.id.edittext_username);
		edit_mail = (EditText) findViewById(R.id.edittext_email);
		imageView_pic = (ImageView) findViewById(R.id.image_upload);
		userdetails_prefrences = getSharedPreferences("userdetails_prefrences", MODE_PRIVATE);
		// Holds "no" when no user is stored, and that value is still used in both requests.
		userid = userdetails_prefrences.getString("user_id", "no");

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toProfile();
			}
		});
		imageView_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE);
			}
		});
		findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mail = edit_mail.getText().toString().trim();
				if (edit_un.getText().toString().trim().length() > 0 && mail.indexOf("@") > 0
						&& mail.indexOf(".") > 0) {
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					try {
						entity.addPart("data[User][id]", new StringBody(userid));
						entity.addPart("data[User][username]", new StringBody(edit_un.getText().toString().trim()));
						entity.addPart("data[User][email]", new StringBody(mail));
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Without a picked picture no image part is sent, so only the id, name and
					// email go to the server.
					if (picturePath != null) {
						// The uploaded file is named with the current time in milliseconds plus
						// ".png", whatever the picked file's format.
						entity.addPart("data[User][image]", new FileBody(new File(picturePath),
								Calendar.getInstance().getTimeInMillis() + ".png"));
					}
					post("Users/edit_profile", entity);
				} else {
					Toast.makeText(getApplicationContext(), "Invalid Details", 1000).show();
				}
			}
		});
		// the email is not kept on the device: the form starts from the server's profile
		post("Users/profile/" + userid, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
			// Asks MediaStore for the DATA column of the picked image to get a file path for
			// FileBody and for decoding the preview.
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// An empty or missing cursor leaves picturePath and the preview as they were.
			if (cursor != null && cursor.moveToFirst()) {
				picturePath = cursor.getString(0);
				imageView_pic.setImageBitmap(BitmapFactory.decodeFile(picturePath));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Opens Profile fresh and finishes this screen instead of returning to an earlier one.
	 */
	void toProfile() {
		startActivity(new Intent(this, Profile.class));
		overridePendingTransition(R.anim.slide_right, R.anim.hold);
		finish();
	}

	/** Posts to the server path; a form (entity) is the edit, none loads the profile. */
	void post(final String path, final MultipartEntity entity) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			ProgressDialog dialog = new ProgressDialog(EditProfile.this);

			@Override
			protected void onPreExecute() {
				dialog.setMessage("Wait... ");
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				HttpPost httppost = new HttpPost(getResources().getString(R.string.url) + path);
				if (entity != null) {
					httppost.setEntity(entity);
				}
				try {
					return EntityUtils.toString(new DefaultHttpClient().execute(httppost).getEntity());
				} catch (IOException e) {
					e.printStackTrace();
					// A failed request returns null, and onPostExecute then only closes the
					// dialog.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String response) {
				dialog.dismiss();
				if (response == null) {
					return;
				}
				try {
					JSONObject jobj = new JSONObject(response);
					// Any error value other than "0" shows the server's msg and skips both
					// branches below.
					if (!jobj.getString("error").equals("0")) {
						new AlertDialogManager().showAlertDialog(EditProfile.this, "One Mic", jobj.getString("msg"), false);
						return;
					}
					JSONObject user = jobj.getJSONObject("User");
					// No entity means this was the load on start, so the reply fills the form
					// instead of being saved.
					if (entity == null) {
						edit_un.setText(user.getString("username"));
						edit_mail.setText(user.getString("email"));
						new ImageLoader(EditProfile.this).DisplayImage(user.getString("image"), imageView_pic);
						return;
					}
					// Updates the stored copy so it matches what the server now holds for this
					// user.
					userdetails_prefrences.edit().putString("user_name", user.getString("username"))
							.putString("user_image", user.getString("image")).commit();
					Toast.makeText(getApplicationContext(), jobj.getString("msg"), 1000).show();
					toProfile();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// With no connection the task never runs, so neither the form load nor the edit happens,
		// and no message is shown.
		if (DetectNetwork.hasConnection(this)) {
			task.execute();
		}
	}
}
