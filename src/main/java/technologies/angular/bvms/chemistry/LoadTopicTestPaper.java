/*
 * Makes sure one topic test paper is stored on the device before the test screen opens. onCreate
 * reads the topic and paper id from the launching intent and counts that paper's rows in a join of
 * the question, per-user analysis and question-type tables. It then either opens TopicTestQuestion
 * straight away or starts the inner AsyncTask. The task posts paper, topic and user id to the
 * server and inserts each returned question into two tables. It sets m_loaded only once the whole
 * array is stored, and otherwise deletes that paper's rows. onPostExecute then opens the test
 * screen, or shows an error and closes.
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

public class LoadTopicTestPaper extends ActionBarActivity {

    private ActionBar actionBar;
    /**
     * Assigned in onCreate and used on the task's background thread for all inserts and deletes.
     * Being static, it is replaced by each new instance of this activity, even while an earlier
     * task is still running.
     */
    private static ContentResolver m_conRes = null;
    /**
     * All three URIs go through ContentResolver.query with raw SQL in the selection argument.
     * SELECT is used only for the lookup, INSERT for the stores and DELETE for the cleanup.
     */
    private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
    private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");
    private static Uri deleteUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/DELETE");
    /**
     * Fills the projection and selection-argument slots of the select and insert calls, whose SQL
     * has no ? placeholders.
     */
    private static String[] dummy = {"a","b"};
    /**
     * Key under which the topic and paper id are passed on to TopicTestQuestion as a two-entry
     * list, topic first.
     */
    public static final String LOADTOPICTESTS_ADAPTER_MESSAGE = "technologies.angular.bvms.chemistry.loadtopictests_adapter_message";
    /**
     * The paper id arrives as text and is kept as an int. It filters the lookup and is turned back
     * into text for the server, the cleanup and the next screen.
     */
    private int m_number_of_questions_at_time,m_paper_id;
    private Cursor m_cursor;
    private String m_topicName;

    /* Doubles single quotes so a value can be placed inside an SQL string literal */
    private static String escapeSql(String value) {
        // For example, acid's becomes acid''s, which SQL reads back as acid's inside quotes. A
        // null input returns null, which concatenation writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        // The list must hold the topic at index 0 and the paper id as a decimal string at index 1.
        // For example, [Acids, 3] gives paper id 3, while a non-numeric id makes parseInt throw
        // NumberFormatException.
        ArrayList<String> args = getIntent().getStringArrayListExtra("technologies.angular.bvms.chemistry.topictests_adapter_message");
        m_topicName = args.get(0);
        m_paper_id = Integer.parseInt(args.get(1));
        actionBar = getSupportActionBar();
        String title = "Loading Questions";
        actionBar.setTitle(title);
        m_conRes = getContentResolver();
        /*All the required preparations for the content resolver are done. We will just
        input a query and we will receive the result of it in Cursor*/
        String query_to_check_for_number_of_questions = "select ttq.question_id, ttq.question, ttq.first_option, ttq.second_option, ttq.third_option," +
                " ttq.forth_option, ttq.answer_first_opt_flag, ttq.answer_second_opt_flag, ttq.answer_third_opt_flag, ttq.answer_forth_opt_flag, ttq.topic_name," +
                " ttq.image_flag, ttq.image_address,ttqn.type_of_question_name,ttqa.first_option_opted_flag, ttqa.second_option_opted_flag," +
                " ttqa.third_option_opted_flag, ttqa.forth_option_opted_flag, ttqa.favorite,ttqa.correctly_opted_flag, ttq.question_level from " +
                "topic_test_questions_chemistry as ttq, user_tt_question_analysis_chemistry as ttqa, type_of_questions as ttqn where" +
                " ttq.topic_name = '"+escapeSql(m_topicName)+"' and ttq.topic_test_id='"+m_paper_id+"' and ttqa.topic_name=ttq.topic_name" +
                " and ttqn.type_of_question_id=ttq.type_of_question_id and ttqa.question_id=ttq.question_id and" +
                " ttqa.topic_test_id=ttq.topic_test_id;";
        // Only rows of this topic and this paper count, and only when an analysis row matches on
        // topic, question id and paper id and a type row exists. Questions of other papers of the
        // same topic are ignored. The paper id is compared as quoted text, for example '3'.
        m_cursor = m_conRes.query(selectUri,dummy,query_to_check_for_number_of_questions,dummy,"");
        // The logged text puts the topic in unescaped, so it differs from the statement actually
        // run when the topic contains a quote.
        Log.i("Query","select ttq.question_id, ttq.question, ttq.first_option, ttq.second_option, ttq.third_option, ttq.forth_option, ttq.answer_first_opt_flag, ttq.answer_second_opt_flag, ttq.answer_third_opt_flag, ttq.answer_forth_opt_flag, ttq.topic_name, ttq.image_flag, ttq.image_address,ttqn.type_of_question_name,ttqa.first_option_opted_flag, ttqa.second_option_opted_flag, ttqa.third_option_opted_flag, ttqa.forth_option_opted_flag, ttqa.favorite,ttqa.correctly_opted_flag, ttq.question_level from topic_test_questions_chemistry as ttq, user_tt_question_analysis_chemistry as ttqa, type_of_questions as ttqn where ttq.topic_name = '"+m_topicName+"' and ttq.topic_test_id='"+m_paper_id+"' and ttqa.topic_name=ttq.topic_name and ttqn.type_of_question_id=ttq.type_of_question_id and ttqa.question_id=ttq.question_id and ttqa.topic_test_id=ttq.topic_test_id;");
         /* The cursor variable defined above is a reference of Cursor interface. It will give you the result
          of the resolved query
         */
        /*The above code will give you a cursor. If there is some data matching the topic, moveToFirst
          will return true. It is important to check whether cursor is not null and contains some rows
          in it. Only then we can make use of the data in the cursor.*/
        if(m_cursor!=null && m_cursor.moveToFirst()) {
            // Only compared with zero below; any count above zero means the paper is already
            // stored.
            m_number_of_questions_at_time = m_cursor.getCount();
        }else{
            m_number_of_questions_at_time= 0;
        }
        // Closed as soon as it has been counted, before either branch, so no path leaves it open.
        if(m_cursor!=null)
            m_cursor.close();
        // Unlike the question loader, this path does not check the network first. A failed request
        // is told to the user and this screen closes.
        if(m_number_of_questions_at_time == 0) {
            // Stays 0 unless a user is logged in with a non-zero USER_ID. The first two logs print
            // 0 because they run before the stored id is assigned.
            int m_userId=0;
            SessionManager m_sessionManager = new SessionManager(this);
            if(m_sessionManager.isLoggedIn()){
                SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
                Log.i("Hello",Integer.toString(m_userId));
                if(m_sharedPref.getInt("USER_ID",0)!=0){
                    Log.i("Hello",Integer.toString(m_userId));
                    m_userId=m_sharedPref.getInt("USER_ID",0);
                    Log.i("Hello",Integer.toString(m_userId));
                }
            }
            // doInBackground reads these by position: paper id, topic, then user id, all as
            // strings. Changing the order here needs the same change there.
            new LoadTopicTestsQuestionsChemistry().execute(Integer.toString(m_paper_id),m_topicName,Integer.toString(m_userId));
        }else{
            // The paper is already stored, so the test screen opens at once. Unlike the failure
            // path, this activity is not finished and stays beneath it on the back stack.
            Intent intent_start_test = new Intent(this, TopicTestQuestion.class);
            String paper_id = Integer.toString(m_paper_id);
            ArrayList<String> args_to_send = new ArrayList<String>(2);
            args_to_send.add(m_topicName);
            args_to_send.add(paper_id);
            intent_start_test.putExtra(LOADTOPICTESTS_ADAPTER_MESSAGE, args_to_send);
            startActivity(intent_start_test);
        }
    }

    /**
     * Fetches one paper's questions and answer analysis, stores them in two tables, then opens
     * TopicTestQuestion; after a failed download it tells the user and closes instead.
     */
    class LoadTopicTestsQuestionsChemistry extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        /**
         * Set true only when success is 1 and every entry has been inserted. Every other outcome
         * leaves it false, which both the cleanup and onPostExecute treat as a failure.
         */
        private boolean m_loaded = false;
        // url to getting all questions for a particular topic
        private static final String url_topictestsQuestions_chemistry = "http://www.quizserver.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_topic_tests_questions_chemistry.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the download starts. It cannot be cancelled, so it
            // stays until onPostExecute dismisses it.
            pDialog = new ProgressDialog(LoadTopicTestPaper.this);
            pDialog.setMessage("Loading Paper. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All questions from URL
         **/
        @Override
        protected String doInBackground(String... params) {
            Log.i("In Asynch", "Code");
            HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
            ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();
            String paper_number = params[0];
            String topic_name = params[1];
            String userId = params[2];
            // paper_number is the same text the cleanup later matches against topic_test_id.
            arrayList.add(new BasicNameValuePair("user_id", userId));
            arrayList.add(new BasicNameValuePair("paper_number", paper_number));
            arrayList.add(new BasicNameValuePair("topic_name", topic_name));
            try {
                Log.i("In Asynch", "Step2");
                String response = hTTPConnection.postResponse(url_topictestsQuestions_chemistry, arrayList);
                Log.i("Response", response);
                // A null response returns at once, before the cleanup. m_loaded is still false, so
                // onPostExecute reports the failure and closes this screen.
                if (response == null) {
                    return null;
                } else {
                    Log.i("In Asynch", "Step3");
                    JSONObject json_data;
                    // A body that is not a JSON object throws here, outside the inner try. The
                    // empty outer catch below swallows it, and m_loaded stays false.
                    json_data = new JSONObject(response);
                    Log.i("In Asynch", json_data.toString());
                    try {
                        Log.i("In Asynch", "Step4");
                        int success;
                        success = json_data.getInt("success");
                        // The inserts only run when success is 1. Otherwise nothing is stored, the
                        // download counts as failed and the next visit asks the server again.
                        if (success == 1) {
                            Log.i("In Asynch", Integer.toString(success));
                            JSONArray topictestsQuestions_chemistry = json_data.getJSONArray("topic_tests_questions_chemistry");
                            Log.i("In Asynch", Integer.toString(topictestsQuestions_chemistry.length()));
                            // The loop stops at the first entry that is missing a key or has a
                            // wrong type. Entries inserted before it are deleted below.
                            for (int i = 0; i < topictestsQuestions_chemistry.length(); i++) {

                                Log.i("In Asynch i", Integer.toString(i));

                                // Each entry yields a 17-value question insert whose quoted values
                                // must follow the table's column order: id, topic_test_id, topic,
                                // question_id, level, question, the four options, the four answer
                                // flags, image flag, image address and type id. It also yields a
                                // 12-value analysis insert: id, topic_test_id, topic, question_id,
                                // correctly opted flag, the four opted flags, favorite, time_spend
                                // and opted_flag. Numbers are quoted too, for example '3'.
                                JSONObject topictestsQuestion_items = topictestsQuestions_chemistry.getJSONObject(i);
                                int id = topictestsQuestion_items.getInt("id");
                                Log.i("ID",Integer.toString(id));
                                int topic_test_id = topictestsQuestion_items.getInt("topic_test_id");
                                Log.i("topic_test_id",Integer.toString(topic_test_id));
                                String topic = topictestsQuestion_items.getString("topic_name");
                                Log.i("topic",topic);
                                int question_id = topictestsQuestion_items.getInt("question_id");
                                Log.i("question_id",Integer.toString(question_id));
                                int level_of_question = topictestsQuestion_items.getInt("question_level");
                                Log.i("level",Integer.toString(level_of_question));
                                String question = topictestsQuestion_items.getString("question");
                                Log.i("level", question);
                                String first_option = topictestsQuestion_items.getString("first_option");
                                Log.i("level",first_option);
                                String second_option = topictestsQuestion_items.getString("second_option");
                                Log.i("level",second_option);
                                String third_option = topictestsQuestion_items.getString("third_option");
                                Log.i("level",third_option);
                                String forth_option = topictestsQuestion_items.getString("forth_option");
                                Log.i("level",forth_option);
                                int answer_first_opt_flag = topictestsQuestion_items.getInt("answer_first_opt_flag");
                                Log.i("answer_forth_opt_flag", Integer.toString(answer_first_opt_flag));
                                int answer_second_opt_flag = topictestsQuestion_items.getInt("answer_second_opt_flag");
                                Log.i("answer_forth_opt_flag", Integer.toString(answer_second_opt_flag));
                                int answer_third_opt_flag = topictestsQuestion_items.getInt("answer_third_opt_flag");
                                Log.i("answer_forth_opt_flag", Integer.toString(answer_third_opt_flag));
                                int answer_forth_opt_flag = topictestsQuestion_items.getInt("answer_forth_opt_flag");
                                Log.i("answer_forth_opt_flag", Integer.toString(answer_forth_opt_flag));
                                int image_flag = topictestsQuestion_items.getInt("image_flag");
                                Log.i("image_flag", Integer.toString(image_flag));
                                String image_address = topictestsQuestion_items.getString("image_address");
                                Log.i("leimage_addressvel", image_address);
                                int type_of_question_id = topictestsQuestion_items.getInt("type_of_question_id");
                                Log.i("type_of_question_id", Integer.toString(type_of_question_id));
                                int correctly_opted_flag = topictestsQuestion_items.getInt("correctly_opted_flag");
                                int first_option_opted_flag = topictestsQuestion_items.getInt("first_option_opted_flag");
                                int second_option_opted_flag = topictestsQuestion_items.getInt("second_option_opted_flag");
                                int third_option_opted_flag = topictestsQuestion_items.getInt("third_option_opted_flag");
                                int forth_option_opted_flag = topictestsQuestion_items.getInt("forth_option_opted_flag");
                                int favorite = topictestsQuestion_items.getInt("favorite");
                                int time_spend = topictestsQuestion_items.getInt("time_spend");
                                int opted_flag = topictestsQuestion_items.getInt("opted_flag");
                    /*The following code will insert into the database*/
                                m_conRes.query(insertUri, dummy, "insert into topic_test_questions_chemistry values('" + id + "', '" + topic_test_id + "', '" + escapeSql(topic) + "', '" + question_id + "', '" + level_of_question + "', '" + escapeSql(question) + "', '" + escapeSql(first_option) + "', '" + escapeSql(second_option) + "', '" + escapeSql(third_option) + "', '" + escapeSql(forth_option) + "', '" + answer_first_opt_flag + "', '" + answer_second_opt_flag + "', '" + answer_third_opt_flag + "', '" + answer_forth_opt_flag + "', '" + image_flag + "', '" + escapeSql(image_address) + "', '" + type_of_question_id + "');", dummy, "");
                                Log.i("Insrt Statemmnt","insert into topic_test_questions_chemistry values('" + id + "', '" + topic_test_id + "', '" + topic + "', '" + question_id + "', '" + level_of_question + "', '" + question + "', '" + first_option + "', '" + second_option + "', '" + third_option + "', '" + forth_option + "', '" + answer_first_opt_flag + "', '" + answer_second_opt_flag + "', '" + answer_third_opt_flag + "', '" + answer_forth_opt_flag + "', '" + image_flag + "', '" + image_address + "', '" + type_of_question_id + "');");
                                // Runs after the question row of the same entry. If this call
                                // throws, that question row is removed by the cleanup together
                                // with the others.
                                m_conRes.query(insertUri, dummy, "insert into user_tt_question_analysis_chemistry values('" + id + "', '" + topic_test_id + "', '" + escapeSql(topic) + "', '" + question_id + "', '" + correctly_opted_flag + "', '" + first_option_opted_flag + "', '" + second_option_opted_flag + "', '" + third_option_opted_flag + "', '" + forth_option_opted_flag + "', '" + favorite + "', '" + time_spend + "', '" + opted_flag + "');", dummy, "");
                            }
                            Log.i("In Asynch", "Outside for loop");
                            // Reached only when the loop has finished. An empty array also reaches
                            // it, so a paper with no questions counts as loaded and opens the test
                            // screen.
                            m_loaded = true;
                        }
                    } catch (JSONException e1) {
                        // JSON errors from the success flag, the array or any entry land here and
                        // skip setting m_loaded.
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }
            // Only rows of this topic and this paper are removed, using ? arguments, so the topic
            // needs no escaping. For example, clearing topic Acids with paper 3 leaves paper 4 of
            // Acids untouched.
            if (!m_loaded) {
                // A failed download keeps none of its rows, so a part of the paper is not taken for all of it.
                m_conRes.query(deleteUri, null, "delete from topic_test_questions_chemistry where topic_name=? and topic_test_id=?", new String[]{topic_name, paper_number}, null);
                m_conRes.query(deleteUri, null, "delete from user_tt_question_analysis_chemistry where topic_name=? and topic_test_id=?", new String[]{topic_name, paper_number}, null);
            }
            Log.i("In Asynch", "DoneAsyn Background");
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground. Its argument is always null, so the outcome
         * comes from m_loaded alone.
         */
        protected void onPostExecute(String file_url) {
            // Leads to the test screen only after a complete download. An activity destroyed
            // meanwhile (rotated) has lost the dialog's window and its new copy loads the paper.
            if (isDestroyed())
                return;
            pDialog.dismiss();
            if (!m_loaded) {
                Toast.makeText(LoadTopicTestPaper.this, "Could not load the questions. Please try again.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Same hand-over as the stored-paper branch of onCreate, with the paper id turned back
            // into text and the topic first.
            Intent intent_start_test = new Intent(LoadTopicTestPaper.this, TopicTestQuestion.class);
            String paper_id = Integer.toString(m_paper_id);
            ArrayList<String> args_to_send = new ArrayList<String>(2);
            args_to_send.add(m_topicName);
            args_to_send.add(paper_id);
            intent_start_test.putExtra(LOADTOPICTESTS_ADAPTER_MESSAGE, args_to_send);
            startActivity(intent_start_test);
        }
    }
}
