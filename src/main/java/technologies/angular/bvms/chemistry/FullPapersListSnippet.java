/*
 * Plain holder for one full paper row; the adapter reads imageflag to choose between showing
 * imageRscId as an icon and paperNumber as text.
 */
package technologies.angular.bvms.chemistry;

public class FullPapersListSnippet {
	public int fullPaperItemId;
	public int imageflag;
	public int imageRscId;
	public int paperNumber;
	public String paperName;
	
	public FullPapersListSnippet(int fullPapersItem_id, int imgFlg, int imgRscID, int papNum, String papNam) {
		this.fullPaperItemId = fullPapersItem_id;
		this.imageflag = imgFlg;
		this.imageRscId = imgRscID;
		this.paperNumber = papNum;
		this.paperName = papNam;
	}
	public FullPapersListSnippet(){
		
	}
}
