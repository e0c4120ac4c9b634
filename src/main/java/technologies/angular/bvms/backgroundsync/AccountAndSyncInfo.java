/*
 * Groups constants for an Android account and its content authority, plus a sync period built from
 * minute and second factors.
 */
package technologies.angular.bvms.backgroundsync;

import android.accounts.Account;

public class AccountAndSyncInfo{
	
	Account mAccount;
	
	public static final String ACCOUNT_TYPE = "AngularTechnologiesChemistry.com";
	public static final String AUTHORITY = "technologies.angular.bvms.chemistry.provider";
	public static String ACCOUNT = "dummyaccount";

	public static final long MILLISECONDS_PER_SECOND = 1000L;
	public static final long SECONDS_PER_MINUTE = 60L;
	public static final long SYNC_INTERVAL_IN_MINUTES = 60L;
	/**
	 * Comes out in seconds: 60 minutes times 60 seconds gives 3600.
	 */
	public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES * SECONDS_PER_MINUTE;

}
