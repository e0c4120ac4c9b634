/*
 * Holds one practice row: its id, icon resource id and display name, which PracticeAdapter reads
 * directly.
 */
package technologies.angular.bvms.chemistry;

public class PracticeSnippet {

	int imag_id;
	String practice_item_name;
	int practice_item_id;

	public PracticeSnippet(int pracItemId, int imagId, String practItemName) {

		practice_item_id = pracItemId;
		imag_id = imagId;
		practice_item_name = practItemName;

	}
}
