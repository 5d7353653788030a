/*
 * Builds a date and time string from a Date, with Hungarian month names optional and each part
 * switchable, using the default Calendar's time zone.
 */
package org.renralor.android.csepeltechno.tools;

import java.util.Calendar;
import java.util.Date;

public class DateTools {

	public static String formatDate(Date date, boolean displayDate, boolean displayTime, boolean monthString, boolean displaySec)
	{
	        // handle date first
			String honapok[] = {"január", "február","március","április", "május", "június", "július","augusztus", "szeptember","október", "november", "december"};
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(date);
	        int year = cal.get(Calendar.YEAR);
	        int month = cal.get(Calendar.MONTH);
	        int day = cal.get(Calendar.DAY_OF_MONTH);

	        String formattedDate ="", monthstr = "";
	        if (monthString) {
	          // Calendar months are zero-based, so index 0 picks the first name here, and the
	          // numeric form adds one to give 1.
	          monthstr = honapok[month];
	        } else {
	          monthstr = (month + 1) + ".";
	        }

	        if (displayDate) {
	          // The year comes first, then the month, then the day, each number followed by a
	          // period.
	          formattedDate = year + ". " + monthstr + " " + day +".";
	        }

	        // now handle time
	        if (displayTime) {
	          if (formattedDate.length() > 0) {
	            // Two spaces separate the date and the time, but only when a date was written.
	            formattedDate += "  ";
	          }

	          // get military hour
	          int hour = cal.get(Calendar.HOUR_OF_DAY);
	          String min_str = Integer.toString(cal.get(Calendar.MINUTE));        
	         
	          if (min_str.length() == 1) {
	            min_str = "0" + min_str;
	          }
	          
	          if (displaySec) {
	              String sec_str = Integer.toString(cal.get(Calendar.SECOND));        
		         
		          if (sec_str.length() == 1) {
		        	  sec_str = "0" + sec_str;
		          }
		          
		          formattedDate += hour + ":" + min_str + ":" + sec_str;
	          }
	          else {
	        	  formattedDate += hour + ":" + min_str;
	          }
	        }
	        
	        return formattedDate;
	      }
	}
