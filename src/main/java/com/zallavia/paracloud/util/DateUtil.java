package com.zallavia.paracloud.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting helpers.
 */
public final class DateUtil {

	/** Day-month-year pattern of report dates, with the time of day. */
	public static final String DD_MMM_YYYY_HH_MM_SS = "dd-MMM-yyyy HH:mm:ss";

	private DateUtil() {
	}

	/**
	 * Formats epoch milliseconds as {@code dd-MMM-yyyy HH:mm:ss} in the default time zone, e.g.
	 * "05-Mar-2024 14:07:09". A null, zero or negative value (no time recorded, e.g. a batch that
	 * has not ended) gives "".
	 */
	public static String getDateInddMMMyyyy(Long epochMillis) {
		if (epochMillis == null || epochMillis.longValue() <= 0) {
			return "";
		}
		return new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS).format(new Date(epochMillis.longValue()));
	}
}
