/*
 * Holds one friend row for SocialAdapter: a 1-based id, a name, an experience label and a Facebook
 * id; the empty constructor leaves all four at their defaults.
 */
package technologies.angular.bvms.chemistry;

public class SocialSnippet {
	 public int social_friend_id;
	 public String friend_name;
	 public String friend_experience;
	 public String friend_fb_id;
	 
	 public SocialSnippet(int socialId, String friendName, String friendExp, String friendFbId) {
		 social_friend_id = socialId;
		 friend_name = friendName;
		 friend_experience = friendExp;
		 friend_fb_id = friendFbId;
	 }
	 
	 public SocialSnippet() {
		 
	 }

}
