/*
 * Holds one tip as public fields (id, text, image flag and image string); the four-argument
 * constructor copies them in order and the empty one leaves them at defaults.
 */
package technologies.angular.bvms.chemistry;

public class TipsNTricksSnippet 
{
	public int m_tipsntricks_id;
	public String m_tipsntricks_text;
	public int m_tipsntricks_image_flag;
	public String m_tipsntricks_image_rsrc;
	
	public TipsNTricksSnippet(int tipsntricksId, String tipsntricksText, int tipsntricksImgFlg, String tipsntricksImgRsrc)
	{
	    m_tipsntricks_id = tipsntricksId;
	    m_tipsntricks_text = tipsntricksText;
	    m_tipsntricks_image_flag = tipsntricksImgFlg;
	    m_tipsntricks_image_rsrc = tipsntricksImgRsrc;
	}
	
	public TipsNTricksSnippet()
	{
		
	}
}
