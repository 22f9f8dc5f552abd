/*
 * Checks the form locally, then login posts the email and password as multipart fields to
 * Users/app_login in the background. The reply is kept in response_string for onPostExecute. On
 * error "0" it stores the user's id, group, mic points, name and picture, then replaces this
 * screen with MainMenu. A non-zero error shows the server's msg in an alert and keeps the user
 * here.
 */
package com.pridavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: signs the user in with email and password, keeps the user's details in
 * "userdetails_prefrences" for the other screens and opens MainMenu. A link opens Registration.
 */
public class Login extends Activity {

	EditText edit_mail, edit_pwd;
	Button submit;
	/**
	 * Written by doInBackground and read by onPostExecute. It stays null when no reply has been
	 * read.
	 */
	String response_string;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		edit_mail = (EditText) findViewById(R.id.edittext_email);
		edit_pwd = (EditText) findViewById(R.id.edittext_pwd);
		submit = (Button) findViewById(R.id.button_submit);
		TextView register = (TextView) findViewById(R.id.text_register);

		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Login.this, Registration.class));
				// Registration opens over this screen without finishing it, so back returns to the
				// login form.
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = edit_mail.getText().toString();
				if (email.indexOf("@") > 0 && email.indexOf(".") > 0
						&& edit_pwd.getText().toString().trim().length() > 0) {
					login();
				} else {
					Toast.makeText(getApplicationContext(), "Invalid Details", 1000).show();
				}
			}
		});
	}

	void login() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(Login.this);
				dialog.setMessage("Validating... ");
				// Indeterminate because no progress is reported while the request runs.
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String url = getResources().getString(R.string.url) + "Users/app_login";
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				try {
					// The fields are read again here on the worker thread and sent as typed,
					// without the trim used in the password check.
					entity.addPart("data[User][email]", new StringBody(edit_mail.getText().toString()));
					entity.addPart("data[User][password]", new StringBody(edit_pwd.getText().toString()));
					httppost.setEntity(entity);
					HttpResponse response = httpclient.execute(httppost);
					response_string = EntityUtils.toString(response.getEntity());
					Log.i("reponse###", response_string);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.dismiss();
				// A failed request leaves no reply, and the dialog closes without any message.
				if (response_string == null) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(response_string);
					if (jsonObject.getString("error").equals("0")) {
						JSONObject user = jsonObject.getJSONObject("User");
						SharedPreferences prefs = getSharedPreferences("userdetails_prefrences", MODE_PRIVATE);
						Editor editor = prefs.edit();
						// The group field is stored under "usertype" and mic_point under
						// "micpoints". user_id is the key that Battlebooth and EditProfile read.
						editor.putString("user_id", user.getString("id"));
						editor.putString("usertype", user.getString("group"));
						editor.putString("micpoints", user.getString("mic_point"));
						editor.putString("user_name", user.getString("username"));
						editor.putString("user_image", user.getString("image"));
						editor.commit();
						startActivity(new Intent(Login.this, MainMenu.class));
						overridePendingTransition(R.anim.slide_right, R.anim.hold);
						// Finishing Login keeps it off the back stack, so back from MainMenu does
						// not return to the form.
						finish();
					} else {
						new AlertDialog.Builder(Login.this).setTitle("One Mic")
								.setMessage(jsonObject.getString("msg"))
								.setPositiveButton("OK", null).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Without a connection the task never starts and the user sees nothing.
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			task.execute();
		}
	}
}
