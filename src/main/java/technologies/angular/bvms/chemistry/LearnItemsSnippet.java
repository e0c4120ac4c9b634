package technologies.angular.bvms.chemistry;

public class LearnItemsSnippet {


    public int learn_item_id;
    public String learn_item_name;
    public int learn_icon_image;

    public LearnItemsSnippet(int i_cnt, String i_fullPapName, int i_fullPapMinMinu) {
        learn_item_id = i_cnt;
        learn_item_name = i_fullPapName;
        learn_icon_image = i_fullPapMinMinu;
    }
}
