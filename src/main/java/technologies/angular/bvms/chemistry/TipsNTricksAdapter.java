package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows each tip as a row: its number, its text rendered in a WebView, and an image when the flag
 * is 1.
 */
public class TipsNTricksAdapter extends BaseAdapter 
{
	//Field for list of Tips.
	private ArrayList<TipsNTricksSnippet> m_tipsntricks_details;
	
	//Field for the activity.
	private Activity m_activity;
	
	/** 
	 * Constructor for the TipsNTricksAdapter Class.*/
    public TipsNTricksAdapter (Activity activity,  ArrayList<TipsNTricksSnippet> tipsntricksDetails)
    {	
    	//Make local copies of the passed arguments.
    	m_activity = activity;
        // The list is kept, not copied.
        m_tipsntricks_details = tipsntricksDetails;  
    }

    /**
	 * View.getCount() 
	 * 
	 * Gets the number of Different Tips.
	 * */
    @Override
    public int getCount()
    {
        return (m_tipsntricks_details != null) ? m_tipsntricks_details.size() : 0;
    }

	/**
	 * View.getItem() 
	 * 
	 * Gets the tip at the given position.
	 * 
	 * @param position 
	 * */
    @Override
    public Object getItem(int position)
    {
        return (m_tipsntricks_details != null) ? m_tipsntricks_details.get(position) : null;
    }

    /**
	 * View.getItemId() 
	 * 
	 * Gets the id of the tip at the given position.
	 * 
	 * @param position 
	 * */
    @Override
    public long getItemId(int position)
    {
        // Gives 0 when there is no list.
        return (m_tipsntricks_details != null) ? m_tipsntricks_details.get(position).m_tipsntricks_id : 0;
    }
	
    /**
	 * View.getView() 
	 * 
	 * Called to display the next position on the ListView.
	 * 
	 * @param position 
	 * @param convertView
	 * @param parent
	 * */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	//v=View on the list.
        View	v = convertView;
        
        //Check if there is anything in the list.
        if (m_tipsntricks_details != null)
        {
        	//Get id, text and image details associated with the tip. 
        	final int tipsntricksId = ((TipsNTricksSnippet) getItem(position)).m_tipsntricks_id;
        	final String tipsntricksText = ((TipsNTricksSnippet) getItem(position)).m_tipsntricks_text;
        	final int tipsntricksImgFlg = ((TipsNTricksSnippet) getItem(position)).m_tipsntricks_image_flag;
        	final String tipsntricksImgRsrc = ((TipsNTricksSnippet) getItem(position)).m_tipsntricks_image_rsrc;
            
            if (convertView == null)
            {
                LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = infalInflater.inflate(R.layout.tipsntricks_list_items, null);
            }
            else
            {
            	//Reuse the recycled view.
                v = convertView;
            }

            //Gets the views for the tip number, text and image.
            TextView tipsntricksIdDisplay = (TextView) v.findViewById(R.id.tipsntricks_id);
            WebView tipsntricksTextDisplay = (WebView) v.findViewById(R.id.tipsntricks_text);
            ImageView tipsntricksImageDisplay = (ImageView) v.findViewById(R.id.tipsntricks_image);
            
            //Nothing more to show without a valid tip id.
            if(tipsntricksId == 0)
            {
                // A row with id 0 is returned as it is. A recycled view still shows the previous
                // tip.
                return v;     
            }
                    
            //Set the text view with the tip number.
            tipsntricksIdDisplay.setText(Integer.toString(tipsntricksId));
            
            if(tipsntricksText == null)
        	{
            	// INVISIBLE keeps the space the view takes in the row.
            	tipsntricksTextDisplay.setVisibility(View.INVISIBLE);
        	}
            else
            {
            	tipsntricksTextDisplay.setVisibility(View.VISIBLE);
            	try
            	{
	            	String tipsntricks_text_display = tipsntricksText;
	            	
	            	InputStream is;
	            	is = m_activity.getAssets().open("tipNtrick.html");
	            	// available() is used as the whole asset size, and the buffer is sized from
	            	// it.
	            	int size = is.available();
	            	byte[] buffer = new byte[size];
	            	is.read(buffer);
					// The bytes are decoded with the platform default charset.
					String testResultHTML = new String(buffer);
					
					String baseURL = "http://preview.mathdown/";
					// The tip text is inserted into the HTML as it is, at every occurrence of the
					// placeholder.
					testResultHTML = testResultHTML.replace("{{ TIPNTRICK }}", tipsntricks_text_display);
					String mime = "text/html";
					String encoding = "UTF-8";
					tipsntricksTextDisplay.loadDataWithBaseURL(baseURL, testResultHTML, mime, encoding, null);
	            	// Queues a MathJax typeset call for the loaded page.
	            	tipsntricksTextDisplay.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
            	}
            	catch (IOException e)
            	{
					e.printStackTrace();
				}
            }
            
            if(tipsntricksImgFlg == 1)
        	{
            	tipsntricksImageDisplay.setVisibility(View.VISIBLE);
            	// Only flag 1 shows an image. The address is parsed as an integer resource id, so
            	// a non-numeric address throws NumberFormatException.
            	tipsntricksImageDisplay.setImageResource(Integer.parseInt(tipsntricksImgRsrc));
        	}
            else
            {
            	// Any flag other than 1 hides the image but keeps its space.
            	tipsntricksImageDisplay.setVisibility(View.INVISIBLE);
        	}
        }

        return v;
    }
}
