/*
 * Lists the formulas of one topic. onCreate counts the topic's rows in the local
 * formulas_chemistry table through the content provider. If rows exist, it builds the list
 * directly. Otherwise, when the network is available, it starts LoadFormulasChemistry, which posts
 * the topic to a server and inserts each returned formula into that table. On success the task
 * rebuilds the list from the table. The table therefore acts as a cache: once rows are stored,
 * later visits read them locally, and onDestroy cancels a download that is still running.
 */
package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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

public class Formulas extends ActionBarActivity {

	private ListView m_formulasListView;
	private ArrayList <FormulasSnippet> m_formulasDetails;
	private FormulasAdapter m_formulasAdapter;
	private ActionBar actionBar;
	private String m_topicName;
	private LoadFormulasChemistry m_loadFormulas;
	/**
	 * Static so the inner task can insert through it from its background thread; it is assigned in
	 * onCreate before the task is started.
	 */
	private static ContentResolver m_conRes=null;
	private static String[] dummy= {"a","b"};
	private static Uri selectUri=Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	/**
	 * Inserts also go through query(), with the INSERT statement passed as the selection.
	 */
	private static Uri insertUri=Uri.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formula_list);
		Tracker t = ((SessionManager)getApplication()).getTracker(
		        SessionManager.TrackerName.APP_TRACKER);
		  t.enableAdvertisingIdCollection(true);	
		t.setScreenName("technologies.angular.bvms.chemistry.Formulas");
		t.send(new HitBuilders.AppViewBuilder().build());

		// The topic name is used for the title and every SQL statement, so the extra must be
		// present.
		m_topicName=getIntent().getStringExtra("technologies.angular.bvms.chemistry.learn_adapter_message");
		actionBar=getSupportActionBar();
		
		String title="Formulas ";
		title=title.concat(m_topicName);		
		actionBar.setTitle(title);

		m_formulasListView=(ListView)findViewById(R.id.formulas_list_view);
		int num_of_formulas;

		m_conRes=this.getContentResolver();
		
		// This query only counts rows to choose between the local list and a download;
		// setUpFormulasDetails queries again for the data.
		Cursor cusror=m_conRes.query(selectUri, dummy, "select fc.formula_id, fc.formula_text, fc.formula_image_flag, fc.formula_image_address from formulas_chemistry as fc where fc.topic='"+m_topicName.replace("'", "''")+"';",dummy,"");
		num_of_formulas = 0; // Clear num of formulas before assigning 
				
		if (cusror!=null && cusror.moveToFirst())
			num_of_formulas=cusror.getCount();
		if (cusror!=null)
			cusror.close();
		
		// With no stored rows the formulas come from the server; without a network only a toast
		// appears and the list stays empty.
		if (num_of_formulas==0){
			if(Utils.isNetworkAvailable(this))
			{
				// The reference is kept so onDestroy can cancel the task and dismiss its dialog.
				m_loadFormulas = (LoadFormulasChemistry) new LoadFormulasChemistry().execute(m_topicName);
			}
			else
				Toast.makeText(this, "Please Check Your Network Connectivity", Toast.LENGTH_SHORT).show();
		}
		else
		{
			setUpFormulasDetails();
			setUpFormulasList();
		}

	}

	/**
	 * Copies each formula row of the topic into m_formulasDetails in cursor order; with no rows
	 * the list is empty and setUpFormulasList sets no adapter.
	 */
	private void setUpFormulasDetails(){
		int formula_id;
		String formula_text;
		int formulas_image_flag;
		String formula_image_rsrc;
		
		Cursor cursor=m_conRes.query(selectUri, dummy, "select fc.formula_id, fc.formula_text, fc.formula_image_flag, fc.formula_image_address from formulas_chemistry as fc where fc.topic='"+m_topicName.replace("'", "''")+"';",dummy,"");
		int num_of_formulas = 0;
		
		if (cursor!=null && cursor.moveToFirst())
			num_of_formulas=cursor.getCount();

		m_formulasDetails = new ArrayList<FormulasSnippet>(num_of_formulas);

		for(int i=0;i<num_of_formulas;i++){
			formula_id=cursor.getInt(0);
			formula_text=cursor.getString(1);
			formulas_image_flag=cursor.getInt(2);
			formula_image_rsrc = cursor.getString(3);
			FormulasSnippet m_formulasSnipObj = new FormulasSnippet(formula_id,formula_text,formulas_image_flag,formula_image_rsrc);
			m_formulasDetails.add(m_formulasSnipObj);
			cursor.moveToNext();
		}
		if (cursor!=null)
			cursor.close();
	}
	//Loading chemistry formulas file from server onto the sqlite database in mobile
	
	class LoadFormulasChemistry extends AsyncTask<String, String, String> {

		// Progress Dialog
		private ProgressDialog pDialog;

		// URL to get formula chemistry details
		private static final String url_formulas_chemistry = "http://www.quizhub.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_formulas_chemistry.php";
		
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen is blocked until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(Formulas.this);
			pDialog.setMessage("Loading Formulas. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Fetching the formulas of the topic from the server
		 * */
		@Override
		protected String doInBackground(String... args) {

			// Building Parameters
			
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			// args[0] is the topic name passed to execute in onCreate.
			String topicNameForFormulas = args[0];
			// The user id is sent as an empty string.
			String user_id = "";
			
			params.add(new BasicNameValuePair("topic_name", topicNameForFormulas));
			params.add(new BasicNameValuePair("user_id", user_id));

			
			// Getting JSON from URL
			try {
				// A null response, or any exception from the request or parsing, ends in the error
				// message at the bottom.
				String response = hTTPConnection.postResponse(url_formulas_chemistry,params);
				
				if(response != null){
					
					// Assign the response to JSON
					JSONObject json_data = new JSONObject(response);
					
					try {
						int success = json_data.getInt("success");

						// When success is not 1, nothing is inserted but null is still returned,
						// so onPostExecute rebuilds from whatever the table already holds.
						if (success == 1) {
							// formulas_chemistry found
							// Getting Array of chemistry formulas
							JSONArray formulas_chemistry = json_data.getJSONArray("formulas_chemistry");

							// looping through all formulas
							for (int i = 0; i < formulas_chemistry.length(); i++) {
								JSONObject formula_items = formulas_chemistry.getJSONObject(i);

								// Storing each json item in variable
								int id = formula_items.getInt("id");
								// The insert writes values positionally in this order: id,
								// formula_id, topic, text, image flag, address; that order must
								// match the table's columns.
								int formula_id = formula_items.getInt("formula_id");
								String topicName = formula_items.getString("topic");
								String formula_text = formula_items.getString("formula_text");
								int formula_image_flag = formula_items.getInt("formula_image_flag");
								String formula_address = formula_items.getString("formula_address");
								// Content Resolver to insert fetched values to SQLite Table
								
								m_conRes.query(insertUri, dummy, "insert into formulas_chemistry values('"+id+"', '"+formula_id+"', '"+topicName.replace("'", "''")+"', '"+formula_text.replace("'", "''")+"', '"+formula_image_flag+"', '"+formula_address.replace("'", "''")+"');",dummy,"");
							}
						}
						// Null tells onPostExecute the load succeeded.
						return null;
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				} catch (Exception e) {
				}
			
			// Reached after a null response, a JSON error or any other exception.
			return "Could not load the formulas. Please try again.";
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 */
		@Override
		protected void onPostExecute(String errorMessage) 
		{
			
			// dismiss the dialog after loading the formulas
			pDialog.dismiss();
			// A non-null message means failure: it is toasted and the list is left as it was.
			if (errorMessage != null) {
				Toast.makeText(Formulas.this, errorMessage, Toast.LENGTH_SHORT).show();
				return;
			}
			// Runs on the UI thread after the inserts and reads the new rows back from the table.
			setUpFormulasDetails();
			setUpFormulasList();
		}
	}	
	
	// A download still running when the screen goes is cancelled and its dialog dismissed
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_loadFormulas != null) {
			// cancel(true) interrupts the background work; the dialog is dismissed here because
			// onPostExecute will not run once the task is cancelled.
			m_loadFormulas.cancel(true);
			m_loadFormulas.pDialog.dismiss();
		}
	}
	
	// Setting the formulas adapter with the formulas details and preparing the formula list
	
	private void setUpFormulasList(){
		// An adapter is set only when at least one formula exists.
		if(m_formulasDetails != null && m_formulasDetails.size() != 0){
			m_formulasAdapter = new FormulasAdapter(this, m_formulasDetails);
			m_formulasListView.setAdapter(m_formulasAdapter);
		}
	}
}
