/*
 * Builds the learn screen for the current topic: it inflates a list, records an analytics screen
 * view and fills the list with four fixed entries. Names and icon resources are held in two
 * parallel lists. getSnippObjReady pairs them by index into LearnItemsSnippet objects, which
 * LearnItemsAdapter shows and opens on tap. The order of the entries decides which activity a tap
 * starts, because the adapter maps positions 0 to 3 to its targets.
 */
package technologies.angular.bvms.chemistry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class LearnItemsFragment extends Fragment {

    private ListView m_learnItemListView;
    private ArrayList<String> m_learnItemNameList;
    private ArrayList<Integer> m_learnItemIconList;
    private ArrayList<LearnItemsSnippet> m_learnSnip;
    private LearnItemsAdapter m_learnAdap;
    private int m_numOfItems;
    private String m_topicName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.learn_list, container, false);

        m_learnItemListView = (ListView) rootView.findViewById(R.id.learn_list_view);

        // Analytics screen view
        Tracker t = ((SessionManager) getActivity().getApplication()).getTracker(SessionManager.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("technologies.angular.bvms.chemistry.LearnItemsFragment");
        t.send(new HitBuilders.AppViewBuilder().build());

        Log.i("Step 1", "Completed List View Id Got");

        // The topic name comes from TopicsFragment's static getter, not from this fragment's
        // arguments, and is handed to the adapter for the extras it sends.
        m_topicName = TopicsFragment.getM_topicName();

        Log.i("Topic Name", m_topicName);

        // Both lists below must hold exactly this many entries in the same order, since
        // getSnippObjReady reads each one by index up to this count.
        m_numOfItems = 4;
        m_learnItemNameList = new ArrayList<>(m_numOfItems);
        m_learnItemNameList.add("Formulas");
        m_learnItemNameList.add("Summary");
        m_learnItemNameList.add("Tips and Tricks");
        m_learnItemNameList.add("Videos");


        m_learnItemIconList = new ArrayList<>(m_numOfItems);
        // Icons are added in the same order as the names above, so index 2 pairs "Tips and Tricks"
        // with tips_and_tricks.
        m_learnItemIconList.add(R.drawable.formulas);
        m_learnItemIconList.add(R.drawable.summary);
        m_learnItemIconList.add(R.drawable.tips_and_tricks);
        m_learnItemIconList.add(R.drawable.videos);

        Log.i("Step 2", "Item List Prepared");

        getSnippObjReady();

        Log.i("Step 5", "Snippet Ready");

        m_learnAdap = new LearnItemsAdapter(
                getActivity(),
                m_learnSnip,
                m_topicName);
        // Setting the adapter here makes the list ask it for rows; each row's click handling comes
        // from the adapter, not from the ListView.
        m_learnItemListView.setAdapter(m_learnAdap);

        return rootView;
    }

    private void getSnippObjReady() {
        m_learnSnip = new ArrayList<>(m_numOfItems);
        LearnItemsSnippet m_LearnSnipObj;
        for (int i = 0; i < m_numOfItems; i++) {
            // The loop index doubles as learn_item_id, so the ids run from 0 to 3 and equal the
            // positions the adapter switches on.
            m_LearnSnipObj = new LearnItemsSnippet(i, m_learnItemNameList.get(i), m_learnItemIconList.get(i));
            m_learnSnip.add(m_LearnSnipObj);
        }
    }

}
