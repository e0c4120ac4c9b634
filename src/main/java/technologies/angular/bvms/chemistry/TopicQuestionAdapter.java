/*
 * Feeds a ListView with multiple-choice questions, one row per entry of the list it is given. Each
 * row shows the question number, level and favourite value as text, and renders the question and
 * its four options in a WebView. The texts go through Markdown4jProcessor and are pasted into the
 * template.html asset. The page is loaded under a base URL, and the WebViewClient answers that
 * URL's script and style requests from the assets. Once the page finishes loading, MathJax is
 * asked to typeset it.
 */
package technologies.angular.bvms.chemistry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.markdown4j.Markdown4jProcessor;

public class TopicQuestionAdapter extends BaseAdapter
{
	//Field for list of Questions.
	private ArrayList<TopicQuestionSnippet> m_questions;
	//Field for the activity.
	private Activity m_activity;

	/**
	 * Constructor for the TopicQuestionAdapter Class.*/
    public TopicQuestionAdapter(Activity activity, ArrayList<TopicQuestionSnippet> topicQuesSnip)
    {
    	//Make local copies of the passed arguments.
    	m_activity = activity;
        // The list is kept by reference, not copied, and getCount, getItem and getItemId all read
        // from it.
        m_questions = topicQuesSnip;
    }

    /**
	 * View.getCount()
	 *
	 * Gets the number of Different Questions.
	 * */
    @Override
    public int getCount()
    {
        // A null list reports zero rows, so the ListView asks for no row views.
        return (m_questions != null) ? m_questions.size(): 0;
    }

	/**
	 * View.getItem()
	 *
	 * Gets the question at the given position.
	 *
	 * @param position
	 * */
    @Override
    public Object getItem(int position)
    {
        return (m_questions != null) ? m_questions.get(position) : null;
    }

    /**
	 * View.getItemId()
	 *
	 * Gets the id of the question at the given position.
	 *
	 * @param position
	 * */
    @Override
    public long getItemId(int position)
    {
        // The row id is the question's own id, widened from int to long.
        return (m_questions != null) ? m_questions.get(position).question_id : 0;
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
	@SuppressLint("NewApi")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	//v=View on the list.
        View	v = convertView;

        //Check if there is anything in the list.
        if (m_questions != null)
        {
        	//Get the details associated with the question.
        	final int question_id = ((TopicQuestionSnippet) getItem(position)).question_id;
        	// Every field is read through getItem with a cast, so each line fetches the same list
        	// entry again.
        	final String question_text = ((TopicQuestionSnippet) getItem(position)).question_text;
        	final String first_option = ((TopicQuestionSnippet) getItem(position)).first_option;
        	final String second_option = ((TopicQuestionSnippet) getItem(position)).second_option;
        	final String third_option = ((TopicQuestionSnippet) getItem(position)).third_option;
        	final String forth_option = ((TopicQuestionSnippet) getItem(position)).forth_option;
        	final int favorite = ((TopicQuestionSnippet) getItem(position)).favorite;
        	final int correctly_opted_flag = ((TopicQuestionSnippet) getItem(position)).correctly_opted_flag;
        	final int level_of_question = ((TopicQuestionSnippet) getItem(position)).level_of_question;

            // A new row is inflated only when the ListView passes no recycled view; a recycled one
            // keeps its child views, which are found again below by id.
            if (convertView == null)
            {
                LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = infalInflater.inflate(R.layout.topic_question_list_items, null);
            }
            else
            {
            	//Reuse the recycled view.
                v = convertView;
            }

            TextView question_id_display = (TextView) v.findViewById(R.id.question_id_display);
            
            TextView level_display = (TextView) v.findViewById(R.id.level_display);
            
            TextView favorite_display = (TextView) v.findViewById(R.id.favorite_image);
            
            final WebView questions_display =  (WebView) v.findViewById(R.id.question_pattern);
            
            //JavaScript is needed for the MathJax typesetting.
            questions_display.getSettings().setJavaScriptEnabled(true);

            // A question id of 0 ends the row here, before any text is set, so a recycled row
            // keeps whatever number, level and favourite it showed before.
            if(question_id == 0)
            {
                return v;
            }
            
           try
           {
				// Each text is turned from Markdown into HTML separately; process may throw
				// IOException, which the catch below logs, leaving this row's texts unset.
				String question_text_display = new Markdown4jProcessor().process(question_text);
				String first_option_display = new Markdown4jProcessor().process(first_option);
				String second_option_display = new Markdown4jProcessor().process(second_option);
				String third_option_display = new Markdown4jProcessor().process(third_option);
				String forth_option_display = new Markdown4jProcessor().process(forth_option);
				
				InputStream is;
            	is = m_activity.getAssets().open("template.html");
            	// The buffer is sized by available() and filled by one read; the stream is then
            	// closed, and the bytes become a string in the platform's default charset.
            	int size = is.available();
            	byte[] buffer = new byte[size];
            	is.read(buffer);
            	is.close();
				String testResultHTML = new String(buffer);
				
				String baseURL = "http://preview.mathdown/";

				// replace swaps every occurrence, so a placeholder appearing twice in the template
				// gets the same HTML at both places.
				testResultHTML = testResultHTML.replace("{{ QUESTION }}", question_text_display);
				testResultHTML = testResultHTML.replace("{{ OPTIONONE }}", first_option_display);
				testResultHTML = testResultHTML.replace("{{ OPTIONTWO }}", second_option_display);
				testResultHTML = testResultHTML.replace("{{ OPTIONTHREE }}", third_option_display);
				testResultHTML = testResultHTML.replace("{{ OPTIONFOUR }}", forth_option_display);
            	
				String mime = "text/html";
				String encoding = "UTF-8";
				// Relative links in the page resolve against the base URL, so they reach the
				// request interception set up below.
				questions_display.loadDataWithBaseURL(baseURL, testResultHTML, mime, encoding, null);
				
				questions_display.setWebViewClient(new WebViewClient()
				{
					//Serves scripts and styles under the base URL from the assets.
					@Override
					public WebResourceResponse shouldInterceptRequest(WebView view, String url) 
					{
						if(url.startsWith("http://preview.mathdown"))
						{
							try 
				            {
				                return new WebResourceResponse(url.endsWith("js")?"text/javascript":"text/css", "utf-8", m_activity.getAssets().open(url.substring("http://preview.mathdown/".length())));
				            } 
				            catch (IOException e) 
				            {
				            }
				        }
				        // A missing asset or any URL outside the base returns null, which leaves
				        // the WebView to load the request itself.
				        return null;
					}
					
					@Override
					public void onPageFinished(WebView view, String url)
					{
						super.onPageFinished(view, url);
						// Typesetting is queued only after the page has loaded, so MathJax runs
						// over the replaced question and option HTML.
						questions_display.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
					}
				});

				// These three texts are set only after the page setup succeeds, so an IOException
				// above leaves them as they were.
				question_id_display.setText(Integer.toString(question_id));
				level_display.setText(Integer.toString(level_of_question));
				favorite_display.setText(Integer.toString(favorite));
				
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
           
        }

        return v;
    }
}
