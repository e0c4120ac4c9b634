/*
 * Shows topic-wise chemistry practice questions one at a time and records each answer both on a
 * server and in a local table reached through a content provider. Loading runs from onCreate or
 * the Previous/Next handlers into LoadTopicQuestionChemistry, which fetches a question by topic
 * and number in the background, copies it into the activity's fields, caches a row locally and
 * then renders it through setQuestionToUI into a WebView built from an HTML asset. Answers arrive
 * either from the four checkboxes through OnSubmitClickable or from the page's script through
 * setData. Both compare the choice with m_answers_flag, start
 * UpdateUserSpecificTwQuestionsAnalaysis and update the local row. The per-question fields are
 * shared state: every handler reads whatever the last load wrote, so a question must have loaded
 * before an answer is scored.
 */
package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicQuestion extends ActionBarActivity {
	
	private WebView questions_display;
	private TextView questions_display_textview, question_id_display;
	
	/**
	 * m_answers holds the texts of the correct options, m_answers_flag holds the four correctness
	 * flags as "0"/"1" strings in option order, and m_answer_opted holds the texts of options the
	 * server reports as opted; all three are rebuilt on each load.
	 */
	private ArrayList<String> m_answers, m_answer_opted, m_answers_flag;
	/**
	 * Four 0/1 entries for the latest submission, in option order, rebuilt on every answer.
	 */
	private ArrayList<Integer> m_answer_user_opted;
	
	private Button m_nextQuestions, m_previousQuestions;
	private CheckBox m_first_option_display, m_second_option_display, m_third_option_display, m_forth_option_display;
	
	private String m_topicName;
	
	/**
	 * Fields of the current question as last returned by the server. m_question_id is also the
	 * cursor that Previous and Next step from; it starts at 0, so the first load asks for question
	 * 1. m_correctly_opted_flag is set to 1 for a right answer and 2 for a wrong one when scored
	 * here.
	 */
	private int m_id, m_question_id, m_level_of_question, m_type_of_question_id, m_correctly_opted_flag, m_num_of_times_opted, m_favorite, m_image_flag;
	private String m_question_text, m_first_option, m_second_option, m_third_option, m_forth_option, m_image_address;
	
	private ActionBar actionBar;
	
	/**
	 * Set in onCreate and kept static so the background load task can insert rows through it.
	 */
	private static ContentResolver m_conRes = null;
	/**
	 * Placeholder projection and selection-args arrays; each SQL statement itself is passed as the
	 * selection argument of query, against one of the three URIs below.
	 */
	private static String[] dummy = {"a", "b"};
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");
	private static Uri updateUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/UPDATE");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_question_list_with_webview);
		
		// Sends one screen-view hit each time this activity is created.
		Tracker t = ((SessionManager) getApplication()).getTracker(SessionManager.TrackerName.APP_TRACKER);

		// To enable advertising features.
		t.enableAdvertisingIdCollection(true);

		// Screen view hit.
		t.setScreenName("technologies.angular.bvms.chemistry.TopicQuestion");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		Intent intent = getIntent();
		// Topic name from the launching intent; it titles the screen, keys every server request
		// and fills the topic condition of local updates.
		m_topicName = intent.getStringExtra("technologies.angular.bvms.chemistry.practice_adapter_message");
		
		actionBar = getSupportActionBar();
		String title = "Question ";
		actionBar.setTitle(title.concat(m_topicName));
		
		// Must be assigned before getSnippetObjReady, because the load task it starts inserts
		// through this resolver.
		m_conRes = getContentResolver();
		
		setUserInterface();
		
		getSnippetObjReady();
	}
	
	/**
	 * Checkbox path for answering: needs at least one option checked, scores the choice against
	 * m_answers_flag, posts it to the server and updates the local analysis row.
	 */
	public void OnSubmitClickable(View view) {
		
		if(!(m_first_option_display.isChecked() || m_second_option_display.isChecked() || m_third_option_display.isChecked() || m_forth_option_display.isChecked())) {
			Toast.makeText(this, "Please Select An Option", Toast.LENGTH_SHORT).show();
		} else {
			int num_of_options = 4;
			int first_opted_option = 0;
			int second_opted_option = 0;
			int third_opted_option = 0;
			int forth_opted_option = 0;
			
			// Indexes 0 to 3 match options one to four; each branch below adds exactly one entry,
			// so all four indexes exist for the comparison.
			m_answer_user_opted = new ArrayList<Integer>(num_of_options);
			
			if(m_first_option_display.isChecked()) {
				m_answer_user_opted.add(1);
				first_opted_option = 1;
			} else {
				m_answer_user_opted.add(0);
			}
			
			if(m_second_option_display.isChecked()) {
				m_answer_user_opted.add(1);
				second_opted_option = 1;
			} else {
				m_answer_user_opted.add(0);
			}
			
			if(m_third_option_display.isChecked()) {
				m_answer_user_opted.add(1);
				third_opted_option = 1;
			} else {
				m_answer_user_opted.add(0);
			}
			
			if(m_forth_option_display.isChecked()) {
				m_answer_user_opted.add(1);
				forth_opted_option = 1;
			} else {
				m_answer_user_opted.add(0);
			}
			
			// An answer counts only if every checkbox state equals its flag. For example, flags
			// 1,0,0,1 with only the first box checked gives 1,0,0,0, which differs at index 3, so
			// the flag becomes 2. parseInt forces unboxing, so values, not Integer objects, are
			// compared.
			if(m_answer_user_opted.get(0) == Integer.parseInt(m_answers_flag.get(0))
					&& m_answer_user_opted.get(1) == Integer.parseInt(m_answers_flag.get(1))
					&& m_answer_user_opted.get(2) == Integer.parseInt(m_answers_flag.get(2))
					&& m_answer_user_opted.get(3) == Integer.parseInt(m_answers_flag.get(3))) {
				m_correctly_opted_flag = 1;
			} else {
				m_correctly_opted_flag = 2;
			}
			
			// Stays 0 unless the session is logged in and holds a non-zero USER_ID.
			int m_userId = 0;
			
			SessionManager m_sessionManager = new SessionManager(this);
			if(m_sessionManager.isLoggedIn()) {
				SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
				if(m_sharedPref.getInt("USER_ID", 0)!=0) {
					m_userId = m_sharedPref.getInt("USER_ID", 0);
				}
			}
			
			//Updating on the server
			String m_id_string = Integer.toString(m_userId);
			String m_record_id_string = Integer.toString(m_id);
			String m_question_id_string = Integer.toString(m_question_id);
			String m_level_of_questions =  Integer.toString(m_level_of_question);
			String m_correct_flag = Integer.toString(m_correctly_opted_flag);
			String m_first_opt = Integer.toString(first_opted_option);
			String m_second_opt = Integer.toString(second_opted_option);
			String m_third_opt = Integer.toString(third_opted_option);
			String m_forth_opt = Integer.toString(forth_opted_option);
			// The server receives the already incremented count, for example 2 for a question last
			// loaded with 1, while the local statement below increments the stored column itself.
			String m_num_of_times_opt = Integer.toString(m_num_of_times_opted+1);
			
			// Argument order must match the positions args[0] to args[10] read in
			// UpdateUserSpecificTwQuestionsAnalaysis.doInBackground.
			new UpdateUserSpecificTwQuestionsAnalaysis().execute(m_id_string, m_record_id_string, m_question_id_string, m_topicName, m_level_of_questions, m_correct_flag, m_first_opt, m_second_opt, m_third_opt, m_forth_opt, m_num_of_times_opt);
			
			//Update in the local database
			String sql_update_query = "update user_specific_tw_questions_analysis_chemistry set correctly_opted_flag='" + m_correctly_opted_flag;
			sql_update_query += "', first_option_opted_flag='" + first_opted_option; 
			sql_update_query += "', second_option_opted_flag='" + second_opted_option; 
			sql_update_query += "', third_option_opted_flag='" + third_opted_option; 
			sql_update_query += "', forth_option_opted_flag='" + forth_opted_option; 
			// Doubling single quotes keeps a topic that contains an apostrophe inside the SQL
			// string literal; the row is matched by question number and topic.
			sql_update_query += "', num_of_times_opted=num_of_times_opted+1 where question_id='"+ m_question_id +"' and topic='" + m_topicName.replace("'", "''") + "'";
			m_conRes.query(updateUri, dummy, sql_update_query, dummy, null);
		}
	}
	
	/**
	 * Wires the views and exposes this activity to page script as SmartStudyChemistry, so the page
	 * can call getData, setData and showToast. Previous starts disabled because the first load
	 * shows question 1.
	 */
	private void setUserInterface() {
		
		questions_display = (WebView)findViewById(R.id.question_pattern);
		WebSettings settings = questions_display.getSettings();
		settings.setJavaScriptEnabled(true);
		questions_display.addJavascriptInterface(this, "SmartStudyChemistry");
		m_nextQuestions = (Button)findViewById(R.id.next_questions);
		m_previousQuestions = (Button)findViewById(R.id.previous_questions);
		m_previousQuestions.setEnabled(false);
		m_first_option_display = (CheckBox)findViewById(R.id.first_option_checkbox);
		m_second_option_display = (CheckBox)findViewById(R.id.second_option_checkbox);
		m_third_option_display = (CheckBox)findViewById(R.id.third_option_checkbox);
		m_forth_option_display = (CheckBox)findViewById(R.id.forth_option_checkbox);
	}

	/**
	 * Initial load: asks for m_question_id+1, which is 1 on a fresh activity since the field
	 * starts at 0.
	 */
	private void getSnippetObjReady() {
		
		int m_userId = 0;
		
		SessionManager m_sessionManager = new SessionManager(this);
		if(m_sessionManager.isLoggedIn()) {
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			if(m_sharedPref.getInt("USER_ID", 0)!=0) {
				m_userId = m_sharedPref.getInt("USER_ID", 0);
			}
		}
		
		String m_id = Integer.toString(m_userId);
		String m_question_id_user = Integer.toString(m_question_id+1);
		
		new LoadTopicQuestionChemistry().execute(m_id, m_topicName, m_question_id_user);
	}
	
	/**
	 * Called by the page to learn the correct options; for example, it returns [0,1,0,0] when only
	 * the second option is right. m_answers_flag must already have been filled by a load.
	 */
	@JavascriptInterface
	public String getData() {
		return addToJson(m_answers_flag);
	}
	
	/**
	 * Joins the entries with commas inside brackets without quoting, so the result is a JSON
	 * number array only while every entry is a numeric string such as "0" or "1"; an empty list
	 * gives [].
	 */
	private String addToJson(ArrayList<String> m_answers_flag) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i=0; i<m_answers_flag.size(); i++) {
			String d = m_answers_flag.get(i);
			if(i>0) {
				sb.append(",");
			}
			sb.append(d);
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Script path for answering: takes the page's choice as comma-separated 0/1 values such as
	 * "1,0,0,1", scores and stores it as OnSubmitClickable does, and returns the outcome as a
	 * one-element array, [1] for correct or [2] for wrong.
	 */
	@JavascriptInterface
	public String setData(String answer_user_opted) throws JSONException {
		
		// At least four items are needed, since indexes 0 to 3 are read below; a non-numeric item
		// makes parseInt throw.
		List<String> items_options_user_opted = Arrays.asList(answer_user_opted.split(","));
		
		int first_opted_option = 0;
		int second_opted_option = 0;
		int third_opted_option = 0;
		int forth_opted_option = 0;

		m_answer_user_opted = new ArrayList<Integer>(items_options_user_opted.size());
		for(int i = 0; i < items_options_user_opted.size(); i++) {
			Integer this_option_flag_user = Integer.parseInt(items_options_user_opted.get(i));
			m_answer_user_opted.add(this_option_flag_user);
		}
		
		// Only an exact 1 marks an option as opted; any other number leaves its flag at 0.
		if(m_answer_user_opted.get(0) == 1) {first_opted_option = 1;}
		if(m_answer_user_opted.get(1) == 1) {second_opted_option = 1;}
		if(m_answer_user_opted.get(2) == 1) {third_opted_option = 1;}
		if(m_answer_user_opted.get(3) == 1) {forth_opted_option = 1;}
		
		if(m_answer_user_opted.get(0) == Integer.parseInt(m_answers_flag.get(0)) && m_answer_user_opted.get(1) == Integer.parseInt(m_answers_flag.get(1)) && m_answer_user_opted.get(2) == Integer.parseInt(m_answers_flag.get(2)) && m_answer_user_opted.get(3) == Integer.parseInt(m_answers_flag.get(3))) {
			m_correctly_opted_flag = 1;
		} else {
			m_correctly_opted_flag = 2;
		}
		
		int m_userId = 0;
		
		SessionManager m_sessionManager = new SessionManager(this);
		if(m_sessionManager.isLoggedIn()) {
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			if(m_sharedPref.getInt("USER_ID", 0)!=0) {
				m_userId = m_sharedPref.getInt("USER_ID", 0);
			}
		}
		
		//Updating on the server
		String m_id_string = Integer.toString(m_userId);
		String m_record_id_string = Integer.toString(m_id);
		String m_question_id_string = Integer.toString(m_question_id);
		String m_level_of_questions =  Integer.toString(m_level_of_question);
		String m_correct_flag = Integer.toString(m_correctly_opted_flag);
		String m_first_opt = Integer.toString(first_opted_option);
		String m_second_opt = Integer.toString(second_opted_option);
		String m_third_opt = Integer.toString(third_opted_option);
		String m_forth_opt = Integer.toString(forth_opted_option);
		String m_num_of_times_opt = Integer.toString(m_num_of_times_opted+1);
		
		// The page's script calls this on the bridge thread; the task starts on the UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new UpdateUserSpecificTwQuestionsAnalaysis().execute(m_id_string, m_record_id_string, m_question_id_string, m_topicName, m_level_of_questions, m_correct_flag, m_first_opt, m_second_opt, m_third_opt, m_forth_opt, m_num_of_times_opt);
			}
		});
			
		//Update in the local database
		String sql_update_query = "update user_specific_tw_questions_analysis_chemistry set correctly_opted_flag='" + m_correctly_opted_flag;
		sql_update_query += "', first_option_opted_flag='" + first_opted_option; 
		sql_update_query += "', second_option_opted_flag='" + second_opted_option; 
		sql_update_query += "', third_option_opted_flag='" + third_opted_option; 
		sql_update_query += "', forth_option_opted_flag='" + forth_opted_option; 
		sql_update_query += "', num_of_times_opted=num_of_times_opted+1 where question_id='"+ m_question_id +"' and topic='" + m_topicName.replace("'", "''") + "'";
		m_conRes.query(updateUri, dummy, sql_update_query, dummy, null);
		
		// Wrapping the single flag in a list lets addToJson produce the reply, for example [2]
		// after a wrong answer.
		ArrayList<String> m_sendingCorrectOrNot = new ArrayList<String>(1);
		m_sendingCorrectOrNot.add(Integer.toString(m_correctly_opted_flag));
		
		return addToJson(m_sendingCorrectOrNot);
	}
	
	
	@JavascriptInterface
	public void showToast(String toast) {
	    Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
		
	/**
	 * Renders the loaded question: clears the four checkboxes, fills the question.html asset
	 * template and loads it into the WebView. It reads only the fields the load task set, so it
	 * must run after a successful load.
	 */
	private void setQuestionToUI() {
		
		m_first_option_display.setChecked(false);
		m_second_option_display.setChecked(false);
		m_third_option_display.setChecked(false);
		m_forth_option_display.setChecked(false);
		
		try {
			
			// Escaping keeps characters such as < or & in a question from being read as markup
			// once the texts replace the placeholders.
			String question_text_display = TextUtils.htmlEncode(m_question_text);
			String first_option_display = TextUtils.htmlEncode(m_first_option);
			String second_option_display = TextUtils.htmlEncode(m_second_option);
			String third_option_display = TextUtils.htmlEncode(m_third_option);
			String forth_option_display = TextUtils.htmlEncode(m_forth_option);
			
			int question_number = m_question_id;
			
			// The whole asset is read into one buffer sized by available() and decoded with the
			// platform default charset.
			InputStream is = getAssets().open("question.html");
			int size = is.available();

			// Read the entire asset files, put it in html
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String question_html = new String(buffer);
			
			// Each {{ NAME }} placeholder is replaced everywhere it occurs in the template.
			question_html = question_html.replace("{{ QUESTION }}", question_text_display);
			question_html = question_html.replace("{{ QUESTIONNUM }}", Integer.toString(question_number));
			question_html = question_html.replace("{{ OPTIONONE }}", first_option_display);
			question_html = question_html.replace("{{ OPTIONTWO }}", second_option_display);
			question_html = question_html.replace("{{ OPTIONTHREE }}", third_option_display);
			question_html = question_html.replace("{{ OPTIONFOUR }}", forth_option_display);
			
			String heightimage, widthimage;
			// Image flag 1 turns the stored file name into a full URL and gives the image a box
			// 200 high and 400 wide; any other value blanks the address and collapses the box to 0
			// by 0.
			if(m_image_flag == 1) {
				m_image_address = "http://www.quizhost.example/app/webroot/img/" + m_image_address;
				heightimage = "200";
				widthimage = "400";
			} else {
				heightimage = "0";
				widthimage = "0";
				m_image_address = " ";
			}
			
			question_html = question_html.replace("{{ QUESTIONIMGTAG }}", TextUtils.htmlEncode(m_image_address));
			question_html = question_html.replace("{{ HEIGHTIMAGE }}", heightimage);
			question_html = question_html.replace("{{ WIDTHIMAGE }}", widthimage);
			// The preview base URL makes relative script and style references in the template
			// resolve under that prefix, which the client below answers from assets.
			questions_display.loadDataWithBaseURL("http://preview.mathdown/", question_html, "text/html", "UTF-8", null);
			
			// Serve requests to the preview base URL from the bundled assets
			questions_display.setWebViewClient(new WebViewClient() {
			    @Override
			    public WebResourceResponse shouldInterceptRequest (final WebView view, String url) {
			        if(url.startsWith("http://preview.mathdown")) {
			        	try {
							return new WebResourceResponse(url.endsWith("js")?"text/javascript":"text/css",
								    "utf-8", getAssets().open(url.substring("http://preview.mathdown/".length())));
						} catch (IOException e) {
							Log.e(getClass().getSimpleName(), e.getMessage(), e);
						}
			        }
			        return null;
			    }

			    @Override
			    public void onPageFinished(WebView view, String url) {
			        super.onPageFinished(view, url);
			        questions_display.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
			    }});
			if(m_correctly_opted_flag != 0){
			}
		} catch(IOException ioException) {
			ioException.printStackTrace();
		}
	}
	
	/**
	 * Steps back one question: when the target is question 1, Previous is disabled again, and Next
	 * is re-enabled. The target number is computed from m_question_id now, before the load task
	 * overwrites that field.
	 */
	public void onPreviousClicked(View view) {
		
		if((m_question_id-1) == 1) {
			setPreviousInvisible();
		}
		
		int m_userId = 0;
		
		SessionManager m_sessionManager = new SessionManager(this);
		if(m_sessionManager.isLoggedIn()) {
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			if(m_sharedPref.getInt("USER_ID", 0)!=0) {
				m_userId = m_sharedPref.getInt("USER_ID", 0);
			}
		}
		
		String m_id = Integer.toString(m_userId);
		String m_question_id_user = Integer.toString(m_question_id-1);
		
		new LoadTopicQuestionChemistry().execute(m_id, m_topicName, m_question_id_user);
		setNextVisible();
	}
	
	/**
	 * Enables Previous and requests question m_question_id+1; when the server reports no success
	 * for it, the load task switches to the topic analytics screen instead.
	 */
	public void onNextClicked(View view) {
		
		setPreviousVisible();
		
		int m_userId = 0;
		
		SessionManager m_sessionManager = new SessionManager(this);
		if(m_sessionManager.isLoggedIn()) {
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			if(m_sharedPref.getInt("USER_ID", 0)!=0) {
				m_userId = m_sharedPref.getInt("USER_ID", 0);
			}
		}
		
		String m_id = Integer.toString(m_userId);
		String m_question_id_user = Integer.toString(m_question_id+1);
		
		new LoadTopicQuestionChemistry().execute(m_id, m_topicName, m_question_id_user);
	}
	
	private void setNextVisible() {
		m_nextQuestions.setEnabled(true);
	}
	
	private void setPreviousInvisible() {
		m_previousQuestions.setEnabled(false);
	}
	
	private void setPreviousVisible() {
		m_previousQuestions.setEnabled(true);
	}

	/**
	 * Fetches one question by user id, topic and question number (args[0] to args[2]) under a
	 * non-cancelable progress dialog, copies it into the activity's fields and caches it in the
	 * local table.
	 */
	class LoadTopicQuestionChemistry extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		/**
		 * Set on a parse or network failure in the background and read in onPostExecute on the UI
		 * thread.
		 */
		private boolean m_failed;
		private static final String url_topicQuestions_chemistry = "http://www.quizhost.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_topic_wise_questions_chemistry.php";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(TopicQuestion.this);
			pDialog.setMessage("Loading Questions. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			
			HTTPConnectionHandler hTTPConnection_topic_question = new HTTPConnectionHandler();
			ArrayList<NameValuePair> param_topic_question = new ArrayList<NameValuePair>();
			
			String m_id_string = args[0];
			String m_topic_name_string = args[1];
			String m_question_id_string = args[2];
			
			param_topic_question.add(new BasicNameValuePair("user_id", m_id_string));
			param_topic_question.add(new BasicNameValuePair("topic_name", m_topic_name_string));
			param_topic_question.add(new BasicNameValuePair("question_id", m_question_id_string));
			
			try {
				String response_topic_question = hTTPConnection_topic_question.postResponse(url_topicQuestions_chemistry, param_topic_question);
				
				if (response_topic_question != null) {
					JSONObject json_data_topic_question = new JSONObject(response_topic_question);
					try {
						
						int res_topic_question = json_data_topic_question.getInt("success");
						// A success value other than 1 is treated as the end of the topic: the
						// analytics screen for this topic opens and this activity finishes.
						if(res_topic_question == 1){
							
							JSONArray topicQuestions_chemistry = json_data_topic_question.getJSONArray("topic_wise_questions_chemistry");
							
							// Every item overwrites the same fields, so with several items the
							// last one is what gets shown; each item is still inserted locally.
							for (int i = 0; i < topicQuestions_chemistry.length(); i++) {
								JSONObject topicQuestion_items = topicQuestions_chemistry.getJSONObject(i);

								m_id = topicQuestion_items.getInt("id");
								m_question_id = topicQuestion_items.getInt("question_id");
								
								m_question_text = topicQuestion_items.getString("question");
								
								m_first_option = topicQuestion_items.getString("first_option");
								m_second_option = topicQuestion_items.getString("second_option");
								m_third_option = topicQuestion_items.getString("third_option");
								m_forth_option = topicQuestion_items.getString("forth_option");
								
								int num_of_question_options = 4;
								m_answers = new ArrayList<String>();
								// Exactly four flags are added, one per option in order, which the
								// scoring code and getData rely on.
								m_answers_flag = new ArrayList<String>(num_of_question_options);
								
								// Any value other than 1 counts as not correct.
								int answer_first_opt_flag = topicQuestion_items.getInt("answer_first_opt_flag");
								int answer_second_opt_flag = topicQuestion_items.getInt("answer_second_opt_flag");
								int answer_third_opt_flag = topicQuestion_items.getInt("answer_third_opt_flag");
								int answer_forth_opt_flag = topicQuestion_items.getInt("answer_forth_opt_flag");
								
								if(answer_first_opt_flag == 1) {
									m_answers.add(m_first_option);
									m_answers_flag.add(Integer.toString(1));
								} else {
									m_answers_flag.add(Integer.toString(0));
								}
								if(answer_second_opt_flag == 1) {
									m_answers.add(m_second_option);
									m_answers_flag.add(Integer.toString(1));
								} else {
									m_answers_flag.add(Integer.toString(0));
								}
								if(answer_third_opt_flag == 1) {
									m_answers.add(m_third_option);
									m_answers_flag.add(Integer.toString(1));
								} else {
									m_answers_flag.add(Integer.toString(0));
								}
								if(answer_forth_opt_flag == 1) {
									m_answers.add(m_forth_option);
									m_answers_flag.add(Integer.toString(1));
								} else {
									m_answers_flag.add(Integer.toString(0));
								}
								
								String topic = topicQuestion_items.getString("topic");
								m_level_of_question = topicQuestion_items.getInt("level_of_question");
								m_image_flag = topicQuestion_items.getInt("image_flag");
								m_image_address = topicQuestion_items.getString("image_address");
								m_type_of_question_id = topicQuestion_items.getInt("type_of_question_id");
								// The server's stored result for this question replaces any score
								// kept from an earlier question.
								m_correctly_opted_flag = topicQuestion_items.getInt("correctly_opted_flag");
								
								int first_option_opted_flag = topicQuestion_items.getInt("first_option_opted_flag");
								int second_option_opted_flag = topicQuestion_items.getInt("second_option_opted_flag");
								int third_option_opted_flag = topicQuestion_items.getInt("third_option_opted_flag");
								int forth_option_opted_flag = topicQuestion_items.getInt("forth_option_opted_flag");
								
								m_answer_opted = new ArrayList<String>(); 
								
								if(first_option_opted_flag == 1) {
									m_answer_opted.add(m_first_option);
								}
								if(second_option_opted_flag == 1) {
									m_answer_opted.add(m_second_option);
								}
								if(third_option_opted_flag == 1) {
									m_answer_opted.add(m_third_option);
								}
								if(forth_option_opted_flag == 1) {
									m_answer_opted.add(m_forth_option);
								}
								
								// Kept so the next submission can report this count plus one.
								m_num_of_times_opted = topicQuestion_items.getInt("num_of_times_opted");
								
								m_favorite = topicQuestion_items.getInt("favorite");
								
								int time_spend = topicQuestion_items.getInt("time_spend");
								
								// Caches the question as a row of twelve values in table column
								// order; quotes in the topic are doubled for the SQL literal.
								m_conRes.query(insertUri, dummy, "insert into user_specific_tw_questions_analysis_chemistry values('" + 
											m_id + "', '" + m_question_id + "', '" + topic.replace("'", "''") + "', '" + m_level_of_question + "', '" 
											+ m_correctly_opted_flag + "', '" + first_option_opted_flag + "', '" + second_option_opted_flag 
											+ "', '" + third_option_opted_flag + "', '" + forth_option_opted_flag 
											+ "','" + m_num_of_times_opted + "', '" + m_favorite + "', '" + time_spend + "');", dummy, "");
							} // end of looping through all the data received
						} else {
							Intent viewAnalyticsAdd = new Intent(TopicQuestion.this, AnalyticsForTopics.class);
							viewAnalyticsAdd.putExtra("technologies.angular.bvms.chemistry.analytics_fragemnt_adapter_message", m_topicName);
							startActivity(viewAnalyticsAdd);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						m_failed = true;
					} // end of try-catch
				}	// end of if
			} catch(Exception exception_topic_question) { m_failed = true; } // end of try-catch
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// On failure the previous question stays on screen; the activity closes only when no
			// question has been shown yet.
			if(m_failed) {
				Toast.makeText(TopicQuestion.this, "Could not load the questions. Please try again.", Toast.LENGTH_SHORT).show();
				// With no question shown yet there is nothing to answer here
				if(m_question_text == null) {
					finish();
				}
				return;
			}
			setQuestionToUI();
		}
	}
	
	
	/**
	 * Posts one answer's analysis to the server under a non-cancelable dialog; the eleven string
	 * arguments are read by position, with the user id first and the incremented opted count last.
	 */
	class UpdateUserSpecificTwQuestionsAnalaysis extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		private static final String url_updateTopicQuestionsAnalysis_chemistry = "http://www.quizhost.example/app/webroot/technologiesBvmsAndroidContentFinal/update_user_specific_tw_questions_analysis_chemistry.php";
		private String userId;
		private boolean m_failed;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(TopicQuestion.this);
			pDialog.setMessage("Saving Answer. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			
			HTTPConnectionHandler hTTPConnection_topic_question = new HTTPConnectionHandler();
			ArrayList<NameValuePair> param_topic_question = new ArrayList<NameValuePair>();
			
			userId = args[0];
			String m_id_string = args[1];
			String m_question_id_string = args[2];
			String topic_name_string = args[3];
			String levelOfQuestion_string = args[4];
			String correctlyOptedFlag_string = args[5];
			String first_opted_string = args[6];
			String second_opted_string = args[7];
			String third_opted_string = args[8];
			String forth_opted_string = args[9];
			String num_of_times_opt_string = args[10];
			
			param_topic_question.add(new BasicNameValuePair("user_id", userId));
			param_topic_question.add(new BasicNameValuePair("id", m_id_string));
			param_topic_question.add(new BasicNameValuePair("question_id", m_question_id_string));
			param_topic_question.add(new BasicNameValuePair("topic_name", topic_name_string));
			param_topic_question.add(new BasicNameValuePair("level_of_question", levelOfQuestion_string));
			param_topic_question.add(new BasicNameValuePair("correctly_opted_flag", correctlyOptedFlag_string));
			param_topic_question.add(new BasicNameValuePair("first_opted_option", first_opted_string));
			param_topic_question.add(new BasicNameValuePair("second_opted_option", second_opted_string));
			param_topic_question.add(new BasicNameValuePair("third_opted_option", third_opted_string));
			param_topic_question.add(new BasicNameValuePair("forth_opted_option", forth_opted_string));
			param_topic_question.add(new BasicNameValuePair("num_of_times_opted", num_of_times_opt_string));
			
			try {
				String response_topic_question = hTTPConnection_topic_question.postResponse(url_updateTopicQuestionsAnalysis_chemistry, param_topic_question);
				
				if (response_topic_question != null) {
					JSONObject json_data_update_analysis = new JSONObject(response_topic_question);
					try {
						
						// Any success value other than 1 counts as a failure.
						m_failed = json_data_update_analysis.getInt("success") != 1;
					} catch (JSONException e) {
						e.printStackTrace();
						m_failed = true;
					} // end of try-catch
				}	// end of if
			} catch(Exception exception_update_analysis) { m_failed = true; } // end of try-catch
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Failure is reported only by a toast; the caller has already updated the local row.
			if(m_failed) {
				Toast.makeText(TopicQuestion.this, "Could not post your answer. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
