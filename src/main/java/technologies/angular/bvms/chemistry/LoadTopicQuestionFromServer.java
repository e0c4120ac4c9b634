/*
 * Checks whether a topic's practice questions are already on the device and, if not, downloads
 * them before opening the question screen. onCreate runs a join over the question, per-user
 * analysis and question-type tables through the content provider, and only checks whether any row
 * comes back. With no rows and a network connection, it starts the inner AsyncTask with the user
 * id and topic. The task posts both to the server and inserts each returned question into two
 * tables, removing that topic's rows again if something throws. Back on the UI thread it opens
 * TopicQuestion, or shows an error and closes.
 */
package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens with a local lookup for the topic's questions and only fetches them from the server when
 * the lookup returns no rows. Either way it ends by starting TopicQuestion with the topic name,
 * unless the download fails.
 */
public class LoadTopicQuestionFromServer extends ActionBarActivity {

    private ActionBar actionBar;
    /**
     * Static and assigned in onCreate, so onCreate must run before the task starts. The background
     * task uses it for every insert and delete. Each new instance of this activity replaces it for
     * any task that is still running.
     */
    private static ContentResolver m_conRes = null;
    /**
     * Every statement here is raw SQL passed to ContentResolver.query in the selection argument.
     * The three URIs differ only in their last segment. Each one is used only with the matching
     * kind of statement: SELECT with the join, INSERT with the inserts and DELETE with the
     * cleanup.
     */
    private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
    private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");
    private static Uri deleteUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/DELETE");
    /**
     * Passed as both projection and selection arguments in the select and insert calls, whose SQL
     * holds no ? placeholders. The delete calls pass null here and real arguments instead.
     */
    private static String[] dummy = {"a","b"};
    public static final String LOADTOPICQUES_SERVER_MESSAGE = "technologies.angular.bvms.chemistry.loadtopicques_server_message";
    /**
     * Only ever compared with zero: zero means nothing usable is stored and a download is needed.
     */
    private int m_number_of_questions_at_time;
    private Cursor cursor;
    private String m_topicName;

    /* Doubles single quotes so a value can be placed inside an SQL string literal */
    private static String escapeSql(String value) {
        // For example, the topic it's becomes it''s, which SQL reads back as it's inside quotes. A
        // null input returns null, which the string concatenations then write as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);

        // This topic name is used in the lookup, sent to the server and passed on to TopicQuestion
        // on both hand-over paths.
        m_topicName = getIntent().getStringExtra("technologies.angular.bvms.chemistry.practice_adapter_message");
        actionBar = getSupportActionBar();
        String title = "Loading Questions";
        actionBar.setTitle(title);
        m_conRes = getContentResolver();
        /*All the required preparations for the content resolver are done. We will just
        input a query and we will receive the result of it in Cursor*/
        String query_to_check_for_number_of_questions = "select twq.question_id, twq.question, twq.first_option, twq.second_option, twq.third_option, twq.forth_option, twq.answer_first_opt_flag, twq.answer_second_opt_flag, twq.answer_third_opt_flag, twq.answer_forth_opt_flag, twq.topic, twq.image_flag, twq.image_address,tyqn.type_of_question_name,twqa.first_option_opted_flag, twqa.second_option_opted_flag, twqa.third_option_opted_flag, twqa.forth_option_opted_flag, twqa.favorite,twqa.correctly_opted_flag, twq.level_of_question from topic_wise_chemistry_questions as twq, user_specific_tw_questions_analysis_chemistry as twqa, type_of_questions as tyqn where twq.topic = '"+escapeSql(m_topicName)+"' and twqa.topic=twq.topic and tyqn.type_of_question_id=twq.type_of_question_id and twqa.question_id=twq.question_id;";
        // The join keeps a question only when an analysis row with the same topic and question id
        // exists and its type id has a row in type_of_questions. Stored questions without analysis
        // rows therefore count as absent and cause a fresh download. For example, 20 question rows
        // of which 5 lack analysis rows give a count of 15, and 20 lacking them all give 0.
        cursor = m_conRes.query(selectUri,dummy,query_to_check_for_number_of_questions,dummy,"");
         /* The cursor variable defined above is a reference of Cursor interface. It will give you the result
          of the resolved query
         */
        /*The above code will give you a cursor. If there is some data matching the topic, moveToFirst
          will return true. It is important to check whether cursor is not null and contains some rows
          in it. Only then we can make use of the data in the cursor.*/
        if(cursor!=null && cursor.moveToFirst()) {
            Log.i("Hi Reached In To get", "Cursor is not null");
            // The question count only decides between using local data and downloading; no row is
            // read here.
            m_number_of_questions_at_time = cursor.getCount();
        }else{
            m_number_of_questions_at_time= 0;
        }
        // Closed right after counting and before either branch, so no path leaves it open.
        if(cursor!=null){
            cursor.close();
        }
        if(m_number_of_questions_at_time == 0) {
            // Without a connection only a toast is shown: no task starts, and this activity stays
            // open on the loading layout.
            if(Utils.isNetworkAvailable(this)){
                // Stays 0 when nobody is logged in or the stored USER_ID is 0 or absent, and is
                // then sent to the server as the string 0.
                int m_userId=0;
                SessionManager m_sessionManager = new SessionManager(this);
                if(m_sessionManager.isLoggedIn()){
                    SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
                    if(m_sharedPref.getInt("USER_ID",0)!=0){
                        m_userId=m_sharedPref.getInt("USER_ID",0);
                    }
                }
                // doInBackground reads the arguments by position, user id first and topic second,
                // so both places must change together.
                new LoadTopicQuestionsChemistry().execute(Integer.toString(m_userId),m_topicName);
            }else{
                Toast.makeText(this, "Please Check Your Network Connectivity", Toast.LENGTH_SHORT).show();
            }



        }else{
            // Enough rows are stored, so the question screen opens at once. finish removes this
            // loading screen from the back stack.
            Intent intent_start_test = new Intent(this, TopicQuestion.class);
            intent_start_test.putExtra(PracticeAdapter.PRACTICE_ADAPTER_MESSAGE, m_topicName);
            startActivity(intent_start_test);
            finish();
        }
    }

    /**
     * Downloads the topic's questions, stores each one in two local tables, and goes on to
     * TopicQuestion; after a failure it tells the user and closes instead.
     */
    class LoadTopicQuestionsChemistry extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        /**
         * Set on the background thread when parsing or a provider call throws. onPostExecute,
         * which AsyncTask runs after doInBackground returns, reads it to choose between the error
         * and the hand-over.
         */
        private boolean m_failed;
        // url to getting all questions for a particular topic
        private static final String url_topicQuestions_chemistry = "http://www.quizserver.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_topic_wise_questions_chemistry.php";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts. Because it cannot be cancelled,
            // the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(LoadTopicQuestionFromServer.this);
            pDialog.setMessage("Loading Questions. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All questions from URL
         * */
        @Override
        protected String doInBackground(String... params) {
            HTTPConnectionHandler hTTPConnection_topic_question = new HTTPConnectionHandler();
            ArrayList<NameValuePair> arrayList_topic_question = new ArrayList<NameValuePair>();
            String userId = params[0];
            String topicName = params[1];
            arrayList_topic_question.add(new BasicNameValuePair("user_id", userId));
            arrayList_topic_question.add(new BasicNameValuePair("topic_name", topicName));
            try {
                Log.i("In Asynch", "Step2");
                // The user id and topic go to the server as the name-value pairs user_id and
                // topic_name. The reply is parsed as one JSON object.
                String response_topic_question = hTTPConnection_topic_question.postResponse(url_topicQuestions_chemistry,arrayList_topic_question);
                Log.i("Response",response_topic_question);
                // A null response returns at once: nothing is stored or deleted, m_failed stays
                // false, and onPostExecute still opens TopicQuestion.
                if (response_topic_question == null) {
                    return null;
                } else {
                    Log.i("In Asynch", "Step3");
                    JSONObject json_data_topic_question;
                    // Text that is not a JSON object throws here, outside the inner try, so the
                    // outer catch sets m_failed.
                    json_data_topic_question = new JSONObject(response_topic_question);
                    Log.i("In Asynch", json_data_topic_question.toString());
                    try {
                        Log.i("In Asynch", "Step4");
                        int success;
                        success = json_data_topic_question.getInt("success");
                        // Any other success value stores nothing and leaves m_failed false, so
                        // TopicQuestion is still opened.
                        if (success == 1) {
                            Log.i("In Asynch", Integer.toString(success));
                            JSONArray topicQuestions_chemistry = json_data_topic_question.getJSONArray("topic_wise_questions_chemistry");
                            Log.i("In Asynch", Integer.toString(topicQuestions_chemistry.length()));
                            for (int i = 0; i < topicQuestions_chemistry.length(); i++) {

                                Log.i("In Asynch i", Integer.toString(i));

                                // Each getInt or getString throws JSONException when its key is
                                // absent or cannot be converted, which ends the loop. The first
                                // insert writes 16 quoted values with no column list, so they must
                                // follow the table's column order: id, question_id, question, the
                                // four options, the four answer flags, topic, level, image flag,
                                // image address and type id. The second writes 12 values, from id
                                // through time_spend.
                                JSONObject topicQuestion_items = topicQuestions_chemistry.getJSONObject(i);
                                int id = topicQuestion_items.getInt("id");
                                int question_id = topicQuestion_items.getInt("question_id");
                                String question = topicQuestion_items.getString("question");
                                String first_option = topicQuestion_items.getString("first_option");
                                String second_option = topicQuestion_items.getString("second_option");
                                String third_option = topicQuestion_items.getString("third_option");
                                String forth_option = topicQuestion_items.getString("forth_option");
                                int answer_first_opt_flag = topicQuestion_items.getInt("answer_first_opt_flag");
                                int answer_second_opt_flag = topicQuestion_items.getInt("answer_second_opt_flag");
                                int answer_third_opt_flag = topicQuestion_items.getInt("answer_third_opt_flag");
                                int answer_forth_opt_flag = topicQuestion_items.getInt("answer_forth_opt_flag");
                                String topic = topicQuestion_items.getString("topic");
                                int level_of_question = topicQuestion_items.getInt("level_of_question");
                                int image_flag = topicQuestion_items.getInt("image_flag");
                                String image_address = topicQuestion_items.getString("image_address");
                                int type_of_question_id = topicQuestion_items.getInt("type_of_question_id");
                                int correctly_opted_flag = topicQuestion_items.getInt("correctly_opted_flag");
                                int first_option_opted_flag = topicQuestion_items.getInt("first_option_opted_flag");
                                int second_option_opted_flag = topicQuestion_items.getInt("second_option_opted_flag");
                                int third_option_opted_flag = topicQuestion_items.getInt("third_option_opted_flag");
                                int forth_option_opted_flag = topicQuestion_items.getInt("forth_option_opted_flag");
                                int num_of_times_opted = topicQuestion_items.getInt("num_of_times_opted");
                                int favorite = topicQuestion_items.getInt("favorite");
                                int time_spend = topicQuestion_items.getInt("time_spend");
                    /*The following code will insert into the database*/
                                m_conRes.query(insertUri, dummy, "insert into topic_wise_chemistry_questions values(" + "'" + id + "', " + "'" + question_id + "', " + "'" + escapeSql(question) + "', " + "'" + escapeSql(first_option) + "', " + "'" + escapeSql(second_option) + "', " + "'" + escapeSql(third_option) + "', " + "'" + escapeSql(forth_option) + "', " + "'" + answer_first_opt_flag + "', " + "'" + answer_second_opt_flag + "', " + "'" + answer_third_opt_flag + "', " + "'" + answer_forth_opt_flag + "', " + "'" + escapeSql(topic) + "', " + "'" + level_of_question + "', " + "'" + image_flag + "', " + "'" + escapeSql(image_address) + "', " + "'" + type_of_question_id + "');", dummy, "");
                                // This insert depends on the one above. If either throws, the loop
                                // stops and the rows stored so far are deleted below, so the local
                                // tables never hold only some of the topic.
                                m_conRes.query(insertUri, dummy, "insert into user_specific_tw_questions_analysis_chemistry values(" + "'" + id + "', " + "'" + question_id + "', " + "'" + escapeSql(topic) + "', " + "'" + level_of_question + "', " + "'" + correctly_opted_flag + "', " + "'" + first_option_opted_flag + "', " + "'" + second_option_opted_flag + "', " + "'" + third_option_opted_flag + "', " + "'" + forth_option_opted_flag + "', " + "'" + num_of_times_opted + "', " + "'" + favorite + "', " + "'" + time_spend + "');", dummy, "");
                            }
                            // Reached after every entry is stored. An empty array stores nothing
                            // and still counts as a success.
                            Log.i("In Asynch", "Outside for loop");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        m_failed = true;
                    }
                }
            }catch(Exception e){
                // Any other exception, including one thrown by a provider call, also marks the
                // load as failed.
                m_failed = true;
            }
            // The cleanup removes every row of this topic from both tables, including rows stored
            // before this download. It uses ? arguments, so the topic needs no escaping. The next
            // visit then finds nothing and downloads again.
            if(m_failed){
                m_conRes.query(deleteUri, null, "delete from topic_wise_chemistry_questions where topic=?", new String[]{topicName}, null);
                m_conRes.query(deleteUri, null, "delete from user_specific_tw_questions_analysis_chemistry where topic=?", new String[]{topicName}, null);
            }
            Log.i("In Asynch", "DoneAsyn Background");
            return null;
        }
        protected void onPostExecute(String file_url) {
            // Dismissed on both paths, before the toast or the next screen.
            pDialog.dismiss();
            if(m_failed){
                Toast.makeText(LoadTopicQuestionFromServer.this, "Could not load the questions. Please try again.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The topic comes from the activity field, not from the task's result, which is always
            // null.
            Intent intent_start_test = new Intent(LoadTopicQuestionFromServer.this, TopicQuestion.class);
            intent_start_test.putExtra(PracticeAdapter.PRACTICE_ADAPTER_MESSAGE, m_topicName);
            startActivity(intent_start_test);
            finish();
        }
    }
}
