/*
 * Formats and parses dates for display and for exchange with the server. Display formatters return
 * an empty string for null and otherwise use the default zone and locale. Parsing reads UTC
 * timestamps and yields null on empty or malformed input. getCurrentTimeString and
 * dateTimeToServerFriendly build server-style strings with a numeric zone offset.
 */
package com.ralvizo.shared.helpers;

import com.ralvizo.shared.helpers.string_helper.StringHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeHelper
{
	public static String getCurrentTimeString()
	{		
		Date dat = new Date();
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(dat);
	 
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH)+1;
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	 
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    int min = cal.get(Calendar.MINUTE);
	    int sec = cal.get(Calendar.SECOND);
	 
	    TimeZone tz = cal.getTimeZone(); 
	    // Integer division truncates toward zero, so a +5:30 zone gives 19800000 / 1800000 = 11
	    // and a -3:30 zone gives -7.
	    int halfHourOffset = tz.getOffset(dat.getTime()) / (1000 * 60 * 30);     //offset in half hours
	    
	    String offset = "";
	    if(halfHourOffset > 0)
	    	offset += "+";
	    else if(halfHourOffset < 0)
	    	offset += "-";
	    
	    // Halving truncates too: 11 gives 5 and -7 gives 3 after abs, and the value is padded
	    // below to two digits.
	    int hours = Math.abs(halfHourOffset/2);//whole hours of the offset
	    
	    if(hours > 9)
	    	offset += hours;
	    else
	    	offset += "0" + hours;
	    
	    // half hour correction    
	   	if(halfHourOffset % 2 == 0)
	   	{	 	
	   	  	offset += "00";
	    }
	   	else
	   	{  	     		     	
	   	    // An odd count, including -7 where the remainder is -1, adds the 30 minutes, giving
	   	    // +0530 and -0330; a zero offset has no sign and yields 0000.
	   	    offset += "30"; 	 
	   	}
	    
		// Date and time fields are not zero-padded, so single-digit values stay one character, and
		// the offset follows the seconds with no space.
		String time = "";
	    time += year + "-";
	    time += month + "-";
	    time += day + " ";
	 
	    time += hour + ":";
	    time += min  + ":";
	    time += sec;
	    time += offset;
	    
	    return time;
	}

	public static boolean isToday(Date date)
	{
		Date dat = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(dat);

		int year1 = cal.get(Calendar.YEAR);
		int month1 = cal.get(Calendar.MONTH)+1;
		int day1 = cal.get(Calendar.DAY_OF_MONTH);


		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date);

		int year2 = cal2.get(Calendar.YEAR);
		int month2 = cal2.get(Calendar.MONTH)+1;
		int day2 = cal2.get(Calendar.DAY_OF_MONTH);

		// Compares the calendar day in the device's default zone, not a 24-hour window.
		return year2 == year1 && month2 == month1 && day2 == day1;
	}

	public static Date parseStringForDate(final String dateString)
	{
		Date date = null;
		
		if(!StringHelper.isNullOrEmpty(dateString))
	    {
	        try
			{
	        	// Expects ISO text with milliseconds and a literal Z, read as UTC; a parse failure
	        	// is logged and null is returned.
	        	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	        	format.setTimeZone(TimeZone.getTimeZone("UTC"));
	           	date = format.parse(dateString);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
	    }
	        
	    return date;	 	
	}

	public static long getTimeDiffInMillis(final Date expirationTime)
	{
		Calendar cal = Calendar.getInstance();
	    cal.setTime(expirationTime);
	    
	    // Positive when the date is in the future, negative once it has passed.
	    return cal.getTimeInMillis() - System.currentTimeMillis();
	}
	
	public static String getDateTimeStringForUI(final Date date)
	{
		String result = "";
		
		if(date != null)
		{
			// Uses the default zone, so the same instant prints differently on devices in other
			// zones.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			result = dateFormat.format(date);
		}
		
		return result;
	}

    public static String getDateTimeStringForUIWithLongMonth(final Date date)
    {
        String result = "";

        if(date != null)
        {
            // MMM gives the abbreviated month name in the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMM HH:mm");
            result = dateFormat.format(date);
        }

        return result;
    }
	
	public static String getDateTimeStringForUIWithSeconds(final Date date)
	{
		String result = "";
		
		if(date != null)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			result = dateFormat.format(date);
		}
		
		return result;
	}
	
	public static String getDateStringForUI(final Date date)
	{
		String result = "";
		
		if(date != null)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			result = dateFormat.format(date);
		}
		
		return result;
	}
	
	public static String getTimeStringForUI(final Date date)
	{
		String result = "";
		
		if(date != null)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			result = dateFormat.format(date);
		}
		
		return result;
	}
	
	public static String getTimeStringForUIWithoutSeconds(final Date date)
	{
		String result = "";
		
		if(date != null)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			result = dateFormat.format(date);
		}
		
		return result;
	}
	
	public static String getDateStringForCalendarUI(final Date date)
	{
		String result = "";
		
		if(date != null)
		{
			// MMMM spells the month out in the default locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
			result = dateFormat.format(date);
		}
		
		return result;
	}
	
	public static String getLongTimeStringForUI(final Date date)
	{
		String result = "";
		
		if(date != null)
		{
			// The time comes before the date here, the reverse of getDateTimeStringForUI.
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
			result = dateFormat.format(date);
		}
		
		return result;
	}
	
	public static String dateTimeToServerFriendly(final String dateTimeString)
	{
		//(dd/MM/yyyy HH:mm) --> (yyyy-MM-dd hh:mm:sszzz)
		
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
	    Date currentLocalTime = cal.getTime();
	    SimpleDateFormat zoneFormat = new SimpleDateFormat("Z");
	     
	    // The Z pattern formats in the formatter's default zone, so the offset is the device's,
	    // such as +0100, even though the calendar was built in GMT.
	    String zoneOffset = zoneFormat.format(currentLocalTime);
	    
	    if(zoneOffset.substring(2).equals("00"))
	    	zoneOffset = zoneOffset.substring(0, 2);
	    
	    // Fixed positions assume the dd/MM/yyyy HH:mm input named in the comment above; a shorter
	    // string throws StringIndexOutOfBoundsException.
	    String year = dateTimeString.substring(6, 10);
	    String month = dateTimeString.substring(3, 5);
	    String day = dateTimeString.substring(0, 2);
	    
	    String time = dateTimeString.substring(11);
	    // Seconds are always written as 00, and the offset follows them directly.
	    return year + "-" + month + "-" + day + " " + time + ":" + "00" + zoneOffset;
	}
}
