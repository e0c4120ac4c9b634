/*
 * Makes sure the questions of one full chemistry paper are in the local store, then opens
 * FullPaperQuestion for that paper. onCreate counts the paper's rows in a join of the question,
 * per-user analysis and question-type tables. With rows present it moves on at once; with none it
 * fetches the paper from a web service through LoadFullPaperQuestionsChemistry. That task posts
 * the user and paper ids, writes each returned question into two tables, and deletes what it wrote
 * for the paper if loading did not complete. Its onPostExecute either reports the failure and
 * closes this screen or goes on to startFullPaper, which also closes it.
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
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadFullPaperFromServer extends ActionBarActivity {

    /**
     * Set in onCreate and used by the background task for every insert and delete.
     */
    private static ContentResolver m_conRes = null;
    private Cursor m_cursor;
    /**
     * Passed as projection and selection arguments alongside the raw statements; the statement
     * itself travels in the selection string.
     */
    private static String dummy[] = new String[]{"a", "b"};
    /**
     * Every operation goes through ContentResolver.query, with the Uri path naming SELECT, INSERT
     * or DELETE and the SQL text passed as the selection argument.
     */
    private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
    private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");
    private static Uri deleteUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/DELETE");
    private ActionBar actionBar;
    private int m_paper_id;
    private int m_number_of_questions_at_time;

    public final static String LOADFULLPAP_SERVER_MESSAGE = "technologies.angular.bvms.chemistry.loadfullpap_server_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        // A missing extra gives paper id 0.
        m_paper_id = getIntent().getIntExtra("technologies.angular.bvms.chemistry.fullpapers_adapter_message", 0);
        actionBar = getSupportActionBar();
        String title = "Loading Questions";
        actionBar.setTitle(title);
        m_conRes = getContentResolver();
        // The join counts only questions that also have a per-user analysis row and a matching
        // question type, so questions without analysis rows count as not loaded.
        m_cursor = m_conRes.query(selectUri, dummy, "select fpq.question_id, fpq.question, fpq.first_option, fpq.second_option, fpq.third_option, fpq.forth_option, fpq.answer_first_opt_flag, fpq.answer_second_opt_flag, fpq.answer_third_opt_flag, fpq.answer_forth_opt_flag, fpq.image_flag, fpq.image_address,fpqn.type_of_question_name,fpqa.first_option_opted_flag, fpqa.second_option_opted_flag, fpqa.third_option_opted_flag, fpqa.forth_option_opted_flag, fpqa.favorite,fpqa.correctly_opted_flag, fpq.question_level from full_paper_questions_chemistry as fpq, user_fp_questions_specific_analysis_chemistry as fpqa, type_of_questions as fpqn where fpq.paper_number_id='" + m_paper_id + "' and fpqn.type_of_question_id=fpq.type_of_question_id and fpqa.question_id=fpq.question_id and fpqa.paper_number_id=fpq.paper_number_id;", dummy, "");
        if (m_cursor != null) {
            if (m_cursor.moveToFirst()) {
                // Only the row count matters here; the cursor is closed right after and no column
                // value is read.
                m_number_of_questions_at_time = m_cursor.getCount();
            } else {
                m_number_of_questions_at_time = 0;
            }
            m_cursor.close();
        } else {
            m_number_of_questions_at_time = 0;
        }

        // Zero rows means the paper is not stored yet and has to come from the server; any rows
        // skip the download.
        if (m_number_of_questions_at_time == 0) {
            if (Utils.isNetworkAvailable(this)) {
                // The user id stays 0 when nobody is logged in or the stored USER_ID is 0, and is
                // still sent to the server.
                int m_userId = 0;
                SessionManager m_sessionManager = new SessionManager(this);
                if (m_sessionManager.isLoggedIn()) {
                    SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
                    if (m_sharedPref.getInt("USER_ID", 0) != 0) {
                        m_userId = m_sharedPref.getInt("USER_ID", 0);
                    }
                }
                // Both ids go as strings, user first and paper second, which doInBackground reads
                // as params[0] and params[1].
                new LoadFullPaperQuestionsChemistry().execute(Integer.toString(m_userId), Integer.toString(m_paper_id));

            } else {
                // Without a network the activity stays open on the loading layout; nothing
                // finishes it here.
                Toast.makeText(this, "Please Check Your Network Connectivity", Toast.LENGTH_SHORT).show();
            }
        } else {
            startFullPaper();
        }
    }
    class LoadFullPaperQuestionsChemistry extends AsyncTask<String, String, String> {
        /**
         * m_loaded starts false for each task instance and becomes true only when the reply
         * parses; it decides both the cleanup in doInBackground and the branch in onPostExecute.
         */
        private ProgressDialog pDialog;
        private boolean m_loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoadFullPaperFromServer.this);
            pDialog.setMessage("Loading Full Paper. Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user can't leave while rows are being inserted.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String user_id = "";
            String paper_number = "";
            String result = null;
            HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
            //The web service url
            String url_fullPaperQuestions_chemistry = "http://www.quizapp.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_full_papers_questions_chemistry.php";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            paper_number = params[1];
            user_id = params[0];
            nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
            nameValuePairs.add(new BasicNameValuePair("paper_number", paper_number));

            try {
                // Runs on the background thread; a null result, an exception from the call or
                // unparsable JSON all leave m_loaded false.
                result = hTTPConnection.postResponse(url_fullPaperQuestions_chemistry, nameValuePairs);
                if (result != null) {
                    try {
                        JSONObject json_data = new JSONObject(result);
                        int success;
                        try {
                            success = json_data.getInt("success");
                            JSONArray fullPaperQuestions_chemistry_items_json = null;

                            // Only success 1 reads the question array; any other value inserts
                            // nothing.
                            if (success == 1) {
                                fullPaperQuestions_chemistry_items_json = json_data.getJSONArray("full_paper_questions_chemistry");
                                // looping through All fullPaperQuestions_chemistry
                                for (int i = 0; i < fullPaperQuestions_chemistry_items_json.length(); i++) {
                                    JSONObject fullPaperQuestion_items = fullPaperQuestions_chemistry_items_json.getJSONObject(i);
                                    int id = fullPaperQuestion_items.getInt("id");
                                    int paper_number_id = fullPaperQuestion_items.getInt("paper_number_id");
                                    String question_topic = fullPaperQuestion_items.getString("question_topic");
                                    // Each text field has its single quotes doubled so it can sit
                                    // inside the single-quoted literals of the insert statements,
                                    // e.g. it's becomes it''s.
                                    question_topic = question_topic.replace("'", "''");
                                    int question_id = fullPaperQuestion_items.getInt("question_id");
                                    int level_of_question = fullPaperQuestion_items.getInt("question_level");
                                    String question = fullPaperQuestion_items.getString("question");
                                    question = question.replace("'", "''");
                                    String first_option = fullPaperQuestion_items.getString("first_option");
                                    first_option = first_option.replace("'", "''");
                                    String second_option = fullPaperQuestion_items.getString("second_option");
                                    second_option = second_option.replace("'", "''");
                                    String third_option = fullPaperQuestion_items.getString("third_option");
                                    third_option = third_option.replace("'", "''");
                                    String forth_option = fullPaperQuestion_items.getString("forth_option");
                                    forth_option = forth_option.replace("'", "''");
                                    int answer_first_opt_flag = fullPaperQuestion_items.getInt("answer_first_opt_flag");
                                    int answer_second_opt_flag = fullPaperQuestion_items.getInt("answer_second_opt_flag");
                                    int answer_third_opt_flag = fullPaperQuestion_items.getInt("answer_third_opt_flag");
                                    int answer_forth_opt_flag = fullPaperQuestion_items.getInt("answer_forth_opt_flag");
                                    int image_flag = fullPaperQuestion_items.getInt("image_flag");
                                    String image_address = fullPaperQuestion_items.getString("image_address");
                                    image_address = image_address.replace("'", "''");
                                    int type_of_question_id = fullPaperQuestion_items.getInt("type_of_question_id");
                                    int correctly_opted_flag = fullPaperQuestion_items.getInt("correctly_opted_flag");
                                    int first_option_opted_flag = fullPaperQuestion_items.getInt("first_option_opted_flag");
                                    int second_option_opted_flag = fullPaperQuestion_items.getInt("second_option_opted_flag");
                                    int third_option_opted_flag = fullPaperQuestion_items.getInt("third_option_opted_flag");
                                    int forth_option_opted_flag = fullPaperQuestion_items.getInt("forth_option_opted_flag");
                                    int favorite = fullPaperQuestion_items.getInt("favorite");
                                    int time_spend = fullPaperQuestion_items.getInt("time_spend");
                                    int opted_flag = fullPaperQuestion_items.getInt("opted_flag");


                                    // Each question becomes one row in
                                    // full_paper_questions_chemistry and one in
                                    // user_fp_questions_specific_analysis_chemistry; no column
                                    // list is given, so the values must follow each table's column
                                    // order.
                                    m_conRes.query(insertUri, dummy, "insert into full_paper_questions_chemistry values('" + id + "', '" + paper_number_id + "', '" + question_id + "', '" + question_topic + "', '" + level_of_question + "', '" + question + "', '" + first_option + "', '" + second_option + "', '" + third_option + "', '" + forth_option + "', '" + answer_first_opt_flag + "', '" + answer_second_opt_flag + "', '" + answer_third_opt_flag + "', '" + answer_forth_opt_flag + "', '" + image_flag + "', '" + image_address + "', '" + type_of_question_id + "');", dummy, "");
                                    m_conRes.query(insertUri, dummy, "insert into user_fp_questions_specific_analysis_chemistry values('" + id + "', '" + paper_number_id + "', '" + question_id + "',  '" + correctly_opted_flag + "', '" + first_option_opted_flag + "', '" + second_option_opted_flag + "', '" + third_option_opted_flag + "', '" + forth_option_opted_flag + "', '" + favorite + "', '" + time_spend + "', '" + opted_flag + "');", dummy, "");
                                }
                            }
                            // Reached once success and every row have parsed, whatever value
                            // success holds; a JSONException in any row jumps past this line and
                            // leaves the earlier rows inserted.
                            m_loaded = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception e) {
            }

            // The paper number is bound to the ? placeholder as a selection argument, and both
            // tables are cleared so the join count in onCreate finds nothing.
            if (!m_loaded) {
                // drop the questions stored before the failure, so the next try loads the paper again
                m_conRes.query(deleteUri, null, "delete from full_paper_questions_chemistry where paper_number_id=?", new String[]{paper_number}, "");
                m_conRes.query(deleteUri, null, "delete from user_fp_questions_specific_analysis_chemistry where paper_number_id=?", new String[]{paper_number}, "");
            }
            // The return value is not used; onPostExecute reads m_loaded instead.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread after doInBackground, and the dialog is dismissed before
            // either branch.
            pDialog.dismiss();
            if (!m_loaded) {
                Toast.makeText(LoadFullPaperFromServer.this, "Could not load the questions. Please try again.", Toast.LENGTH_SHORT).show();
                // Finishing closes this loading screen, so opening the paper again starts a fresh
                // attempt.
                finish();
                return;
            }
            startFullPaper();
        }
    }

    private void startFullPaper() {
        Intent intent_start_test;
        intent_start_test = new Intent(this, FullPaperQuestion.class);
        // The paper id goes on as an int extra under LOADFULLPAP_SERVER_MESSAGE.
        intent_start_test.putExtra(LOADFULLPAP_SERVER_MESSAGE, m_paper_id);
        startActivity(intent_start_test);
        // Finishing removes this loading screen from the back stack, so pressing back from the
        // paper does not land here.
        this.finish();
    }
}
