/*
 * Holds one learn list entry: its id, its display name and its drawable resource id, where the
 * adapter treats 0 as no icon.
 */
package technologies.angular.bvms.chemistry;

public class LearnItemsSnippet {


    public int learn_item_id;
    public String learn_item_name;
    public int learn_icon_image;

    public LearnItemsSnippet(int learnItemId, String learnItemName, int learnIconImage) {
        learn_item_id = learnItemId;
        learn_item_name = learnItemName;
        learn_icon_image = learnIconImage;
    }
}
