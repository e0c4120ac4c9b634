/*
 * Plain holder for one formula row (id, text, image flag and image resource string), whose public
 * fields the adapter reads directly.
 */
package technologies.angular.bvms.chemistry;

public class FormulasSnippet {
	public int m_formula_id;
	public String m_formula_text;
	public int m_formula_image_flag;
	public String m_formula_image_rsrc;
	
	
	public FormulasSnippet(int forumlaId, String formulaText, int formulaImgFlg, String formulaImgRsrc){
		m_formula_id=forumlaId;
		m_formula_text=formulaText;
		m_formula_image_flag=formulaImgFlg;
		m_formula_image_rsrc = formulaImgRsrc;
		
	}
	
	public FormulasSnippet(){
		
	}
}
