/*
 * Runs a timed full-paper chemistry test. It reads the paper's time limit and its questions from
 * the content provider, shows one question at a time in a WebView filled from an HTML asset, and
 * records each answer the page sends back. The cursor opened in getSnippetObjReady stays open as
 * the current-question pointer. getValuesFromCursor copies its row into fields that
 * setQuestionToUI, getData and setData then read, so it must run after every cursor move. Reaching
 * the last question or the timer's end starts UpdateFpAnalaysis, which posts every stored answer
 * row to the server and then opens the analytics screen.
 */
package technologies.angular.bvms.chemistry;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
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
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FullPaperQuestion extends ActionBarActivity {
	
	/**
	 * Intent extra key under which the paper number is passed to the analytics screen after a
	 * successful submit.
	 */
	public static final String FULL_PAPER_QUESTION_MESSAGE = "technologies.angular.bvms.chemistry.full_paper_question_message";

	/**
	 * Static, so the inner AsyncTask and every method reach the same resolver; it is set in
	 * onCreate before any query runs.
	 */
	private static ContentResolver m_conRes = null;
	/**
	 * Passed as projection and selection arguments in every provider call; the SQL itself travels
	 * as the selection string.
	 */
	private static String[] dummy = {"a", "b"}; 
	
	/**
	 * Read queries go to this URI; writes go to updateUri, which is also called through query().
	 */
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	private static Uri updateUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/UPDATE");
	
	private TextView question_id_display, 
				timer_display, 
				level_display, 
				favorite_display, 
				questions_display_textview;
	
	private WebView questions_display;
	
	private Button m_nextQuestions,m_previousQuestions;

	/**
	 * m_number_of_questions_at_time is the row count of the question cursor, or 0 when the query
	 * returned nothing; it is checked before the cursor is touched.
	 */
	private int m_paperNumber, 
				m_userId, 
				m_question_id,
				m_number_of_questions_at_time;
	
	private int m_image_flag, m_correctly_opted_flag, m_favorite, m_level_of_question;
	private String m_first_option, m_second_option, m_third_option, m_forth_option;
	private String m_image_address,m_question_text, m_type_of_question;
	
	/**
	 * After getValuesFromCursor, m_answers_flag holds four "1"/"0" strings in option order;
	 * getData sends it and setData compares against it.
	 */
	private ArrayList<String> m_answers,m_answer_opted, m_answers_flag;
	private ArrayList<Integer> m_answer_user_opted;
	
	private ActionBar actionBar ;

	private Cursor cursor;
	private CheckBox m_first_option_display, 
					m_second_option_display, 
					m_third_option_display,
					m_forth_option_display;
	
	
	/**
	 * All in seconds. remaningTime is written by the timer's onTick, and startTimeAtThisQuestion
	 * marks the remaining time when the current question was shown, so their difference is the
	 * time spent on it.
	 */
	private int optimumTimeRequired = 0,
				remaningTime,startTimeAtThisQuestion,
				timeTakenAtThisQuestion;

	private int interval = 1000 ; // one second, in milliseconds

	/**
	 * Null when the paper has no time limit, hence the null checks before each cancel.
	 */
	private PrepGuruCountDownTimer countDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_paper_question_list_with_webview);
		
		// Get tracker.
		Tracker t = ((SessionManager) getApplication()).getTracker(
		    SessionManager.TrackerName.APP_TRACKER);
		
		// Set screen name.
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.chemistry.FullPaperQuestion");
		
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		Intent full_paper_questions = getIntent();
		// Paper number from the launching intent; it is 0 if the extra is missing.
		m_paperNumber = full_paper_questions.getIntExtra("technologies.angular.bvms.chemistry.loadfullpap_server_message", 0);
		actionBar = getSupportActionBar();
		actionBar.setTitle("Paper "+Integer.toString(m_paperNumber));
		
		m_conRes = getContentResolver();
		// Stays 0 unless a logged-in session holds a non-zero user id; it is sent as user_id on
		// submit.
		m_userId = 0;
		SessionManager m_sessionManager = new SessionManager(this);
		
		if ( m_sessionManager.isLoggedIn() ) {
			
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			
			if ( m_sharedPref.getInt("USER_ID", 0) != 0 ) {
				
				m_userId = m_sharedPref.getInt("USER_ID", 0);
				
			}
			
		}

		setUserInterface();
		
		// get the optimum time allowed for this full paper
		
		Cursor fullPaperdetailsCursor = 
				m_conRes.query(selectUri, dummy, 
						"select optimum_time_required from fp_list_chemistry where paper_number_id='"+
						m_paperNumber+"';", dummy, "");
		
		// Both values start at the full limit, so the first question's time is measured from the
		// start of the paper.
		if (fullPaperdetailsCursor != null && fullPaperdetailsCursor.moveToFirst()) {
			
			optimumTimeRequired = fullPaperdetailsCursor.getInt(0);
			startTimeAtThisQuestion = optimumTimeRequired ;
			
		} else {
		  
			optimumTimeRequired = 0;
		  
		}
		
		if (fullPaperdetailsCursor != null) {
			fullPaperdetailsCursor.close();
		}
		
		/* Call the Timer class with required values*/
		if(optimumTimeRequired != 0) {
		
			// The limit is stored in seconds; for example, 3600 becomes 3,600,000 ms with a tick
			// each second.
			countDownTimer = new PrepGuruCountDownTimer(optimumTimeRequired * 1000 , interval);
			
			countDownTimer.start();
			
		}
		
		// Must run after setUserInterface, since setQuestionToUI writes into the WebView found
		// there.
		getSnippetObjReady();
			
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setUserInterface() {
		
		questions_display = (WebView)findViewById(R.id.question_pattern);
		
		// for wiring up javascript
		
		questions_display.getSettings().setJavaScriptEnabled(true);
		// Exposes getData, setData and showToast to page script under this name; calls from script
		// arrive on a thread other than the UI thread.
		questions_display.addJavascriptInterface(this, "SmartStudyChemistry");

		m_nextQuestions = (Button)findViewById(R.id.next_questions);
		
		m_previousQuestions = (Button)findViewById(R.id.previous_questions);
		// Starts disabled because the first question has no predecessor.
		m_previousQuestions.setEnabled(false);
		
		timer_display = (TextView)findViewById(R.id.countdown_timer_display);
		
	}
	
	/**
	 * Opens the question cursor, joined with the user's per-question analysis and the question
	 * type, places it on the first row and shows that question; the cursor stays in the field for
	 * the navigation methods.
	 */
	private void getSnippetObjReady() {
		
		// The column order here fixes the indices getValuesFromCursor reads: 0 is the id, 1 the
		// text, 2-5 the option texts, 6-9 the correct flags, 10-11 the image, 12 the type name,
		// 13-16 the user's chosen flags, 17 favorite, 18 the correct flag and 19 the level.
		cursor = 
				m_conRes.query(selectUri, dummy,
						"select fpq.question_id, " +
						"fpq.question, " +
						"fpq.first_option, " +
						"fpq.second_option, " +
						"fpq.third_option, " +
						"fpq.forth_option, " +
						"fpq.answer_first_opt_flag, " +
						"fpq.answer_second_opt_flag, " +
						"fpq.answer_third_opt_flag, " +
						"fpq.answer_forth_opt_flag, " +
						"fpq.image_flag, " +
						"fpq.image_address," +
						"fpqn.type_of_question_name," +
						"fpqa.first_option_opted_flag, " +
						"fpqa.second_option_opted_flag, " +
						"fpqa.third_option_opted_flag, " +
						"fpqa.forth_option_opted_flag, " +
						"fpqa.favorite," +
						"fpqa.correctly_opted_flag, " +
						"fpq.question_level from full_paper_questions_chemistry as fpq, " +
						"user_fp_questions_specific_analysis_chemistry as fpqa," +
						" type_of_questions as fpqn " +
						"where fpq.paper_number_id='"+m_paperNumber+"' " + 
						"and fpqn.type_of_question_id=fpq.type_of_question_id " +
						"and fpqa.question_id=fpq.question_id " +
						"and fpqa.paper_number_id=fpq.paper_number_id;", dummy, "");
		
		// A null or empty result gives a count of 0, and then nothing is displayed.
		if (cursor != null && cursor.moveToFirst()) {
		
			m_number_of_questions_at_time = cursor.getCount();
			
		} else {
			
			m_number_of_questions_at_time = 0;
		}
		
		if ( m_number_of_questions_at_time != 0 ) {
			
			getValuesFromCursor();
			
			setQuestionToUI();
			
		}
		
	}
	
	/**
	 * Copies the current cursor row into the question fields and rebuilds the lists each time, so
	 * no value carries over from the previous question.
	 */
	private void getValuesFromCursor() {
		
		int correctly_option_flag = 0;
		m_question_id = cursor.getInt(0);
		m_question_text = cursor.getString(1);

		m_first_option = cursor.getString(2);
		m_second_option = cursor.getString(3);
		m_third_option = cursor.getString(4);
		m_forth_option = cursor.getString(5);

		m_answers = new ArrayList<String>();
		// A flag is added for every option, correct or not, so indices 0-3 line up with options
		// one to four; for example, only the third option correct gives 0,0,1,0.
		m_answers_flag = new ArrayList<String>(4);

		if (cursor.getInt(6) == 1) {
			
			correctly_option_flag = correctly_option_flag + 1;
			m_answers.add(m_first_option);
			m_answers_flag.add(Integer.toString(1));
			
		} else {
			
			m_answers_flag.add(Integer.toString(0));
			
		}

		if (cursor.getInt(7) == 1) {
			
			correctly_option_flag = correctly_option_flag + 1;
			m_answers.add(m_second_option);
			m_answers_flag.add(Integer.toString(1));
			
		} else {
		  
			m_answers_flag.add(Integer.toString(0));
			
		}
		
		if (cursor.getInt(8) == 1) {
		  
			correctly_option_flag = correctly_option_flag + 1;
			m_answers.add(m_third_option);
			m_answers_flag.add(Integer.toString(1));
		  
		} else {
		  
			m_answers_flag.add(Integer.toString(0));
		  
		}
		
		if (cursor.getInt(9) == 1) {
		  
			correctly_option_flag = correctly_option_flag + 1;
			m_answers.add(m_forth_option);
			m_answers_flag.add(Integer.toString(1));
		  
		} else {
		  
			m_answers_flag.add(Integer.toString(0));
		  
		}

		m_image_flag = cursor.getInt(10);
		m_image_address = cursor.getString(11);
		m_type_of_question = cursor.getString(12);

		// Texts of the options the user chose earlier, taken from the stored analysis row.
		m_answer_opted = new ArrayList<String>();

		if (cursor.getInt(13) == 1) {
		  
			m_answer_opted.add(m_first_option);
		  
		}
		if (cursor.getInt(14) == 1) {
		  
			m_answer_opted.add(m_second_option);
		  
		}
		if (cursor.getInt(15) == 1) {
		  
			m_answer_opted.add(m_third_option);
		  
		}
		if (cursor.getInt(16) == 1) {
		  
			m_answer_opted.add(m_forth_option);
		  
		}

		m_favorite = cursor.getInt(17);
		m_correctly_opted_flag = cursor.getInt(18);
		m_level_of_question = cursor.getInt(19);
	}
	
	/**
	 * Page script calls this to learn which options are correct; for example, flags 0,1,0,0 return
	 * the text [0,1,0,0].
	 */
	@JavascriptInterface
	public String getData(){
		
		return addToJson(m_answers_flag);
		
	}
	
	/**
	 * Joins the strings with commas inside brackets without quoting them, so a list of numeric
	 * strings yields a JSON number array; an empty list gives [].
	 */
	private String addToJson(ArrayList<String> answersToQuestions) {
		
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < answersToQuestions.size(); i++) {
			
			String answer = answersToQuestions.get(i);
			
			if (i > 0){
				
				sb.append(",");
				
			}
			
			sb.append(answer);
			
		}
		sb.append("]");
		
		return sb.toString();
		
	}

	/**
	 * Page script calls this with the choice flags as a comma-separated string such as "1,0,0,0";
	 * it expects four integer values in option order and reads indices 0 to 3. It stores the
	 * score, chosen flags and time taken for this question, then returns the score to the page.
	 */
	@JavascriptInterface
	public String setData(String answers_opted_by_user) throws JSONException {

		List<String> opted_options_flag = Arrays.asList(answers_opted_by_user.split(","));

		int first_opted_option = 0, second_opted_option = 0, third_opted_option = 0, forth_opted_option = 0;

		m_answer_user_opted = new ArrayList<Integer>(opted_options_flag.size());

		for (int i = 0; i < opted_options_flag.size(); i++) {

			Integer opted_flag_user = Integer.parseInt(opted_options_flag.get(i));

			m_answer_user_opted.add(opted_flag_user);

		}

		if (m_answer_user_opted.get(0) == 1) {

			first_opted_option = 1;

		}

		if (m_answer_user_opted.get(1) == 1) {

			second_opted_option = 1;

		}

		if (m_answer_user_opted.get(2) == 1) {

			third_opted_option = 1;

		}

		if (m_answer_user_opted.get(3) == 1) {

			forth_opted_option = 1;

		}
		
		// All four flags must match, so choosing only some of the correct options is scored wrong;
		// for example, correct 1,1,0,0 with input 1,0,0,0 gives 0.
		if ( m_answer_user_opted.get(0) == Integer.parseInt(m_answers_flag.get(0)) &&
			 m_answer_user_opted.get(1) == Integer.parseInt(m_answers_flag.get(1)) &&
			 m_answer_user_opted.get(2) == Integer.parseInt(m_answers_flag.get(2)) &&
			 m_answer_user_opted.get(3) == Integer.parseInt(m_answers_flag.get(3))
				) {
			
			m_correctly_opted_flag = 1; 
			
		} else {
			
			m_correctly_opted_flag = 0;
			
		}

		/* Also calculate the time taken for this question */
		
		timeTakenAtThisQuestion = startTimeAtThisQuestion - remaningTime ;
		
		/*
		 * update the analysis of this question just answered by the user
		 */
		String sql_update_query = "update user_fp_questions_specific_analysis_chemistry set correctly_opted_flag='"
				+ m_correctly_opted_flag
				+ "', first_option_opted_flag='"
				+ first_opted_option
				+ "', second_option_opted_flag='"
				+ second_opted_option
				+ "', third_option_opted_flag='"
				+ third_opted_option
				+ "', forth_option_opted_flag='"
				+ forth_opted_option +"', time_taken='"+timeTakenAtThisQuestion+"'"+
				", opted_flag=1 where question_id='"
				+ m_question_id
				+"' and paper_number_id='"
				+ m_paperNumber + "'";

		// Writes the score, chosen flags, time and opted_flag=1 for this question of this paper.
		// For example, a question shown at 3600 s remaining and answered at 3540 s gives
		// time_taken 60; with no timer both values stay 0, so time_taken is 0.
		m_conRes.query(updateUri, dummy, sql_update_query, dummy, null);

		ArrayList<String> m_sendingCorrectOrNot = new ArrayList<String>(1);

		m_sendingCorrectOrNot.add(Integer.toString(m_correctly_opted_flag));

		// The page receives [1] for a correct answer and [0] otherwise.
		return addToJson(m_sendingCorrectOrNot);

	}
	
	@JavascriptInterface
	public void showToast(String toast) {
		
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Fills the HTML asset template with the current question and loads it into the WebView.
	 * Question and option texts are HTML-encoded before substitution, so markup inside them shows
	 * as text rather than being parsed.
	 */
	private void setQuestionToUI() {

        try {

			String question_text_display = TextUtils.htmlEncode(m_question_text);

            String first_option_display = TextUtils.htmlEncode(m_first_option);
            String second_option_display = TextUtils.htmlEncode(m_second_option);
            String third_option_display = TextUtils.htmlEncode(m_third_option);
            String forth_option_display = TextUtils.htmlEncode(m_forth_option);

            int question_number = m_question_id;

            AssetManager assetManager= getAssets();
            InputStream is=assetManager.open("fullPaper.html");

            // The whole asset is read into one buffer sized by available() and decoded with the
            // platform default charset.
            int length=is.available();
            byte[] data = new byte[length];
            is.read(data);
            String total=new String(data);
            String htmlData=total.replace("{{ QUESTION }}", question_text_display);
            htmlData=htmlData.replace("{{ QUESTIONNUM }}", Integer.toString(question_number)).replace("{{ OPTIONONE }}", first_option_display);
            htmlData=htmlData.replace("{{ OPTIONTWO }}", second_option_display);
            htmlData=htmlData.replace("{{ OPTIONTHREE }}", third_option_display).replace("{{ OPTIONFOUR }}", forth_option_display);

            String  height_image="0",width_image="0";

            // Only when the flag is 1 does the image get the server path prefix, a height of 200
            // and a width of 350; otherwise the tag gets an empty source and zero size.
            if(m_image_flag == 1){
                // This overwrites the field, but getValuesFromCursor reloads the raw address
                // before each call, so the prefix is added once per display.
                m_image_address="http://www.studyhub.example/app/webroot/img/"+m_image_address;
                height_image = "200";
                width_image = "350";
            }else{
                m_image_address="";
            }

            htmlData=htmlData.replace("{{ QUESTIONIMGTAG }}",TextUtils.htmlEncode(m_image_address)).replace("{{ HEIGHTIMAGE }}", height_image);
            htmlData=htmlData.replace("{{ WIDTHIMAGE }}", width_image);

            // The base URL makes relative script and style requests in the page resolve to the
            // host that the client below answers from assets.
            questions_display.loadDataWithBaseURL("http://preview.mathdown/", htmlData, "text/html", "UTF-8", null);

            questions_display.setWebViewClient( new WebViewClient() {

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                    // A request under the base host is served from the asset at the same path; for
                    // example, base plus x/y.js maps to asset x/y.js as text/javascript, and any
                    // other ending is labelled text/css. Returning null lets the WebView load
                    // other URLs itself, and null is also returned when opening the asset fails.
                    boolean isPreviewMathDown = url.startsWith("http://preview.mathdown");
                    try {
                        if (isPreviewMathDown) {
                            return new WebResourceResponse(url.endsWith("js")? "text/javascript" : "text/css", "utf-8", getAssets().open(url.substring("http://preview.mathdown/".length())));
                        }
                    } catch (IOException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    }
                    return null;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Asks MathJax to typeset the page once it has loaded, so formulas in the
                    // question render.
                    questions_display.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
                }

            });


            if (m_correctly_opted_flag != 0) {

            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }
	
	/**
	 * Resets the per-question start time to the current remaining time and steps back one row. It
	 * disables Previous when that row is the first and re-enables Next.
	 */
	public void onPreviousClicked( View view ){
		
		startTimeAtThisQuestion = remaningTime ; 
		cursor.moveToPrevious();
		
		if(cursor.isFirst()){
			
			setPreviousInvisible();
			
		}
		
		getValuesFromCursor();
		setQuestionToUI();
		setNextVisible();
		
	}
	
	/**
	 * On the last question, or when there are none, submits the paper instead of moving. The count
	 * check comes first, so isLast is never called on a null cursor; the next question's time is
	 * measured from this moment.
	 */
	public void onNextClicked(View view) {
	
		startTimeAtThisQuestion = remaningTime ; 
		
		if (m_number_of_questions_at_time == 0 || cursor.isLast()) {
			
			new UpdateFpAnalaysis().execute(Integer.toString(m_userId), Integer.toString(m_paperNumber));
		  
		} else {
		  
			setPreviousVisible();
		  
			cursor.moveToNext();
			getValuesFromCursor();
			setQuestionToUI();
			
		}
		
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

	@Override
	public void onBackPressed() {
	  
	  // Cancelling keeps onFinish from submitting after the user leaves; the timer is null for
	  // untimed papers.
	  if (countDownTimer != null) {
	  	countDownTimer.cancel();
	  }
	  	super.onBackPressed();
	  
	}
	
	@Override
	protected void onDestroy() {
		
		// The same cancel as on back press, covering any other way the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
		
	}
	
	/**
	 * Counts down the paper's limit, writing the whole seconds left to remaningTime and to the
	 * display on each tick, and submits the paper when it expires.
	 */
	public class PrepGuruCountDownTimer extends CountDownTimer {

		public PrepGuruCountDownTimer(long startTimeInMills,
				long countDownInterval) {
			super(startTimeInMills, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division drops the partial second; for example, 59,999 ms gives 59.
			remaningTime = (int) (millisUntilFinished / 1000);

			// Formats hours, then the minutes and seconds left after removing the larger whole
			// units; for example, 3,725,000 ms gives 01:02:05.
			String timeInHMS = String.format(
					"%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
					TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
							- TimeUnit.HOURS
									.toMinutes(TimeUnit.MILLISECONDS
											.toHours(millisUntilFinished)),
					TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes(millisUntilFinished)));

			timer_display.setText(timeInHMS);

		}
		
		@Override
		public void onFinish() {
			
			Toast.makeText(FullPaperQuestion.this, "Submitting your Test", Toast.LENGTH_SHORT).show();
			// A timeout runs the same submission as finishing the last question.
			new UpdateFpAnalaysis().execute(Integer.toString(m_userId), Integer.toString(m_paperNumber));
			
		}

	}	
	
	/**
	 * Uploads every stored analysis row for the paper, one POST per question, behind a
	 * non-cancelable progress dialog. Its params are the user id and the paper number, both as
	 * strings.
	 */
	class UpdateFpAnalaysis extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		private boolean m_failed;
		private static final String url_updateFullPaperAnalysis_chemistry = "http://www.studyhub.example/app/webroot/technologiesBvmsAndroidContentFinal/update_FullPapers_analysis_chemistry.php";
		
		@Override
		protected void onPreExecute() {
		  
			super.onPreExecute();
		  
			pDialog = new ProgressDialog(
					FullPaperQuestion.this);
			
			pDialog.setMessage("Submitting Paper. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			
			HTTPConnectionHandler hTTPConnection_topic_question = new HTTPConnectionHandler();
			ArrayList<NameValuePair> arrayList_topic_question = new ArrayList<NameValuePair>();

			String userId = params[0];
			String paperId = params[1];

			int paperIdInInteger = Integer.parseInt(paperId);
			
			// Columns are read by position, 2 to 10, so the values depend on the table's column
			// order.
			Cursor cursor = m_conRes
					.query(selectUri,
							dummy,
							"select * from user_fp_questions_specific_analysis_chemistry where paper_number_id='"
									+ paperId + "'", dummy, "");

			int n = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < n; i++) {
				
				int question_id = cursor.getInt(2);
				int correctly_opted_flag = cursor.getInt(3);
				int first_option_opted_flag = cursor.getInt(4);
				int second_option_opted_flag = cursor.getInt(5);
				int third_option_opted_flag = cursor.getInt(6);
				int forth_option_opted_flag = cursor.getInt(7);
				int favorite = cursor.getInt(8);
				int time_taken = cursor.getInt(9);
				int opted_flag = cursor.getInt(10);
				
				String questionId = Integer.toString(question_id);
				String correctlyOptedFlag = Integer.toString(correctly_opted_flag);
				String firstOptedOption = Integer.toString(first_option_opted_flag);
				String secondOptedOption = Integer.toString(second_option_opted_flag);
				String thirdOptedOption = Integer.toString(third_option_opted_flag);
				String forthOptedOption = Integer.toString(forth_option_opted_flag);
				String favoriteFlag = Integer.toString(favorite);
				String timeTaken = Integer.toString(time_taken);
				String optedFlag = Integer.toString(opted_flag);
				
				// The parameter list is cleared and reused for each row, so each request carries
				// one question.
				arrayList_topic_question.clear();
				arrayList_topic_question.add(new BasicNameValuePair("user_id",
						userId));
				arrayList_topic_question.add(new BasicNameValuePair(
						"question_id", questionId));
				arrayList_topic_question.add(new BasicNameValuePair(
						"full_paper_id", paperId));
				arrayList_topic_question.add(new BasicNameValuePair(
						"correctly_opted_flag", correctlyOptedFlag));
				arrayList_topic_question.add(new BasicNameValuePair(
						"first_opted_option", firstOptedOption));
				arrayList_topic_question.add(new BasicNameValuePair(
						"second_opted_option", secondOptedOption));
				arrayList_topic_question.add(new BasicNameValuePair(
						"third_opted_option", thirdOptedOption));
				arrayList_topic_question
						.add(new BasicNameValuePair("forth_opted_option",
								forthOptedOption));
				arrayList_topic_question.add(new BasicNameValuePair(
						"favorite_flag", favoriteFlag));
				arrayList_topic_question.add(new BasicNameValuePair(
						"time_taken", timeTaken));
				arrayList_topic_question.add(new BasicNameValuePair(
						"opted_flag", optedFlag));
				
				try {
					
					String response_update_analysis = hTTPConnection_topic_question
							.postResponse(url_updateFullPaperAnalysis_chemistry,
									arrayList_topic_question);
	
					// A null response ends the upload at once and leaves later rows unsent; other
					// failures set the flag and continue with the next row.
					if (response_update_analysis == null) {
					
						m_failed = true;
						return null;
					
					} 
					
					JSONObject json_data_update_analysis = new JSONObject(
							response_update_analysis);
					
					int success = 0;
					try {
						
						// If the success key is missing, success stays 0, which counts as a
						// failure.
						success = json_data_update_analysis.getInt("success");
	
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					if (success != 1) {
						m_failed = true;
					}
					
				} catch (Exception e) {
					
					m_failed = true;
					
				}
				
				cursor.moveToNext();
				
			}
			
			cursor.close();

			return null;
			
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			
			pDialog.dismiss();
			
			// On any failure this method does not cancel the timer, and the user stays on this
			// screen to submit again.
			if (m_failed) {
				Toast.makeText(FullPaperQuestion.this, "Could not submit your paper. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			Intent analyticsIntent = new Intent(FullPaperQuestion.this,
					AnalyticsForFullPapers.class);
			
			// Passes the paper number to the analytics screen; finish() then removes this screen
			// from the back stack.
			analyticsIntent.putExtra(FULL_PAPER_QUESTION_MESSAGE, m_paperNumber);
			
			startActivity(analyticsIntent);
			finish();
			
		}
		
	}	
	
}
