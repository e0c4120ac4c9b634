/*
 * Shows one topic test's questions one at a time and records the user's answers. onCreate reads
 * the topic name and paper id from the intent, then runs a single query that joins each question
 * with the user's analysis row for it; the resulting cursor is the shared state that
 * getValuesFromCursor copies into fields and that setQuestionToUI renders through an HTML asset in
 * a WebView. The page calls back through the JavaScript interface: getDataTopicTest hands it the
 * answer key, and setDataTopicTest grades the user's choice and writes it to the analysis table.
 * Next and Previous move the cursor, and every move must be followed by getValuesFromCursor and
 * then setQuestionToUI. Pressing Next on the last row starts UpdateTtAnalaysis, which posts every
 * analysis row of the test to the server.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicTestQuestion extends Activity
{
	/**
	 * Static and assigned in onCreate; the background task reads it too, so it has to be set
	 * before any query runs.
	 */
	private static ContentResolver m_conRes = null;
	
	private int m_number_of_answers;
	private int m_paper_id;
	private int m_number_of_questions_at_time;
	private int m_question_id;
	private int m_image_flag;
	private int m_level_of_question;
	private int m_favorite;
	private int m_correctly_opted_flag;
	private int m_opted_flag;
	
	/**
	 * Always four "0"/"1" strings in option order, rebuilt for each row by getValuesFromCursor; it
	 * is both served to the page and used as the key in setDataTopicTest.
	 */
	private ArrayList<String> m_answers_flag;
	private ArrayList<String> m_answers;
	/**
	 * Flags the page sent back, parsed to integers in option order.
	 */
	private ArrayList<Integer> m_answer_user_opted;
	private ArrayList<String> m_answer_opted;
	
	private String m_topicName;
	private String m_type_of_question;
	private String m_topic_name;
	private String m_question_text;
	private String m_solutions;
	private String m_hint;
	private String m_first_option;
	private String m_second_option;
	private String m_third_option;
	private String m_forth_option;
	private String m_image_address;
	
	private WebView questions_display;
	private TextView question_id_display;
	private TextView level_display;
	private TextView favorite_display;
	private ImageView question_image;
	private Cursor m_cursor;
	private Button m_nextQuestions;
	private Button m_previousQuestions;
    /**
     * Passed as projection and selection arguments on every query; the real SQL text always
     * travels in the selection string.
     */
    private static String[] dummy = {"a","b"};    
    private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
    private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");
    private static Uri updateUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/UPDATE");
    

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_test_question);
		
		// Google Analytics
		Tracker t = ((SessionManager) getApplication()).getTracker(SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.chemistry.TopicTestQuestion");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		m_nextQuestions = (Button)findViewById(R.id.topic_test_next_questions);
		m_previousQuestions = (Button)findViewById(R.id.topic_test_previous_questions);
		// The cursor starts on the first row, so there is nothing to go back to yet.
		m_previousQuestions.setVisibility(View.INVISIBLE);
		
		Intent i = getIntent();
		// Index 0 is the topic name and index 1 is the paper id in decimal; a non-numeric id makes
		// parseInt throw and the activity fails to start.
		ArrayList<String> args = i.getStringArrayListExtra("technologies.angular.bvms.chemistry.loadtopictests_adapter_message");
		
		m_topicName = args.get(0);
		m_paper_id  = Integer.parseInt(args.get(1)); 

		// Must be set before getQuestionsAndSetFirstQuestion, which queries through it.
		m_conRes = getContentResolver();
		
		setUserInterface();
		// Must follow setUserInterface, because setQuestionToUI writes into the views that it
		// looks up.
		getQuestionsAndSetFirstQuestion();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The cursor stays open for the whole life of the screen so the buttons can move through
		// it.
		if(m_cursor != null)
			m_cursor.close();
	}
	private void getQuestionsAndSetFirstQuestion()
	{	
		// getValuesFromCursor reads columns by position (0 question id … 13 type name, 14–17 the
		// user's opted flags, 18 favorite, 19 correctly opted, 20 level), so reordering this
		// select list breaks it; a question with no matching analysis row is left out by the join.
		m_cursor = m_conRes.query(selectUri,dummy,"select ttq.question_id, ttq.question, ttq.first_option, ttq.second_option, ttq.third_option, ttq.forth_option, ttq.answer_first_opt_flag, ttq.answer_second_opt_flag, ttq.answer_third_opt_flag, ttq.answer_forth_opt_flag, ttq.topic_name, ttq.image_flag, ttq.image_address,ttqn.type_of_question_name,ttqa.first_option_opted_flag, ttqa.second_option_opted_flag, ttqa.third_option_opted_flag, ttqa.forth_option_opted_flag, ttqa.favorite,ttqa.correctly_opted_flag, ttq.question_level from topic_test_questions_chemistry as ttq, user_tt_question_analysis_chemistry as ttqa, type_of_questions as ttqn where ttq.topic_name = '"+escapeSql(m_topicName)+"' and ttq.topic_test_id='"+m_paper_id+"' and ttqa.topic_name=ttq.topic_name and ttqn.type_of_question_id=ttq.type_of_question_id and ttqa.question_id=ttq.question_id and ttqa.topic_test_id=ttq.topic_test_id;",dummy,"");
		// moveToFirst also positions the cursor for the first getValuesFromCursor call; an empty
		// result leaves the page unfilled.
		if(m_cursor != null && m_cursor.moveToFirst())
		{
			m_number_of_questions_at_time = m_cursor.getCount();
		}
		else
			m_number_of_questions_at_time = 0;

		if(m_number_of_questions_at_time!=0)
		{
			getValuesFromCursor();
			setQuestionToUI();
		}
	}
	
	/**
	 * Reads only the current row; column 10 is skipped and the topic name is taken from
	 * m_topicName instead.
	 */
	private void getValuesFromCursor()
	{
		int num_of_answers = 0;
		m_question_id = m_cursor.getInt(0);
		m_question_text = m_cursor.getString(1);
		m_first_option = m_cursor.getString(2);
		m_second_option = m_cursor.getString(3);
		m_third_option = m_cursor.getString(4);
		m_forth_option = m_cursor.getString(5);
		m_answers = new ArrayList<String>();
		// Example: flags 0,1,1,0 in columns 6–9 give m_answers_flag ["0","1","1","0"], m_answers
		// [second, third] and m_number_of_answers 2.
		m_answers_flag = new ArrayList<String>(4);
		if(m_cursor.getInt(6)==1)
		{
			num_of_answers++;
			m_answers.add(m_first_option);
			m_answers_flag.add(Integer.toString(1));
		}
		else
			m_answers_flag.add(Integer.toString(0));
		if(m_cursor.getInt(7)==1)
		{
			num_of_answers++;
			m_answers.add(m_second_option);
			m_answers_flag.add(Integer.toString(1));
		}
		else
			m_answers_flag.add(Integer.toString(0));
		
		if(m_cursor.getInt(8)==1)
		{
			num_of_answers++;
			m_answers.add(m_third_option);
			m_answers_flag.add(Integer.toString(1));
		}
		else
			m_answers_flag.add(Integer.toString(0));
		
		if(m_cursor.getInt(9)==1)
		{
			num_of_answers++;
			m_answers.add(m_forth_option);
			m_answers_flag.add(Integer.toString(1));
		}
		else
			m_answers_flag.add(Integer.toString(0));

		m_image_flag = m_cursor.getInt(11);
		m_image_address = m_cursor.getString(12);
		m_type_of_question = m_cursor.getString(13);
		m_number_of_answers = num_of_answers;
		// Rebuilt from the user's stored choices in columns 14–17, so it reflects what was saved
		// for this question.
		m_answer_opted = new ArrayList<String>();
		if(m_cursor.getInt(14)==1)
		{
			m_answer_opted.add(m_first_option);
		}
		if(m_cursor.getInt(15)==1)
		{
			m_answer_opted.add(m_second_option);
		}
		if(m_cursor.getInt(16)==1)
		{
			m_answer_opted.add(m_third_option);
		}
		if(m_cursor.getInt(17)==1)
		{
			m_answer_opted.add(m_forth_option);
		}
		m_favorite = m_cursor.getInt(18);
		m_correctly_opted_flag = m_cursor.getInt(19);
		m_topic_name = m_topicName;
		m_level_of_question = m_cursor.getInt(20);
		// Not part of the query, so they are cleared for every row.
		m_solutions = "";
		m_hint = "";
	}
	/**
	 * The page reaches this as SmartStudyChemistryTopicTest.getDataTopicTest; for the key above it
	 * returns "[0,1,1,0]".
	 */
	@JavascriptInterface
	public String getDataTopicTest()
	{
    	return addToJson(m_answers_flag);
	}
	/**
	 * Elements are joined without quotes, so the result is a JSON array of numbers only while
	 * every element is a numeric string; an empty list gives "[]".
	 */
	private String addToJson(ArrayList<String> answersToQuestions)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		String answer;
		for(int i=0;i<answersToQuestions.size();i++)
		{
			answer = answersToQuestions.get(i);
		    if(i>0)sb.append(",");
		    sb.append(answer);
		}
		sb.append("]");
		return sb.toString();
	}
	
	@JavascriptInterface
	public String setDataTopicTest(String answers_opted_by_user) throws JSONException
	{
		// Expects comma-separated integers such as "0,1,0,0"; fewer than four entries throw on the
		// get calls below, and text that isn't a plain integer (including " 1") makes parseInt
		// throw.
		List<String> opted_options_flag = Arrays.asList(answers_opted_by_user.split(","));
		int first_opted_option = 0;
		int second_opted_option = 0;
		int third_opted_option = 0;
		int forth_opted_option = 0;

		m_answer_user_opted = new ArrayList<Integer>(opted_options_flag.size());
		for(int i=0;i<opted_options_flag.size();i++)
		{
			Integer opted_flag_user = Integer.parseInt((opted_options_flag.get(i)));
			m_answer_user_opted.add(opted_flag_user);
		}
		// Any value other than 1 is stored as not chosen.
		if(m_answer_user_opted.get(0)==1)
			first_opted_option = 1;
		if(m_answer_user_opted.get(1)==1)
			second_opted_option = 1;
		if(m_answer_user_opted.get(2)==1)
			third_opted_option = 1;
		if(m_answer_user_opted.get(3)==1)
			forth_opted_option = 1;

		// Each Integer is unboxed against an int, so the comparison is by value; the answer counts
		// as correct only when all four flags match, e.g. key 0,1,1,0 with choice 0,1,0,0 gives 0.
		if((m_answer_user_opted.get(0)==Integer.parseInt(m_answers_flag.get(0))&&
				m_answer_user_opted.get(1)==Integer.parseInt(m_answers_flag.get(1))&&
				m_answer_user_opted.get(2)==Integer.parseInt(m_answers_flag.get(2))&&
				m_answer_user_opted.get(3)==Integer.parseInt(m_answers_flag.get(3))))
		{
			m_correctly_opted_flag = 1;
			// Set to 1 in both branches: an answered question is marked attempted whether or not
			// it was right.
			m_opted_flag = 1;
		}
		else
		{
			m_correctly_opted_flag = 0;
			m_opted_flag = 1;
		}

		String sql_update_query = "update user_tt_question_analysis_chemistry set correctly_opted_flag='"+m_correctly_opted_flag+"', first_option_opted_flag='"+first_opted_option+"', second_option_opted_flag='"+second_opted_option+"', third_option_opted_flag='"+third_opted_option+"', forth_option_opted_flag='"+forth_opted_option+"', opted_flag='"+m_opted_flag+"' where question_id='"+m_question_id+"' and topic_name='"+escapeSql(m_topicName)+"' and topic_test_id='"+m_paper_id+"'";
		// The update is sent through query() on the UPDATE path; the returned cursor is not used.
		m_conRes.query(updateUri,dummy,sql_update_query,dummy,null);
		ArrayList<String> m_sendingCorrectOrNot = new ArrayList<String>(1);
		
		m_sendingCorrectOrNot.add(Integer.toString(m_correctly_opted_flag));
		
		// Returns "[1]" for a correct answer and "[0]" otherwise.
		return addToJson(m_sendingCorrectOrNot);
    	
	}

	@JavascriptInterface
    public void showToastTopicTest(String toast) 
	{ 
        // Lets the page script show a short message.
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

	private void updateAnalysis()
	{
		
	}
	private void setUserInterface()
	{
		questions_display = (WebView)findViewById(R.id.topic_tests_question_pattern);		
		// Script must run for the page to call back; the activity itself is registered under the
		// name the page uses.
		questions_display.getSettings().setJavaScriptEnabled(true);
		questions_display.addJavascriptInterface(this, "SmartStudyChemistryTopicTest");
		question_id_display = (TextView)findViewById(R.id.topic_tests_question_id_display);
		level_display = (TextView)findViewById(R.id.topic_tests_level_display);
		favorite_display = (TextView)findViewById(R.id.topic_tests_favorite_image);
		question_image = (ImageView)findViewById(R.id.topic_tests_question_image);

	}
	private void setQuestionToUI()
	{
		try
		{
			// Escaping here means any markup inside a question or option is displayed as literal
			// text.
			String question_text_display = TextUtils.htmlEncode(m_question_text);

			String first_option_display = TextUtils.htmlEncode(m_first_option);
			String second_option_display = TextUtils.htmlEncode(m_second_option);
			String third_option_display = TextUtils.htmlEncode(m_third_option);
			String forth_option_display = TextUtils.htmlEncode(m_forth_option);
			
		    // page.html is the template whose placeholders are replaced below; it is read in a
		    // single read sized by available().
		    InputStream is = getAssets().open("page.html");
		    
		    int length = is.available();    
		    byte[] data = new byte[length];  
		    is.read(data);   
		   
		    String html = new String(data);
		    // Placeholders are replaced with escaped text, so any markup in a question or option is
		    // shown as text.
		    html = html.replace("{{ QUESTION }}", question_text_display);
		    html = html.replace("{{ OPTIONONE }}", first_option_display);
		    html = html.replace("{{ OPTIONTWO }}", second_option_display);
		    html = html.replace("{{ OPTIONTHREE }}", third_option_display);
		    html = html.replace("{{ OPTIONFOUR }}", forth_option_display);
		    // The base URL gives the inline page an http origin to resolve its scripts against.
		    questions_display.loadDataWithBaseURL("http://preview.mathdown/", html, "text/html", "UTF-8", null);      
		    // Queues MathJax typesetting so formulas in the substituted text get rendered.
		    questions_display.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
			
			question_id_display.setText(Integer.toString(m_question_id));
			level_display.setText(Integer.toString(m_level_of_question));
			favorite_display.setText(Integer.toString(m_favorite));
			if(m_correctly_opted_flag!=0)
			{
				
			}
			// For image questions the address column holds a drawable resource id in decimal,
			// which parseInt turns back into an int.
			if(m_image_flag==1)
			{
				question_image.setVisibility(View.VISIBLE);
				question_image.setBackgroundResource(Integer.parseInt(m_image_address));
			}
			else
			{
				question_image.setVisibility(View.GONE);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reachable only while Previous is visible, which means the cursor is past the first row;
	 * after the move, Previous hides again once the first row is reached.
	 */
	public void onPreviousClicked(View view)
	{
		m_cursor.moveToPrevious();
		if(m_cursor.isFirst())
			m_previousQuestions.setVisibility(View.INVISIBLE);
		getValuesFromCursor();		
		setQuestionToUI();
		setNextVisible();
	}
	public void onNextClicked(View view)
	{
		// On the last row Next does not advance; it uploads the test's analysis instead.
		if(m_cursor.isLast())
		{
			// Stays 0 when nobody is logged in or no id is stored, and 0 is then sent as the user
			// id.
			int m_userId = 0;
			SessionManager m_sessionManager = new SessionManager(this);
			if(m_sessionManager.isLoggedIn())
			{
				SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
				if(m_sharedPref.getInt("USER_ID",0)!= 0)
				{
					m_userId = m_sharedPref.getInt("USER_ID",0);
				}
			}
			// Parameter order (user id, topic name, paper id) matches the indices doInBackground
			// reads.
			new UpdateTtAnalaysis().execute(Integer.toString(m_userId),m_topicName,Integer.toString(m_paper_id));
		}
		else
		{
			// After a forward move there is always an earlier row, so Previous is shown.
			m_cursor.moveToNext();
			m_previousQuestions.setVisibility(View.VISIBLE);
			getValuesFromCursor();		
			setQuestionToUI();
		}
	}
	private void setNextInvisible()
	{
		m_nextQuestions.setVisibility(View.INVISIBLE);
	}
	private void setNextVisible()
	{
		m_nextQuestions.setVisibility(View.VISIBLE);
	}
	
	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String escapeSql(String value)
	{
		// For example "acid's" becomes "acid''s"; null is passed through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Posts every analysis row of this test to the server, one request per row, while a
	 * non-cancelable dialog is shown; a row that fails is told to the user.
	 */
	class UpdateTtAnalaysis extends AsyncTask<String, String, String> 
	{
		/**
		 * Created in onPreExecute on the UI thread and dismissed in onPostExecute.
		 */
		private ProgressDialog pDialog;
		/**
		 * Written on the background thread and read in onPostExecute, so a single toast covers any
		 * number of failed rows.
		 */
		private boolean m_failed = false;

		private static final String url_updateTopicTestAnalysis_chemistry = "http://www.app-server.example/app/webroot/technologiesBvmsAndroidContentFinal/update_topictests_analysis_chemistry.php";

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(TopicTestQuestion.this);
			pDialog.setMessage("Loading Questions. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Posting the stored answer analysis of the topic test to the server
		 * */
		protected String doInBackground(String... params) 
		{
			JSONObject json_data_update_analysis;
			HTTPConnectionHandler hTTPConnection_topic_question = new HTTPConnectionHandler();

			// Building Parameters
			ArrayList arrayList_topic_question = new ArrayList();
			String userId = params[0];
			String topicName = params[1];
			String paperId = params[2];
			// paperId came from Integer.toString, so this round-trips to the same number.
			int paper_id = Integer.parseInt(paperId);
			
			// select * is read by column position 3–11, so the result depends on the table's
			// column layout.
			String sql_update_query = "select * from user_tt_question_analysis_chemistry where topic_test_id='"+paper_id+"' and topic_name='"+escapeSql(topicName)+"'";
			Cursor cursor = m_conRes.query(selectUri, dummy, sql_update_query, dummy, "");
			// One POST per row: the loop runs getCount times and steps with moveToNext at the end
			// of each pass.
			int n = cursor.getCount();
			cursor.moveToFirst();
			for(int i=0;i<n;i++)
			{
				int question_id = cursor.getInt(3);
				int correctly_opted_flag = cursor.getInt(4);
				int first_option_opted_flag = cursor.getInt(5);
				int second_option_opted_flag = cursor.getInt(6);
				int third_option_opted_flag = cursor.getInt(7);
				int forth_option_opted_flag = cursor.getInt(8);
				int favorite = cursor.getInt(9);
				int time_taken = cursor.getInt(10);
				int opted_flag = cursor.getInt(11);

				String questionId = Integer.toString(question_id);
				String correctlyOptedFlag = Integer.toString(correctly_opted_flag);
				String firstOptedOption = Integer.toString(first_option_opted_flag);
				String secondOptedOption = Integer.toString(second_option_opted_flag);
				String thirdOptedOption = Integer.toString(third_option_opted_flag);
				String forthOptedOption = Integer.toString(forth_option_opted_flag);
				String favoriteFlag = Integer.toString(favorite);
				String timeTaken = Integer.toString(time_taken);
				String optedFlag = Integer.toString(opted_flag);
				
				// The same list is reused for each row, so it is cleared before the twelve
				// parameters are added again.
				arrayList_topic_question.clear();
				arrayList_topic_question.add(new BasicNameValuePair("user_id",userId));
				arrayList_topic_question.add(new BasicNameValuePair("question_id",questionId));
				arrayList_topic_question.add(new BasicNameValuePair("topic_name",topicName));
				arrayList_topic_question.add(new BasicNameValuePair("test_paper_id",paperId));
				arrayList_topic_question.add(new BasicNameValuePair("correctly_opted_flag",correctlyOptedFlag));
				arrayList_topic_question.add(new BasicNameValuePair("first_opted_option",firstOptedOption));
				arrayList_topic_question.add(new BasicNameValuePair("second_opted_option",secondOptedOption));
				arrayList_topic_question.add(new BasicNameValuePair("third_opted_option",thirdOptedOption));
				arrayList_topic_question.add(new BasicNameValuePair("forth_opted_option",forthOptedOption));
				arrayList_topic_question.add(new BasicNameValuePair("favorite_flag",favoriteFlag));
				arrayList_topic_question.add(new BasicNameValuePair("time_taken",timeTaken));
				arrayList_topic_question.add(new BasicNameValuePair("opted_flag",optedFlag));
				
				
				try
				{
					// Getting the response string.
					String response_update_analysis = hTTPConnection_topic_question.postResponse(url_updateTopicTestAnalysis_chemistry, arrayList_topic_question);

					// A null response returns at once, so the rows after it are not posted and no
					// failure is recorded.
					if (response_update_analysis != null)
					{
						// Json object for response from php.
						json_data_update_analysis = new JSONObject(response_update_analysis);

						// Reading the "success" value of the response.
						int success;

						try
						{
							// Only a "success" value of exactly 1 counts; a missing key throws
							// JSONException and is marked as a failure.
							success = json_data_update_analysis.getInt("success");
							if (success != 1)
								m_failed = true;
						}
						catch (JSONException e)
						{
							m_failed = true;
							e.printStackTrace();
						}
					}
					else
						return null;
				}
				catch(Exception e)
				{
					// Any other error, such as a malformed JSON body, marks failure but the loop
					// still goes on to the next row.
					m_failed = true;
				}
				cursor.moveToNext();
			}
			cursor.close();
			
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) 
		{
			// Dismissing the progress dialog, unless the activity is gone (rotated) and with it
			// the dialog's window.
			if (isDestroyed())
				return;
			pDialog.dismiss();
			if (m_failed)
				Toast.makeText(TopicTestQuestion.this, "Could not post your answers. Please try again.", Toast.LENGTH_SHORT).show();
		}
	}

	
	
}
