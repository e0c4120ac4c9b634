/*
 * Carries one review row: the question number, its text, the correct option letters and a color
 * code that AnalysisFullPaperReviewAdapter turns into a background.
 */
package technologies.angular.bvms.chemistry;

public class AnalysisFullPaperReviewSnippet {

	public int question_id;
	public String question_text;
	public String correct_option;
	public int color_opted;
	
	public AnalysisFullPaperReviewSnippet(int _question_id, String _question_text, String _correct_option, int _color_opted)
	{
		question_id = _question_id;
		question_text = _question_text;
		correct_option = _correct_option;
		color_opted = _color_opted;
	}
}
