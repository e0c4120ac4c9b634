/*
 * Binds a list of LearnItemsSnippet rows to list rows and turns a tap on a row into the start of
 * one of four activities. getView inflates or reuses a learn_list_items row and fills its name and
 * icon from the snippet at that position. It then sets a click listener that calls
 * openClassSelected with the row position. openClassSelected maps positions 0 to 3 to Formulas,
 * Summary, TipsNTricks and Videos and passes the topic name to each, so the order of the list must
 * match that mapping.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LearnItemsAdapter extends BaseAdapter {

    private ArrayList<LearnItemsSnippet> m_learnItems;
    private Activity m_activity;
    private String m_topicName;

    /**
     * Extra key under which the topic name is sent to each opened activity; the receiving activity
     * must read the same string.
     */
    public final static String LEARN_ADAPTER_MESSAGE = "technologies.angular.bvms.chemistry.learn_adapter_message";

    public LearnItemsAdapter(Activity activity, ArrayList<LearnItemsSnippet> learnItems, String topicName){
        m_activity = activity;
        this.m_learnItems = learnItems;
        this.m_topicName = topicName;
    }

    @Override
    public int getCount() {
        int count =0;
        // A null list counts as empty, so the ListView shows no rows and never calls getView.
        if(m_learnItems != null){
            count = m_learnItems.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return (m_learnItems!=null) ? m_learnItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the snippet's own id, not the position, and 0 when there is no list.
        return (m_learnItems!=null) ? m_learnItems.get(position).learn_item_id :0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Copied into a final local so the anonymous click listener below can capture it.
        final int position_id = position;
        String learnItemName;
        int learnIconImage;

        if(m_learnItems != null){
            learnItemName = ((LearnItemsSnippet)getItem(position)).learn_item_name;
            learnIconImage = ((LearnItemsSnippet)getItem(position)).learn_icon_image;

            // Inflates only when the ListView has no recycled row to hand over; otherwise the old
            // row is filled again.
            if(convertView==null){
                LayoutInflater inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.learn_list_items, null);
            }
            TextView learnItemNameDisplay = (TextView) convertView.findViewById(R.id.learnItemName);
            ImageView learnIconImageDisplay = (ImageView) convertView.findViewById(R.id.learnItemIcon);

            if(learnItemName != null){
                learnItemNameDisplay.setText(learnItemName);
            }
            // A zero resource id is treated as no icon and leaves the image view as it was.
            if(learnIconImage != 0){
                learnIconImageDisplay.setImageResource(learnIconImage);
            }

            // A new listener is set on every bind, so a recycled row opens the activity for its
            // current position and not for the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openClassSelected(position_id);
                }
            });

        }
        return convertView;
    }
    private void openClassSelected(int i){
        // Switches on the list position, not on learn_item_id; a position outside 0 to 3 starts
        // nothing.
        switch (i){
            case 0:
                Intent intFormula = new Intent(m_activity, Formulas.class);
                intFormula.putExtra(LEARN_ADAPTER_MESSAGE, m_topicName);
                m_activity.startActivity(intFormula);
                break;
            case 1:
                Intent intSummary = new Intent(m_activity, Summary.class);
                intSummary.putExtra(LEARN_ADAPTER_MESSAGE, m_topicName);
                m_activity.startActivity(intSummary);
                break;
            case 2:
                Intent intTipsNTricks = new Intent(m_activity, TipsNTricks.class);
                intTipsNTricks.putExtra(LEARN_ADAPTER_MESSAGE, m_topicName);
                m_activity.startActivity(intTipsNTricks);
                break;
            case 3:
                Intent intVideos = new Intent(m_activity, Videos.class);
                intVideos.putExtra(LEARN_ADAPTER_MESSAGE, m_topicName);
                m_activity.startActivity(intVideos);
                break;
        }
    }
}
