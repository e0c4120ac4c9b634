/*
 * Signs the user in with Facebook through Parse, then fetches their Graph profile and friends,
 * caches them, and opens the home screen. A returning user whose Parse account is already linked
 * skips straight to home from onCreate. Otherwise the button starts onFacebooklogin, whose Parse
 * callback calls makeFbRequest. That method batches Graph requests whose callbacks fill
 * SessionManager, m_user and the local user_details table. A device with no local row also posts
 * the details to the server, and InsertUserDetailsInServer writes the returned id back into the
 * session and the table.
 */
package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Handles login and caching login info

public class LoginScreen extends ActionBarActivity {

	private ImageButton mFacebookLogin;
	public final static String EXTRA_MESSAGE_LOGINSCREEN = "technologies.angular.bvms.chemistry.MESSAGELOGINTOHOME";
	private ProgressDialog progressDialog; // To handle progress meter
	/**
	 * Built in the Graph "me" callback and passed to the home screen as the USER_DETAILS extra.
	 */
	private UserDetails m_user;
	private SessionManager m_sessionManager;
	private ContentResolver m_conRes = null;
	/**
	 * All three provider operations go through ContentResolver.query, with the SQL statement
	 * passed as the selection string.
	 */
	private static Uri selectUri = Uri
			.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	private static Uri insertUri = Uri
			.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");
	private static Uri updateUri = Uri
			.parse("content://technologies.angular.bvms.chemistry.provider/UPDATE");
	/**
	 * Passed as both the projection and the selection arguments on every provider call in this
	 * class.
	 */
	private String[] dummy = { "a", "b" };
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		actionBar = getSupportActionBar();

		// Set title
		String title = "JEE Chemistry";
		actionBar.setTitle(title);

		Tracker t = ((SessionManager) this.getApplication())
				.getTracker(SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		// Set screen name.
		t.setScreenName("technologies.angular.bvms.chemistry.LoginScreen");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		m_sessionManager = new SessionManager(this);
		m_conRes = this.getContentResolver();
		mFacebookLogin = (ImageButton) findViewById(R.id.facebook_login);
		mFacebookLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFacebooklogin();
			}
		});
		// Logs the Base64 SHA digest of each signing certificate of this package; both checked
		// exceptions are ignored, so a failure only skips the log.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"technologies.angular.bvms.chemistry",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		// Only a Parse user that is both cached and linked to Facebook bypasses the login button.
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null
				&& ParseFacebookUtils.isLinked(currentUser)) {
			// m_user has not been assigned on this path, so the home screen receives a null
			// USER_DETAILS extra.
			showHomeActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			Log.i("HELLO", Integer.toString(requestCode));
		}
		Log.i("String", Integer.toString(resultCode));
		// Only results carrying this request code are forwarded to
		// ParseFacebookUtils.finishAuthentication, which completes the login begun in
		// onFacebooklogin and fires its callback.
		if (requestCode == 32665) {
			ParseFacebookUtils.finishAuthentication(requestCode, resultCode,
					data);
		}
	}

	// On Login Button Click
	public void onFacebooklogin() {

		// The dialog is dismissed as the first step of the callback, so it closes whether the
		// login succeeds, is cancelled or fails.
		progressDialog = ProgressDialog.show(LoginScreen.this, "",
				"Logging in...", true);

		// user_friends must be granted here for makeFbRequest to add the friends request to its
		// batch.
		List<String> permissions = Arrays.asList("public_profile",
				"user_about_me", "user_relationships", "user_birthday",
				"user_location", "user_friends", "email");
		ParseFacebookUtils.logIn(permissions, this, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException err) {
				progressDialog.dismiss();
				// A null user covers both cancellation and an error; err is not inspected.
				if (user == null) {
					Log.d("Chemistry", "Uh oh. The user cancelled the Facebook login.");
				} else if (user.isNew()) {
					Log.d("Chemistry", "User signed up and logged in through Facebook!");
					Session session = ParseFacebookUtils.getSession();
					if (session != null && session.isOpened()) {
						makeFbRequest();
					}
				} else {
					Log.d("Chemistry", "User logged in through Facebook!");
					Session session = ParseFacebookUtils.getSession();
					if (session != null && session.isOpened()) {
						Log.i("In Parse", "Its fun working");
						makeFbRequest();
					}
				}

			}
		});
	}

	/**
	 * String.valueOf turns null into the text "null" before escaping. sqlEscapeString wraps the
	 * value in single quotes and doubles any embedded quote, so O'Neil becomes 'O''Neil'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void showHomeActivity() {
		Intent intent = new Intent(this, BaseActivityFragment.class);
		intent.putExtra("USER_DETAILS", m_user);
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back on the home screen does
		// not return here.
		finish();
	}

	/**
	 * Builds a batch of up to two Graph requests: friends, only if that permission was granted,
	 * followed by "me". The batch runs asynchronously, and its completion callback decides whether
	 * to open the home screen.
	 */
	private void makeFbRequest() {
		Session session = ParseFacebookUtils.getSession();

		if (session != null && session.isOpened()) {
			Log.i("Welcome", "To the new world");
			RequestBatch requestBatch = new RequestBatch();

			// Request for friends
			if (session.getPermissions().contains("user_friends")) {
				Log.i("contains user friends", "Not Null");
				Request friendsRequest = Request.newMyFriendsRequest(session,
						new Request.GraphUserListCallback() {

							@Override
							public void onCompleted(List<GraphUser> users,
													Response response) {
								Log.i("Friemd", "Frjends");
								FacebookRequestError error = response
										.getError();
								if (error != null) {
									Log.e("Error Message", error.toString());
								} else if (session == ParseFacebookUtils
										.getSession()) {
									Log.i("Invitable Friemd", "not null");
									m_sessionManager.setFriends(users);
									m_sessionManager
											.getFriendsAsArrayListOfStrings();
								}
							}
						});
				Bundle params = new Bundle();
				// Limits each friend entry to its name fields.
				params.putString("fields", "name,first_name,last_name");
				friendsRequest.setParameters(params);
				requestBatch.add(friendsRequest);
			}
			// Here we create a new request with a callback.
			Request meRequest = Request.newMeRequest(session,
					new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
							Log.i("user data", "User");
							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.e("Error Message", error.toString());
							} else if (session == ParseFacebookUtils.getSession()) {
								Log.i("User Dara", "no error");
								m_sessionManager.setCurrentFBUser(user);
								// Fields that Graph does not supply stay empty strings, and userId
								// is fixed at 1 until the server returns a real id.
								String first_name = "";
								String last_name = "";
								String user_city = "";
								String userDOB = "";
								String userGender = "";
								String userNumber = "";
								String userPassword = "";
								String userSchool = "";
								String userCreatedDate = "";
								String userClass = "";
								String emailId = "";
								byte[] userProfilePic = null;
								boolean isEmailLogin = false;
								int userId = 1;
								String accessToken = "";
								String userRank = "No Rank as of now";
								String m_experiencePoints = "0 XP";
								String userFbId = user.getId();
								Log.i("User Facebook Id", userFbId);
								String m_userName = user.getName();
								Log.i("User Name", m_userName);
								// Location, gender, birthday and email are optional in the Graph
								// response, so each is copied only when present.
								if (user.getLocation() != null
										&& user.getLocation()
										.getProperty("name") != null) {
									user_city = (String) user.getLocation()
											.getProperty("name");
									Log.i("User City", user_city);
								}
								if (user.getProperty("gender") != null) {
									userGender = (String) user
											.getProperty("gender");
									Log.i("User Gender", userGender);
								}
								if (user.getBirthday() != null) {
									userDOB = user.getBirthday();
								}
								if (user.getProperty("email") != null) {
									emailId = (String) user.getProperty("email");
								}
								// An existing login session is left unchanged, which keeps any
								// server id already stored in it.
								if (m_sessionManager.isLoggedIn() == false) {
									m_sessionManager.createLoginSession(userId,
											accessToken, m_userName, first_name,
											last_name, user_city, userDOB,
											userGender, userPassword,
											userNumber, userCreatedDate,
											userClass, userSchool, userFbId,
											emailId, userRank,
											m_experiencePoints, false,
											isEmailLogin);
								}
								m_user = new UserDetails();
								m_user.email_logged_in = false;
								m_user.user_name = m_userName;
								m_user.user_experience_points = m_experiencePoints;
								m_user.user_id = userId;
								m_user.user_email_id = emailId;
								m_user.paid_plan = false;
								Log.i("ALEX MORGAN", m_user.user_name);

								// The row count tells whether this device already holds a
								// user_details row.
								Cursor cursor = m_conRes.query(selectUri,
										dummy,
										"select user_id from user_details;",
										dummy, "");
								// The local insert and the server upload happen only when no local
								// row exists. On later logins neither is repeated.
								if (cursor == null || cursor.getCount() == 0) {
									Blob userCoverPic = null;

									// The null profile and cover picture references concatenate as
									// the word null, so those columns receive SQL NULL. The row is
									// inserted with user_id 1.
									m_conRes.query(
											insertUri,
											dummy,
											"insert into user_details values (1, "
													+ sqlLiteral(m_userName)
													+ ", "
													+ sqlLiteral(first_name)
													+ ", "
													+ sqlLiteral(last_name)
													+ ", "
													+ sqlLiteral(user_city)
													+ ", "
													+ sqlLiteral(userPassword)
													+ ", "
													+ sqlLiteral(userNumber)
													+ ", "
													+ sqlLiteral(userCreatedDate)
													+ ", "
													+ sqlLiteral(userClass)
													+ " ,"
													+ sqlLiteral(userSchool)
													+ ", "
													+ sqlLiteral(userFbId)
													+ ", "
													+ sqlLiteral(emailId)
													+ ", "
													+ userProfilePic
													+ ", "
													+ userCoverPic
													+ ", "
													+ sqlLiteral(userRank)
													+ ", "
													+ sqlLiteral(m_experiencePoints)
													+ ");", dummy, "");

									// The argument order must match the indices 0 to 12 read in
									// doInBackground.
									new InsertUserDetailsInServer().execute(
											m_userName, first_name, last_name,
											user_city, userPassword,
											userNumber, userCreatedDate,
											userClass, userSchool, userFbId,
											emailId, userRank,
											m_experiencePoints);

								}
								// The cursor is closed on both paths, whether or not a row was
								// inserted.
								if (cursor != null) {
									cursor.close();
								}
							}
						}
					});
			requestBatch.add(meRequest);

			// Runs after every request in the batch has completed. The home screen opens only if
			// SessionManager reports a current Facebook user.
			requestBatch.addCallback(new RequestBatch.Callback() {
				@Override
				public void onBatchCompleted(RequestBatch batch) {
					if (m_sessionManager.getCurrentFBUser() != null) {
						showHomeActivity();
					}
				}
			});
			requestBatch.executeAsync();
		}
	}

	/**
	 * Logs out of Parse and relaunches this activity with its own intent. Because no Parse user is
	 * cached afterwards, onCreate stays on the login button.
	 */
	public void onLogoutButtonClicked() {
		ParseUser.logOut();
		finish();
		startActivity(getIntent());
	}

	/**
	 * Posts the thirteen profile strings to the server and keeps the user id it returns for
	 * onPostExecute.
	 */
	class InsertUserDetailsInServer extends AsyncTask<String, String, String> {

		private static final String url_insertUserDetailsInServer = "http://www.content-server.example/app/webroot/technologiesBvmsAndroidContentFinal/insert_user_details_and_fetch_user_id.php";
		/**
		 * Assigned on the background thread and read in onPostExecute. If the server lists several
		 * ids, the loop keeps the last one.
		 */
		private String user_id_from_server;

		@Override
		protected String doInBackground(String... params) {
			Log.i("In Asynch", "Code");
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();

			// Building POST parameters
			// key and value pair
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String userName = params[0];
			String first_name = params[1];
			String last_name = params[2];
			String user_city = params[3];
			String userPassword = params[4];
			String userNumber = params[5];
			String userCreatedDate = params[6];
			String userClass = params[7];
			String userSchool = params[8];
			String userFbId = params[9];
			String emailId = params[10];
			String userRank = params[11];
			String m_experiencePoints = params[12];
			String userId = "";

			nameValuePairs.add(new BasicNameValuePair("user_name", userName));
			Log.i("User Name", userName);
			nameValuePairs.add(new BasicNameValuePair("first_name", first_name));
			nameValuePairs.add(new BasicNameValuePair("last_name", last_name));
			nameValuePairs.add(new BasicNameValuePair("user_city", user_city));
			nameValuePairs.add(new BasicNameValuePair("userPassword",
					userPassword));
			nameValuePairs
					.add(new BasicNameValuePair("userNumber", userNumber));
			nameValuePairs.add(new BasicNameValuePair("userCreatedDate",
					userCreatedDate));
			nameValuePairs.add(new BasicNameValuePair("userClass", userClass));
			nameValuePairs.add(new BasicNameValuePair("userSchool", userSchool));
			nameValuePairs.add(new BasicNameValuePair("userFbId", userFbId));
			nameValuePairs.add(new BasicNameValuePair("emailId", emailId));
			nameValuePairs.add(new BasicNameValuePair("userRank", userRank));
			nameValuePairs.add(new BasicNameValuePair("m_experiencePoints",
					m_experiencePoints));
			// Sent empty so that the server assigns the id.
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));

			try {
				Log.i("In Asynch", "Step2");
				String response = hTTPConnection.postResponse(
						url_insertUserDetailsInServer, nameValuePairs);
				Log.i("Response", response);
				if (response == null) {
					return null;
				} else {
					Log.i("In Asynch", "Step3");
					JSONObject json_data = new JSONObject(response);
					Log.i("In Asynch", json_data.toString());

					int success;
					try {
						Log.i("In Asynch", "Step4");
						// A missing "success" key raises a JSONException that the inner catch
						// handles, leaving the id null.
						success = json_data.getInt("success");
						if (success == 1) // User successfully inserted
						{
							Log.i("In Asynch", Integer.toString(success));
							JSONArray user_details_from_server = json_data
									.getJSONArray("user_id_from_server");
							Log.i("In Asynch",
									Integer.toString(user_details_from_server
											.length()));
							for (int i = 0; i < user_details_from_server
									.length(); i++) {
								Log.i("In Asynch i", Integer.toString(i));
								user_id_from_server = user_details_from_server
										.getJSONObject(i).getString("user_id");
								Log.i("User ID from server", user_id_from_server);
							}
							Log.i("In Asynch", "Outside for loop");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
			Log.i("In Asynch", "DoneAsyn Background");
			// The result is always null; onPostExecute relies on the field instead.
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			// stays null when the request, its reply or its success failed
			if (user_id_from_server == null) {
				Toast.makeText(LoginScreen.this, "Could not save your details on the server.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Integer.parseInt expects a numeric id string. The session id is updated only while
			// logged in, but the local table is updated in either case.
			if (m_sessionManager.isLoggedIn()) {
				m_sessionManager
						.updateIdDetails(Integer.parseInt(user_id_from_server));
			}

			// The update has no WHERE clause, so it sets user_id on every row of user_details. The
			// normal flow inserts a single row there.
			m_conRes.query(updateUri, dummy,
					"update user_details set user_id = " + sqlLiteral(user_id_from_server),
					dummy, null);
		}
	}

}
