/*
 * Shows the user's favourite questions for one topic as a list, a window of ten question ids at a
 * time. onCreate records a screen view, reads the topic name from the launching intent and loads
 * ids 1 to 10. onNextClicked and onPreviousClicked shift the window by ten and reload it through
 * getSnippetObjReady. That method runs a raw SQL join through the app's content provider, turns
 * each row into a TopicQuestionSnippet and installs a new list adapter. The m_ question fields are
 * scratch state, overwritten for every row before each snippet is built.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FavouriteTopicQuestion extends Activity{
	private ListView m_questionsListView;
	private int m_question_id;
	private String m_question_text;
	private String m_first_option;
	private String m_second_option;
	private String m_third_option;
	private String m_forth_option;
	private ArrayList<String> m_answers;
	private int m_number_of_answers;
	private ArrayList<String> m_answer_opted;
	private int m_correctly_opted_flag;
	private int m_favorite;
	private int m_image_flag;
	private int m_level_of_question;
	private String m_solutions;
	private String m_hint;
	private String m_topic_name;
	private ArrayList<TopicQuestionSnippet> m_topicQuestionsSnippet;
	private TopicQuestionAdapter m_topicQuestionAdapter;
	private int m_user_id;
	private String m_topicName;
	private int m_number_of_questions_at_time;
	private int starting_question_id;
	private int ending_question_id;
	private ContentResolver m_conRes=null;
	/**
	 * Query URI for the app's content provider; the SQL statement itself travels in the selection
	 * argument, and dummy fills the projection and selection-args slots.
	 */
	private static Uri selectUri=Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	private String[] dummy={"a","b"};
	private Button m_previousQuestions,m_nextQuestions;
	private String m_image_address;
	private String m_type_of_question;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_topic_question_list);
		Tracker t = ((SessionManager)getApplication()).getTracker(
		        SessionManager.TrackerName.APP_TRACKER);
		t.setScreenName("technologies.angular.bvms.chemistry.FavouriteTopicQuestion");
		t.send(new HitBuilders.AppViewBuilder().build());
		m_questionsListView=(ListView)findViewById(R.id.question_lists);
		m_nextQuestions=(Button) findViewById(R.id.favorite_next_questions);
		m_previousQuestions=(Button) findViewById(R.id.favorite_previous_questions);	
		// The window is inclusive at both ends, so 1..10 spans ten question ids; the previous
		// button starts hidden because this is the first window.
		starting_question_id=1;
		ending_question_id=10;
		m_previousQuestions.setVisibility(View.INVISIBLE);
		// The intent must carry this extra, since getSnippetObjReady calls replace on it.
		m_topicName=getIntent().getStringExtra("technologies.angular.bvms.chemistry.practice_adapter_message");
		m_conRes=getContentResolver();
		getSnippetObjReady(starting_question_id,ending_question_id);
	}
	
	/**
	 * Loads favourite questions of the topic whose ids lie in [id_start, id_end], each joined with
	 * the user's analysis row (favorite=1) and its question type name. The window filters by id,
	 * not by count, so it may show fewer than ten rows or none.
	 */
	private void getSnippetObjReady(int id_start,int id_end)
	{
			// Single quotes in the topic are doubled so the name stays inside the SQL literal,
			// e.g. it's becomes it''s; the column order fixes the indexes 0 to 19 read below.
			Cursor cursor=m_conRes.query(selectUri, dummy, "select twq.question_id, twq.question, twq.first_option, twq.second_option, twq.third_option, twq.forth_option, twq.answer_first_opt_flag, twq.answer_second_opt_flag, twq.answer_third_opt_flag, twq.answer_forth_opt_flag, twq.image_flag, twq.image_address,tyqn.type_of_question_name,twqa.first_option_opted_flag, twqa.second_option_opted_flag, twqa.third_option_opted_flag, twqa.forth_option_opted_flag, twqa.favorite,twqa.correctly_opted_flag, twq.level_of_question from topic_wise_chemistry_questions as twq, user_specific_tw_questions_analysis_chemistry as twqa, type_of_questions as tyqn where twq.topic = '"+m_topicName.replace("'", "''")+"' and twq.question_id >= '"+id_start+"' and twq.question_id <= '"+id_end+"' and twqa.topic=twq.topic and twqa.favorite=1 and tyqn.type_of_question_id=twq.type_of_question_id and twqa.question_id=twq.question_id;",dummy,"");
			// moveToFirst puts the cursor on row 0 for the loop; a null or empty cursor gives a
			// count of zero and an empty list.
			if(cursor != null && cursor.moveToFirst())
				m_number_of_questions_at_time=cursor.getCount();
			else
				m_number_of_questions_at_time=0;
			m_topicQuestionsSnippet=new ArrayList<TopicQuestionSnippet>(m_number_of_questions_at_time);
			if(m_number_of_questions_at_time != 0)
			{
				for(int i=0;i<m_number_of_questions_at_time;i++)
				{
					int num_of_answers=0;
				   	m_question_id=cursor.getInt(0);
				   	m_question_text=cursor.getString(1);
				   	m_first_option=cursor.getString(2);
				   	m_second_option=cursor.getString(3);
				   	m_third_option=cursor.getString(4);
				   	m_forth_option=cursor.getString(5);
					m_answers=new ArrayList<String>();
					// Columns 6 to 9 flag the correct options; each flag equal to 1 adds that
					// option's text, so flags 1,0,1,0 give two answers, the first and third
					// options.
					if(cursor.getInt(6)==1){
						num_of_answers++;
						m_answers.add(m_first_option);
					}
					if(cursor.getInt(7)==1){
						num_of_answers++;
						m_answers.add(m_second_option);
					}
					if(cursor.getInt(8)==1){
						num_of_answers++;
						m_answers.add(m_third_option);
					}
					if(cursor.getInt(9)==1){
						num_of_answers++;
						m_answers.add(m_forth_option);
					}
					m_image_flag=cursor.getInt(10);
					m_image_address=cursor.getString(11);
					m_type_of_question=cursor.getString(12);
					m_number_of_answers=num_of_answers;
					m_answer_opted=new ArrayList<String>();
					// Columns 13 to 16 flag the options the user chose, mapped to option text the
					// same way.
					if(cursor.getInt(13)==1){
						m_answer_opted.add(m_first_option);
					}
					if(cursor.getInt(14)==1){
						m_answer_opted.add(m_second_option);
					}
					if(cursor.getInt(15)==1){
						m_answer_opted.add(m_third_option);
					}
					if(cursor.getInt(16)==1){
						m_answer_opted.add(m_forth_option);
					}
					m_favorite=cursor.getInt(17);
					m_correctly_opted_flag=cursor.getInt(18);
					m_topic_name=m_topicName;
					m_level_of_question=cursor.getInt(19);
					// The query does not select solutions or hints, so the snippet gets empty
					// strings.
					m_solutions="";
					m_hint="";
				   	TopicQuestionSnippet m_topQuesSnip = new TopicQuestionSnippet(m_question_id, m_question_text, m_first_option, m_second_option, m_third_option, m_forth_option, m_answers, m_number_of_answers, m_answer_opted, m_favorite, m_correctly_opted_flag, m_image_flag, m_topic_name, m_level_of_question, m_solutions, m_hint, m_image_address, m_type_of_question);				   	
					m_topicQuestionsSnippet.add(m_topQuesSnip);
					cursor.moveToNext();
				}
			}
			if(cursor != null)
				cursor.close();
			// A new adapter is set even for an empty window, which clears the rows of the previous
			// window.
			m_topicQuestionAdapter=new TopicQuestionAdapter(this, m_topicQuestionsSnippet);
			m_questionsListView.setAdapter(m_topicQuestionAdapter);
		
	}
	
	public void onPreviousClicked(View view)
	{
		// Steps back ten ids, e.g. from 11..20 to 1..10, where the previous button is hidden
		// again.
		starting_question_id=starting_question_id-10;
		ending_question_id=ending_question_id-10;
		if(starting_question_id==1)
		{
			m_previousQuestions.setVisibility(View.INVISIBLE);
			getSnippetObjReady(starting_question_id,ending_question_id);
		}
		else
		{
			getSnippetObjReady(starting_question_id,ending_question_id);
		}
		
	}
	
	public void onNextClicked(View view)
	{
		// Any window reached this way starts at 11 or more, so the previous button is always
		// shown.
		starting_question_id=starting_question_id+10;
		ending_question_id=ending_question_id+10;	
		m_previousQuestions.setVisibility(View.VISIBLE);	
		getSnippetObjReady(starting_question_id,ending_question_id);
	}
	
	private void setNextInvisible(){
		m_nextQuestions.setVisibility(View.INVISIBLE);
	}
	
	private void setNextVisible(){
		m_nextQuestions.setVisibility(View.VISIBLE);
	}
}
