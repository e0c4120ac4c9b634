package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the tips of one topic. Tips are read from the local provider; when none are stored for the
 * topic yet, they are downloaded once, stored, and then read back from the provider.
 */
public class TipsNTricks extends Activity
{
	//Field for the ContentResolver
	private static ContentResolver m_conRes = null;

	/**
	 * The whole SQL statement goes in the selection argument of query(). This array only fills the
	 * projection and selection-argument slots.
	 */
	private static String[] dummy = {"a","b"};

    //Uris used to interact with the database provider
    private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	/**
	 * Inserts also go through query(), with the full insert statement as the selection.
	 */
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");

	//m_tipsntricksDetails is an array where every element is a tip of the topic.
    private ArrayList<TipsNTricksSnippet> m_tipsntricksDetails;

    //m_tipsntricksListView is the ListView to be shown
    private ListView m_tipsntricksListView;

    //m_tipsntricksAdapter is the Adapter that fills the ListView with the tips
    private TipsNTricksAdapter m_tipsntricksAdapter;
    
    //m_topicName is the name of the topic obtained from the adapter.
    private String m_topicName;
    
    //m_loadTipsNTricks is the download of the tips, while one runs.
    private LoadTipsNTricksChemistry m_loadTipsNTricks;
	
	//Invoked soon as the Activity is called.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//Loads the right activity in context. 
		setContentView(R.layout.tipsntricks_list);
		
		// Get tracker.
		Tracker t = ((SessionManager) this.getApplication()).getTracker(SessionManager.TrackerName.APP_TRACKER);

		// Enable Advertising Features.
		t.enableAdvertisingIdCollection(true);
		
        // Set screen name.
		t.setScreenName("technologies.angular.bvms.chemistry.TipsNTricks");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Getting Topic Name from the Previous Page.
		m_topicName = getIntent().getStringExtra("technologies.angular.bvms.chemistry.learn_adapter_message");
		
		//Gets the listView.
        m_tipsntricksListView = (ListView) findViewById(R.id.tipsntricks_list_view);
        Log.i("Reached Here", "Got Topic List View");
        
        m_conRes = getContentResolver();
        // The topic name is escaped before it is placed inside the quotes. For example, "acid's"
        // becomes "acid''s", so the quote does not end the literal.
        Cursor cursor = m_conRes.query(selectUri, dummy, "select ttc.tiptrick_id, ttc.tiptrick_text, ttc.tiptrick_image_flag, ttc.tiptrick_image_address from tipstricks_chemistry as ttc where ttc.topic='"+escapeSql(m_topicName)+"';", dummy, "");

        int num_of_tipsntricks = 0;
        // On an empty cursor moveToFirst() is false, so a null or empty result counts as 0 tips.
        if(cursor!=null && cursor.moveToFirst())
			num_of_tipsntricks = cursor.getCount();
        if(cursor!=null)
        	cursor.close();
        
        // A download starts only when the topic has no stored rows. Once any row exists, the
        // server is not asked again.
        if(num_of_tipsntricks==0)
        {
        	// The task is kept so that onDestroy can cancel it and dismiss its dialog.
        	m_loadTipsNTricks = (LoadTipsNTricksChemistry) new LoadTipsNTricksChemistry().execute(m_topicName);
        }
        else
        {
        	setUpTipsNTricksDetails();
        	Log.i("Step 1", "Videos Details");
        	setUpTipsNTricksList();
        	Log.i("Step 2", "Videos List");
        }
	}
	
	//Escapes single quotes so a value can be placed inside an SQL string literal.
	private static String escapeSql(String value)
	{
		// Null passes through unchanged. Each ' is doubled, so "it's" becomes "it''s".
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
     * Data Behind the Adapter for ListView is set up
     * Array m_tipsntricksDetails is the array where every element corresponds to a tip
     */
    private void setUpTipsNTricksDetails()
    {
    	// This must stay the same select as in onCreate. The column order it returns (id, text,
    	// image flag, image address) is what the loop reads by index.
    	Cursor cursor = m_conRes.query(selectUri, dummy, "select ttc.tiptrick_id, ttc.tiptrick_text, ttc.tiptrick_image_flag, ttc.tiptrick_image_address from tipstricks_chemistry as ttc where ttc.topic='"+escapeSql(m_topicName)+"';", dummy, "");

        int num_of_tipsntricks = 0;
        // The cursor sits on the first row only when it has rows. The loop then reads exactly
        // getCount() rows.
        if(cursor!=null && cursor.moveToFirst())
			num_of_tipsntricks = cursor.getCount();
        
        // With a null or empty cursor this is an empty list, and the loop body never runs.
        m_tipsntricksDetails = new ArrayList<TipsNTricksSnippet> (num_of_tipsntricks);
        
        for(int i=0;i<num_of_tipsntricks;i++)
        {
        	int tipsntricks_id = cursor.getInt(0);
        	String tipsntricks_text = cursor.getString(1);
        	int tipsntricks_image_flag = cursor.getInt(2);
        	String tipsntricks_image_rsrc = cursor.getString(3);
        	TipsNTricksSnippet m_tipsntricksSnipObj = new TipsNTricksSnippet(tipsntricks_id,tipsntricks_text,tipsntricks_image_flag,tipsntricks_image_rsrc);
        	m_tipsntricksDetails.add(m_tipsntricksSnipObj);
        	// The cursor advances after each row is read. The loop bound is the row count, so it
        	// never reads past the last row.
        	cursor.moveToNext();
        }	
        if(cursor!=null)
        	cursor.close();
    }
    
    /**
     * ListView is set up with array m_tipsntricksDetails as the data, and TipsNTricksAdapter as the adapter
     */
    private void setUpTipsNTricksList()
    {
    	// An empty list leaves the ListView without an adapter.
    	if (m_tipsntricksDetails != null && m_tipsntricksDetails.size() != 0)
        {
    		Log.i("Step 3", "Going to create Adapter");
    		m_tipsntricksAdapter = new TipsNTricksAdapter(TipsNTricks.this, m_tipsntricksDetails);
    		Log.i("Step 4", "Created Adapter");
    		m_tipsntricksListView.setAdapter(m_tipsntricksAdapter);
    		Log.i("Step 5", "Assigning Adapter");
        }
    }
	
	/**
	 * Background Asynchronous Task to get the values from the server.
	 * */
	class LoadTipsNTricksChemistry extends AsyncTask<String, String, String>
	{
		/**
		 * Created in onPreExecute. It is dismissed in onPostExecute, or in onDestroy when the
		 * screen goes first.
		 */
		private ProgressDialog pDialog;
		private static final String url_tiptrick_chemistry = "http://www.content-server.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_tipsntricks_chemistry.php";
		/**
		 * Shows a Progress Dialog while the data is being loaded.
		 * */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(TipsNTricks.this);
	        pDialog.setMessage("Loading Tips N Tricks. Please wait...");
	        pDialog.setIndeterminate(false);
	        // Not cancelable, so the user waits until the task ends.
	        pDialog.setCancelable(false);
	        pDialog.show();
		}
		
		/**
		 * Fetches the tips of the topic from the server and stores them in the database.
		 * */
		protected String doInBackground(String... args)
		{
			Log.i("In Asynch", "Code");
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
	    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	    	// The topic name passed to execute().
	    	String topicNameForTipNTrick = args[0];
	    	String userIdHereStr = "";
	    	params.add(new BasicNameValuePair("topic_name",topicNameForTipNTrick));
	    	params.add(new BasicNameValuePair("user_id",userIdHereStr));
	    	
			try
			{
				Log.i("In Asynch", "Step2");
				String response = hTTPConnection.postResponse(url_tiptrick_chemistry, params);
				Log.i("Response", response);
				if (response == null)
				{
					return null;
				}
				
				Log.i("In Asynch", "Step3");
				JSONObject json_data  = new JSONObject(response);
				Log.i("In Asynch", json_data.toString());
				
				try
				{
					// Checking for SUCCESS TAG
					Log.i("In Asynch", "Step4");
					// A missing or non-integer "success" throws JSONException. That makes the task
					// return the error message.
					int success = json_data.getInt("success");
					// success is 1 if data is available
					if (success == 1)
					{
						Log.i("In Asynch", Integer.toString(success));
						// tiptrick array is returned
						JSONArray tiptrick_chemistry = json_data.getJSONArray("tiptrick_chemistry");
						Log.i("In Asynch", Integer.toString(tiptrick_chemistry.length()));
						
			            // looping through all the results 
			            for (int i = 0; i < tiptrick_chemistry.length(); i++)
			            {
			            	Log.i("In Asynch i", Integer.toString(i));
			            	JSONObject tiptrick_items = tiptrick_chemistry.getJSONObject(i);
			            	
			            	// Storing all the items in different variables
			            	// The various variables are as follows:
			            	// id - id of the tiptrick.
			            	// tiptrick_id - id of the Tip. 
			            	// topic - topic name of the Tip
			            	// tiptrick_text - tip text
			            	// tiptrick_image_flag - a flag indicating whether an image is associated with the tip
			            	// tiptrick_address - address of the resource of the image
			                int id = tiptrick_items.getInt("id");
			                // The key read here is "tiptric_id". It has to match the field name in
			                // the server response.
			                int tiptrick_id = tiptrick_items.getInt("tiptric_id");
			                String topicName = tiptrick_items.getString("topic");
			                String tiptrick_text = tiptrick_items.getString("tiptrick_text");
			                int tiptrick_image_flag = tiptrick_items.getInt("tiptrick_image_flag");
			                String tiptrick_address = tiptrick_items.getString("tiptrick_address");
			                
			                // Values go in table column order: id, tiptrick_id, topic, text, image
			                // flag, address. The string values are escaped and the numbers are
			                // quoted.
			                m_conRes.query(insertUri, dummy, "insert into tipstricks_chemistry values('"+id+"', '"+tiptrick_id+"', '"+escapeSql(topicName)+"', '"+escapeSql(tiptrick_text)+"', '"+tiptrick_image_flag+"', '"+escapeSql(tiptrick_address)+"');", dummy, "");
			            }
			            Log.i("In Asynch", "Outside for loop");
					}
					// Null tells onPostExecute there was no error.
					return null;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				
			}
			Log.i("In Asynch", "DoneAsyn Background");
			// Reached after any exception. A non-null result makes onPostExecute show this text
			// and skip the list.
			return "Could not load the tips. Please try again.";
		}
		
		/**
		* After the data is read, ListView is updated
		* */
		protected void onPostExecute(String errorMessage)
		{
			// Dismiss the Message that is being displayed on the Screen.
			pDialog.dismiss();
			// Null means success. Any other value is shown as a toast, and the list is left empty.
			if (errorMessage != null)
			{
				Toast.makeText(TipsNTricks.this, errorMessage, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The rows are re-read from the provider, not from the response, so both paths fill
			// the list the same way.
			setUpTipsNTricksDetails();
    		Log.i("Step 1", "Videos Details");
    		setUpTipsNTricksList();
    		Log.i("Step 2", "Videos List");
		}
	}	
	
	//A download still running when the screen goes is cancelled and its dialog dismissed.
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (m_loadTipsNTricks != null)
		{
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the dialog has
			// to be dismissed here.
			m_loadTipsNTricks.cancel(true);
			m_loadTipsNTricks.pDialog.dismiss();
		}
	}
}
