package technologies.angular.bvms.chemistry;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DateUtils {

	public static DateTime getCurrentDate() {
		return new DateTime();
	}

	/**
	 * Whole days from the first date to the second, negative when the second is earlier.
	 */
	public static int getDaysBetweenDates(DateTime fromDate, DateTime toDate) {
		// This counts whole days only, so dates 23 hours apart give 0.
		return Days.daysBetween(fromDate, toDate).getDays();
	}
}
