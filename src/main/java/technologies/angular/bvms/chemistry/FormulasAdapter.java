/*
 * Renders FormulasSnippet rows in a list. Each row shows the formula id and the formula text in a
 * WebView. The text is HTML-escaped into the formulas.html asset template and typeset by a MathJax
 * call. When the image flag is 1, the row also shows a drawable resource. Rows whose id is 0 skip
 * this setup.
 */
package technologies.angular.bvms.chemistry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("static-access")
public class FormulasAdapter extends BaseAdapter {

	private Activity m_activity; 
	private ArrayList<FormulasSnippet> m_formulas_details;
	
	public FormulasAdapter(Activity activity, ArrayList<FormulasSnippet> formulaDetails){
		m_activity = activity;
		m_formulas_details = formulaDetails;
	}
	
	// count the number of items that are available in the adapter
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return m_formulas_details != null ? m_formulas_details.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return m_formulas_details != null ? m_formulas_details.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the formula id, or 0 when there is no list.
		return m_formulas_details != null ? m_formulas_details.get(position).m_formula_id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(m_formulas_details != null)
		{
			int formulaId=((FormulasSnippet)getItem(position)).m_formula_id;
			String formulaText = ((FormulasSnippet)getItem(position)).m_formula_text;
			Log.i("Formula Text", formulaText);
			int formulaImgFlg=((FormulasSnippet)getItem(position)).m_formula_image_flag;
			String formulaImgRsrc = ((FormulasSnippet)getItem(position)).m_formula_image_rsrc;

			// A recycled row view is reused; otherwise a new one is inflated without a parent.
			if (convertView == null) 
			{
				LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.formula_list_items,	null);
			}

			TextView formulaIdDisplay = (TextView) convertView.findViewById(R.id.formula_id);
			WebView formulaTextDisplay = (WebView) convertView.findViewById(R.id.formula_text);
			// JavaScript must be enabled for the MathJax typeset call below.
			formulaTextDisplay.getSettings().setJavaScriptEnabled(true);
			ImageView formulaImageDisplay = (ImageView) convertView.findViewById(R.id.formula_image);
			
			// Rows with id 0 are left untouched, so a recycled view keeps its previous content.
			if(formulaId != 0)
			{
				formulaIdDisplay.setText(Integer.toString(formulaId));
				
				if(formulaText==null){
					formulaTextDisplay.setVisibility(WebView.INVISIBLE);
				}
				else
				{
					Log.i("Formula Text", "Is not Null");
					formulaTextDisplay.setVisibility(WebView.VISIBLE);
					try {
						// Escaping keeps the formula as text inside the HTML, e.g. a < b becomes a
						// &lt; b.
						String formula_text_display = TextUtils.htmlEncode(formulaText);						
						InputStream is = m_activity.getAssets().open("formulas.html");
						// The buffer is sized from available(), and the template is read in a
						// single call.
						int size = is.available();
						byte [] buffer = new byte[size];
						is.read(buffer);
						String template = new String (buffer);
						String html = template.replace("{{ FORMULA }}", formula_text_display);
						formulaTextDisplay.loadDataWithBaseURL("http://preview.mathdown/", html, "text/html", "UTF-8", "");
						// Queues a typeset pass so MathJax renders the formula once the page is
						// loaded.
						formulaTextDisplay.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}		
				if(formulaImgFlg == 1){
					formulaImageDisplay.setVisibility(ImageView.VISIBLE);
					// The address column must hold a drawable resource id as a decimal string;
					// parseInt throws on anything else.
					formulaImageDisplay.setImageResource(Integer.parseInt(formulaImgRsrc));
				}
				else
					formulaImageDisplay.setVisibility(ImageView.INVISIBLE);
				}
		}

		return convertView;
	}

	//Forming a string from temp with quotes and backslashes escaped and newlines dropped.
	
	private String doubleEscapeTeX(String temp){
		String sepTeX = "";
		
		// For example, a'b\c followed by a newline becomes a\'b\\c: a backslash goes before each
		// quote, each backslash is doubled, and newlines are dropped.
		for(int i=0; i<temp.length();i++){
			if(temp.charAt(i)=='\''){
				sepTeX+= '\\';
			}
			if(temp.charAt(i) != '\n')
			sepTeX+=temp.charAt(i);
			if(temp.charAt(i) == '\\'){
				sepTeX+="\\";
			}
		}		
		return sepTeX;
	}
}
