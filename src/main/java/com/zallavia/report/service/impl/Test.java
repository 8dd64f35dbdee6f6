/*
 * Standalone main that exercises date formatting. It formats a fixed epoch-millisecond value,
 * parses it back, counts the whole days from it to now with Joda-Time, and prints date and time
 * strings built with custom patterns.
 */
package com.zallavia.report.service.impl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class Test {
	public static void main(String args[]) {
		
		  try { System.out.println(System.getProperty("java.library.path"));
		  
		  SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		  System.out.println(getDate(Long.parseLong("1667586600000")));
		  // Formatting to seconds and parsing back drops the milliseconds before the day count.
		  Date d1 = format.parse(getDate(Long.parseLong("1667586600000")));
		  DateTime dt1 = new DateTime(d1);
		  DateTime dt2 = new DateTime(); 
		  // Days.daysBetween counts only complete days between the two instants.
		  String  daysDiff =Integer.toString(Days.daysBetween(dt1, dt2).getDays()); 
		  d1 = format.parse(getDate(Long.parseLong("1667586600000"))); 
		  dt1 = new DateTime(d1); 
		  System.out.println(daysDiff);
		  
		  System.out.println("checkkkkkkkkk");
		  String deviceExpirationDate="checkkkkkkkkk" +""+
		  getDateInFormat(1670311566000L, "dd-MMM-yyyy");
		  System.out.println(deviceExpirationDate);
		  
		  deviceExpirationDate="checkkkkkkkkk" +""+
		  getDateInFormat(1670311566000L, "HH:mm:ss");
		  System.out.println(deviceExpirationDate);
		  
		 
		  
		  }
		  catch(NumberFormatException | ParseException e) { e.printStackTrace(); }
		 

	}
	/**
	 * Formats millis as dd-MMM-yyyy HH:mm:ss in the default zone; the empty string survives only
	 * if formatting throws.
	 */
	private static String getDate(long dateVal) {
		String date = "";
		try {

			DateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

			Date dateD = new java.util.Date(dateVal);
			date = df2.format(dateD);

		} catch (NumberFormatException e) {

		}
		return date;
	}
	/**
	 * Returns "" for null or zero millis, and also when the pattern or formatting fails, after
	 * printing the error.
	 */
	private static String getDateInFormat(Long deviceCreatedDate, String format) {
		String dateStringFormat = "";
		if (deviceCreatedDate == null || deviceCreatedDate == 0l)
			return dateStringFormat;

		try {
			java.text.DateFormat df2 = new SimpleDateFormat(format);

			java.util.Date dateD = new java.util.Date(deviceCreatedDate);
			dateStringFormat = df2.format(dateD);

		} catch (Exception e) {
			System.out.println("INVALID_DATE_VALUE" + deviceCreatedDate);

			System.out.println("INVALID_DATE_VALUE " + e.getMessage());
		}

		return dateStringFormat;

	}

}
