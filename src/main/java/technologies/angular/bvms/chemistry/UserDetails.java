/*
 * Serializable holder of a user's account and profile values, built either all at once by the full
 * constructor or empty for fields to be set later.
 */
package technologies.angular.bvms.chemistry;

import java.io.Serializable;

public class UserDetails implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable after recompiling, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public boolean email_logged_in;
	public int id;
	public int user_id;
	public String access_token;
	public String user_name;
	public String first_name;
	public String last_name;
	public String user_city;
	public String user_date_of_birth;
	public String user_gender;
	public String user_password;
	public String phone_number;
	public String user_created_date;
	public String user_class;
	public String user_school;
	public String user_facebook_id;
	public String user_email_id;
	public Byte[] user_profile_pic;
	public Byte[] user_cover_pic;
	public String user_rank;
	public String user_experience_points;
	public boolean paid_plan;
	/**
	 * Assigns every field except email_logged_in, which stays false. The picture arrays are stored
	 * by reference, so changes made through the caller's arrays show here.
	 */
	public UserDetails(int m_id, int userId, String accessToken, String userName,
			String firstName, String lastName, String userCity, String userDOB, String userGender,
			String userPassword, String userNumber, String userCreatedDate, String userClass,
			String userSchool, String userFbId, String emailId, Byte[] userProfilePic,
			Byte[] userCoverPic, String userRank, String userExpPoints, boolean paidPlan) {
		
		id=m_id;
		user_id=userId;
		access_token=accessToken;
		user_name=userName;
		first_name=firstName;
		last_name=lastName;
		user_city=userCity;
		user_date_of_birth=userDOB;
		user_gender=userGender;
		user_password=userPassword;
		phone_number=userNumber;
		user_created_date=userCreatedDate;
		user_class=userClass;
		user_school=userSchool;
		user_facebook_id=userFbId;
		user_email_id=emailId;
		user_profile_pic=userProfilePic;
		user_cover_pic=userCoverPic;
		user_rank=userRank;
		user_experience_points=userExpPoints;
		paid_plan=paidPlan;
	}

	/**
	 * Leaves strings and arrays null, ints 0 and booleans false.
	 */
	public UserDetails() {
		// empty constructor
	}

}
