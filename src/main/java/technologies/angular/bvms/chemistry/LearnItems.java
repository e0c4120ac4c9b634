package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;

public class LearnItems extends Activity {
	//--List View Objects Decalration
	private ListView m_learnItemListView;
	//--Activities Variable Declarations
	private String m_topicName;
	//--Source and Adapter Object Declaration
	private LearnItemsAdapter m_learnAdap;
	//--Objects of Snippet
	private ArrayList<LearnItemsSnippet> m_learnSnip;
	/**
	 * Must equal the size of both the name and icon lists; getSnippObjReady indexes both up to
	 * this count.
	 */
	private int m_numOfItems;
	private ArrayList<String> m_learnItemNameList;
	private ArrayList<Integer> m_learnItemIconList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_list);
		
		//Get the TopicName from the previous screen
		m_topicName = getIntent().getStringExtra("technologies.angular.bvms.chemistry.topic_list_adapter_message");
		
		//Initialise the list view
		m_learnItemListView = (ListView) findViewById(R.id.learn_list_view);
	
		Log.i("Step 1", "Completed List View Id Got");
		
		//Initialise the item list
		m_numOfItems = 4;
		m_learnItemNameList = new ArrayList<String>(m_numOfItems);
		m_learnItemNameList.add("Formulas");
		m_learnItemNameList.add("Summary");
		m_learnItemNameList.add("Tips and Tricks");
		m_learnItemNameList.add("Videos");
		
		Log.i("Step 2", "Item List Prepared");
		
		//Initialise the icon list resource Id
		m_learnItemIconList = new ArrayList<Integer>(m_numOfItems);		
		m_learnItemIconList.add(R.drawable.formulas);
		m_learnItemIconList.add(R.drawable.summary);
		m_learnItemIconList.add(R.drawable.tips_and_tricks);
		// Icons are added in the same order as the names, since the two lists are paired by index.
		m_learnItemIconList.add(R.drawable.videos);
		
		getSnippObjReady();
		
		Log.i("Step 5", "Snippet Ready");
		
		// The topic name may be null if the previous screen did not send it under that key.
		m_learnAdap = new LearnItemsAdapter(this, m_learnSnip, m_topicName);
		m_learnItemListView.setAdapter(m_learnAdap);
		
	}

	private void getSnippObjReady() {
		m_learnSnip = new ArrayList<LearnItemsSnippet>(m_numOfItems);
		for(int i=0 ; i < m_numOfItems; i++){
			// The snippet id is the 0-based position: "Formulas" is 0 and "Videos" is 3.
			LearnItemsSnippet m_LearnSnipObj = new LearnItemsSnippet(i, m_learnItemNameList.get(i), m_learnItemIconList.get(i));
			m_learnSnip.add(m_LearnSnipObj);
		}
	}

}
