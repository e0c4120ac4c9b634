/*
 * Shows the chemistry videos for the topic named in the launching intent. onCreate counts that
 * topic's rows in the local store through the content provider. If there are none, it starts
 * LoadVideosChemistry, which posts the topic to the server, writes each returned video as a row
 * through insertUri and then reloads from the store. Otherwise it reads the store at once.
 * setUpVideosDetails must run before setUpVideosList, because the list adapter is built from the
 * m_videoDetails it fills. The static m_conRes is shared with the background task.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Videos extends Activity {

	private ListView m_videoListView;
	private String m_topicName;
	private VideosAdapter m_videosAdapter;
	private ArrayList<VideosSnippet> m_videoDetails;
	private LoadVideosChemistry m_loadVideos;
	private static ContentResolver m_conRes = null;
	private static String[] dummy = new String[]{"a", "b"};
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_list);
		Tracker t = ((SessionManager) getApplication()).getTracker(
				SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		// Set screen name.
		t.setScreenName("technologies.angular.bvms.chemistry.Videos");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		// This extra filters both the local select and the server request; if it is absent,
		// escapeSql returns null and string concatenation puts the text null inside the quotes.
		m_topicName = this.getIntent().getStringExtra("technologies.angular.bvms.chemistry.learn_adapter_message");
		
		m_videoListView = (ListView) findViewById(R.id.videos_list_view);
		
		m_conRes = getContentResolver();
		String selectionStatementForSelect = "select vc.video_id, vc.video_address, vc.video_text from video_chemistry as vc where vc.topic=" + "'" + escapeSql(m_topicName) + "';";
		int num_of_videos = 0;
		// The whole statement travels as the selection argument; the dummy arrays fill the
		// projection and selection-argument slots and the sort order is empty.
		Cursor cursor = m_conRes.query(selectUri, dummy, selectionStatementForSelect, dummy, "");
		// moveToFirst is false on an empty cursor, so the count stays 0 and the download path is
		// taken below.
		if(cursor != null && cursor.moveToFirst() == true)
			num_of_videos = cursor.getCount();
		if(cursor != null)
			cursor.close();
		if(num_of_videos == 0) {
			// videos are not stored in the local database, fetch them from the server
			m_loadVideos = (LoadVideosChemistry) new LoadVideosChemistry().execute(m_topicName);
		} else {
			setUpVideosDetails();
			setUpVideosList();
		}
	}

	// doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private void setUpVideosDetails() {
		// load the stored videos of the current topic
		String selectionStatementForSelect = "select vc.video_id, vc.video_address, vc.video_text from video_chemistry as vc where vc.topic=" + "'" + escapeSql(m_topicName) + "';";
		int num_of_videos = 0;
		Cursor cursor = m_conRes.query(selectUri, dummy, selectionStatementForSelect, dummy, "");
		// Positioning on the first row lets the loop read row 0 first; columns are read by index
		// in the select order: 0 id, 1 address, 2 text.
		if(cursor != null && cursor.moveToFirst() == true)
			num_of_videos = cursor.getCount();
		m_videoDetails = new ArrayList<VideosSnippet>(num_of_videos);
		for(int i = 0; i < num_of_videos; ++i) {
			int video_id = cursor.getInt(0);
			String video_address = cursor.getString(1);
			String video_text = cursor.getString(2);
			// The constructor takes text before address, the reverse of the column order.
			VideosSnippet m_videoSnipObj = new VideosSnippet(video_id, video_text, video_address);
			m_videoDetails.add(m_videoSnipObj);
			cursor.moveToNext();
		}
		if(cursor != null)
			cursor.close();
	}

	private void setUpVideosList() {
		// An empty result leaves the list without an adapter.
		if(m_videoDetails != null && m_videoDetails.size() != 0) {
			m_videosAdapter = new VideosAdapter(this, m_videoDetails);
			m_videoListView.setAdapter(m_videosAdapter);
		}
	}
	
	/**
	 * The single String parameter is the topic; the String result is an error message for
	 * onPostExecute, null on success.
	 */
	class LoadVideosChemistry extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		
		private static final String url_video_chemistry = "http://content.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_videos_chemistry.php";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Videos.this);
			pDialog.setMessage("Loading Videos. Please wait...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute (or
			// onDestroy) dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... inData) {
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			String topic_name = inData[0];
			String user_id = "";
			params.add(new BasicNameValuePair("topic_name", topic_name));
			params.add(new BasicNameValuePair("user_id", user_id));
			try {
				String jsonData = hTTPConnection.postResponse(url_video_chemistry, params);
				if (jsonData != null){
					JSONObject json_data = new JSONObject(jsonData);
					try {
						int success = json_data.getInt("success");
						if (success == 1){
							// videos found on the server
							JSONArray video_chemistry = json_data.getJSONArray("videos_chemistry");
							for(int i = 0; i < video_chemistry.length(); i++)
							{
								JSONObject video_items = video_chemistry.getJSONObject(i);
								int id = video_items.getInt("id");
								int video_id = video_items.getInt("video_id");
								int video_type_id = video_items.getInt("video_type_id");
								String topicName = video_items.getString("topic");
								String video_address = video_items.getString("video_address");
								video_address = video_address.replaceAll("\\/", "/");
								String video_text = video_items.getString("video_text");
								String video_publisher = video_items.getString("video_publisher");
								// Values go in column order id, video_id, video_type_id, topic,
								// address, text, publisher; the numeric fields are quoted as well.
								String insertStatement = "insert into video_chemistry values("
										+ "'" +  id + "', " + "'" + video_id + "', " + "'" + video_type_id 
										+ "'," + "'" + escapeSql(topicName) + "', " + "'" + escapeSql(video_address) + "', "
										+ "'" + escapeSql(video_text) + "', " + "'" + escapeSql(video_publisher) + "');";
								m_conRes.query(insertUri, dummy, insertStatement, dummy, "");
							}
						}
						// Also reached when success is not 1: nothing is stored, the reload finds
						// no rows and the list is left without an adapter.
						return null;
					} catch (JSONException e){
						e.printStackTrace();
					}
				}			
	         } catch (Exception e) {}
	         // Reached when the response is null, when parsing fails, or after a JSONException
	         // from the inner block has been printed.
	         return "Could not load the videos. Please try again.";
			}
		@Override
		protected void onPostExecute(String errorMessage) {
			pDialog.dismiss();
			if (errorMessage != null) {
				Toast.makeText(Videos.this, errorMessage, Toast.LENGTH_SHORT).show();
				return;
			}
			// The list is rebuilt from the local store, not from the parsed JSON, so it shows
			// exactly what was stored.
			setUpVideosDetails();
			setUpVideosList();
		}
	}

	// a download still running when the screen goes is cancelled and its dialog dismissed
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(m_loadVideos != null) {
			// After cancel, AsyncTask does not call onPostExecute, so the dialog would not be
			// dismissed there and is dismissed here.
			m_loadVideos.cancel(true);
			m_loadVideos.pDialog.dismiss();
		}
	}
}
