/*
 * Fetches one topic's summary each time the screen opens. onCreate takes the topic name from the
 * LearnItemsAdapter extra and starts the task only when a network is connected. The task posts the
 * topic, takes summary_text from the first element of summary_chemistry and hands it to the main
 * thread, which writes it into the text view.
 */
package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shows the summary of a topic, fetched from the server.
 */
public class Summary extends ActionBarActivity {

	private TextView m_summaryText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);
		String topicName = getIntent().getStringExtra(LearnItemsAdapter.LEARN_ADAPTER_MESSAGE);
		getSupportActionBar().setTitle("Summary ".concat(topicName));
		m_summaryText = (TextView) findViewById(R.id.summary_text);
		// Offline, only a toast shows and no request is made.
		if (Utils.isNetworkAvailable(this))
			new LoadSummaryChemistry().execute(topicName);
		else
			Toast.makeText(this, "Please Check Your Network Connectivity", Toast.LENGTH_SHORT).show();
	}

	class LoadSummaryChemistry extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;

		private static final String url_summary_chemistry = "http://www.quizhub.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_summary_chemistry.php";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Summary.this);
			pDialog.setMessage("Loading Summary. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so it stays until the fetch ends, whatever its outcome.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Returns the summary text, or null when the server gives none.
		 */
		@Override
		protected String doInBackground(String... args) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("topic_name", args[0]));
			params.add(new BasicNameValuePair("user_id", ""));
			try {
				JSONObject json_data = new JSONObject(new HTTPConnectionHandler().postResponse(url_summary_chemistry, params));
				// Any success value other than 1, or any exception, ends at the null below.
				if (json_data.getInt("success") == 1) {
					return json_data.getJSONArray("summary_chemistry").getJSONObject(0).getString("summary_text");
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String summary) {
			pDialog.dismiss();
			// On null the view keeps its laid-out text and no message is shown.
			if (summary != null)
				m_summaryText.setText(summary);
		}
	}
}
