/*
 * Static helpers that turn millisecond timestamps into period boundaries (hour, day, week, month
 * and year), compare and format them, and parse date strings back into times. Hour and day
 * boundaries use plain arithmetic on the default zone's raw offset. Month and year boundaries go
 * through one shared Calendar, and each method that uses it resets it from the given time before
 * editing fields. Next-month and next-year starts add a day count from getDaysInMonth or
 * getDaysInYear to the matching start. The smart formatters compare year and day starts against
 * the current time.
 */
package com.talsaro.sport.common.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间日期工具类
 */
public class DateUtil {

	/**
	 * Shared by getMonthStart, getYearStart, getYear, getMonth and getDayOfWeek. Each of them
	 * calls setTimeInMillis first, so field edits left by an earlier call don't carry into the
	 * next result.
	 */
	private static Calendar calendar = Calendar.getInstance();
	
	public static long getHourStart(long time)
    {
        long zoneOffset = TimeZone.getDefault().getRawOffset();
        // Adding the raw offset makes the integer division truncate at local hour marks, and
        // subtracting it again returns UTC millis. With an offset of +8 h, a time of 10:25 local
        // snaps to 10:00 local.
        return ((time + zoneOffset) / (3600 * 1000)) * (3600 * 1000) - zoneOffset;
    }
	
	public static long getDayStart(long time)
    {
        long zoneOffset = TimeZone.getDefault().getRawOffset();
        // Uses the same shift, truncate and unshift as getHourStart, but by whole days, so the
        // result is local midnight in the zone's standard time.
        return ((time + zoneOffset) / (24 * 3600 * 1000)) * (24 * 3600 * 1000) - zoneOffset;
    }
	
    public static long getMonthStart(long time)
    {
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    public static long getYearStart(long time)
    {
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    public static long getNextYearStart(long time)
    {
        // Adds 365 or 366 whole days to January 1 of the year containing time. For example, any
        // time in 2024 gives the 2024 start plus 366 days.
        return getYearStart(time) + getDaysInYear(getYear(time)) * 86400000L;
    }

    public static long getNextMonthStart(long time)
    {
        // getMonth returns a zero-based month, which is the form getDaysInMonth expects. For a
        // time in February 2024 that is month 1, so 29 days are added to February 1.
        return getMonthStart(time) + getDaysInMonth(getYear(time), getMonth(time)) * 86400000L;
    }
    
    /**
     * 判断给定的两个时间, 是否同属一个年月
     */
    public static boolean isSameYearMonth(long time1, long time2)
    {
        boolean isSameYear = getYearStart(time1) == getYearStart(time2);
        boolean isSameMonth = getMonthStart(time1) == getMonthStart(time2);
        return isSameYear && isSameMonth;
    }
	
	/**
     * 判断给定的两个时间, 是否是同一天
     */
    public static boolean isSameDay(long time1, long time2)
    {
        return getDayStart(time1) == getDayStart(time2);
    }
    
    public static boolean isLeapYear(int year)
    {
        // A year is leap when divisible by 4 but not by 100, unless it is also divisible by 400.
        // So 2000 is leap and 1900 is not.
        return ((year % 4) == 0) && (((year % 100) != 0) || ((year % 400) == 0));
    }
    
    public static int getDaysInYear(int year)
    {
        return isLeapYear(year) ? 366 : 365;
    }
    
    public static int getDaysInMonth(int year, int month)
    {
        int days;

        // month is zero-based like Calendar.MONTH, and adding 1 maps it to 1..12. Any value
        // outside 0..11 falls to the default case and yields 0 days.
        switch(month + 1)
        {
        case  1:
        case  3:
        case  5:
        case  7:
        case  8:
        case 10:
        case 12:
            days = 31; break;

        case  2:
            days = isLeapYear(year) ? 29 : 28; break;

        case  4:
        case  6:
        case  9:
        case 11:
            days = 30; break;

        default:
            days = 0;
        }
        return days;
    }

    
    public static int getMaxDayOfMonth(long millis){
        Date date = new Date(millis);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Uses its own Calendar, so the shared one is untouched. getActualMaximum gives 28 to 31
        // depending on the month and year.
        int max = cal.getActualMaximum(Calendar.DATE);
        return max;
    }

    public static int getYear(long time)
    {
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }
    
    public static int getMonth(long time)
    {
        calendar.setTimeInMillis(time);
        // The result is zero-based: January is 0 and December is 11.
        return calendar.get(Calendar.MONTH);
    }
    
    public static int getDayOfWeek(long time)
    {
        calendar.setTimeInMillis(time);
        // Uses Calendar numbering, with SUNDAY as 1 and SATURDAY as 7.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    
    public static long getWeekStart(long time)
    {
        int dayofweek = getDayOfWeek(time);
        // Weeks start on Monday. A Sunday steps back six days, and any other day steps back
        // dayofweek-2 days, so Wednesday (4) steps back two. The result is then snapped to local
        // midnight.
        if (dayofweek == Calendar.SUNDAY)
            return getDayStart(time - 86400000L * 6);
        else
            return getDayStart(time - 86400000L * (dayofweek-2));
    }
    
    public static String formatCompactDate(long ms, String sep) {
    	
    	StringBuilder sb = new StringBuilder();
    	Calendar c = Calendar.getInstance();
    	
    	c.setTimeInMillis(ms);
    	
    	int y = c.get(Calendar.YEAR);
    	// Month and day are zero-padded to two digits. For example, 20 July 2012 with sep "-"
    	// gives 2012-07-20.
    	int m = c.get(Calendar.MONTH)+1;
    	String mStr = (m<10) ? "0"+m : String.valueOf(m);
    	int d = c.get(Calendar.DATE);
    	String dStr = (d<10) ? "0"+d : d+"";
    	
    	return sb.append(y).append(sep).append(mStr).append(sep).append(dStr).toString();
    }
    
    public static String formatDuration(long millis)
    {
        // Zero, negative values and spans of a full day or more all return "00:00".
        if (millis <= 0 || millis >= 24*60*60*1000) {
            return "00:00";
        }
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        // Hours appear only when nonzero. 3725000 ms is 3725 s, which gives 1:02:05, while 65000
        // ms gives 01:05.
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
    
    /**
	 * 2012/07/20  --> 毫秒值
	 */
	public static long parseDateToMillis(String date){
		// Empty or null input is replaced by a fixed default date instead of failing.
		if(TextUtils.isEmpty(date)) {

			date = "1996-06-05";
		}
		date = date.replace("/", "-");
		// Slashes become dashes so both separators split the same way. Input with fewer than three
		// parts, or with non-numeric parts, makes the array index or valueOf throw.
		String [] dates = date.split("-");
	    int year = Integer.valueOf(dates[0]); 
	    int month = Integer.valueOf(dates[1]); 
	    int day = Integer.valueOf(dates[2]); 
		Calendar cal = Calendar.getInstance(); 
		// Clearing zeroes the time-of-day fields, so the result is local midnight of that date.
		// The month is converted to Calendar's zero-based form.
		cal.clear(); 
	    cal.set(Calendar.YEAR, year); 
	    cal.set(Calendar.MONTH, month -1);
	    cal.set(Calendar.DAY_OF_MONTH, day); 
	    return cal.getTimeInMillis();
	}

	public static String formatDate(Date  date,String pattern)
	{
		if(TextUtils.isEmpty(pattern)){
			pattern = "yyyy-MM-dd";
		}
		// A new formatter is built for each call. The English locale fixes month and day names for
		// patterns that print them.
		DateFormat fmt =new SimpleDateFormat(pattern, Locale.ENGLISH);
		return  fmt.format(date);
	}

	public static Date parseDate(String strDate,String pattern){
		if(pattern==null || pattern.isEmpty()){
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat simpleDateFmt = new SimpleDateFormat(pattern,
				Locale.CHINESE);
		// Stays null when parsing fails, because any exception is swallowed, so callers must check
		// the result for null.
		Date date = null;
		try {
			date = simpleDateFmt.parse(strDate);

		} catch (Exception e) {
		}
		return date;
	}
	
	/*
	 * 返回给定日期距今的年数: 同一年内为1, 未来的日期为0
	 */
	public static int yearsSince(String date) {
		
		if(TextUtils.isEmpty(date)) return 0;
			
		date = date.trim();
		
		String[] strs = date.split("/");
		// Slash separation is tried first. If that yields fewer than two parts, the string is
		// split on dashes instead.
		if (strs.length < 2) strs = date.split("-");
		
		int year = Integer.parseInt(strs[0]);
		int month = Integer.parseInt(strs[1]);
		int day = Integer.parseInt(strs[2]);
		
		int years = 0;
		
		// The date is compared against today's local date, with the month made one-based to match
		// the parsed month.
		Calendar c = Calendar.getInstance();
		int toY = c.get(Calendar.YEAR);
		int toM = c.get(Calendar.MONTH)+1;
		int toD = c.get(Calendar.DATE);
		
		int yearBetween = toY-year;
		int monthBetween = toM-month;
		int daysBetween = toD-day;
		
		//未来的时间
		if (yearBetween < 0) return 0;
		
		//同一年
		if (yearBetween == 0) {
			//未来的时间
			if (monthBetween < 0) {
				return 0;
			}
			//同一个月
			if(monthBetween == 0) {
				//未来的时间
				if (daysBetween < 0) return 0;
				if (daysBetween >= 0) return 1;
			}else if(monthBetween > 0){
				return 1;//不同月
			}
		//不同年
		}else if(yearBetween > 0){
			
			// Across years, reaching or passing the birth month adds one to the year difference,
			// unless the day hasn't come yet. Starting from 2020-03-15, today 2024-03-20 gives 5,
			// 2024-03-10 gives 4, and 2024-02-01 gives 4.
			if (monthBetween >= 0) {
				//不同年, 同一个月, 判断天
				if (monthBetween == 0 && daysBetween < 0) {
					return yearBetween;
				}
				years = yearBetween+1;
			}else {
				//不同年, 不同月
				years = yearBetween; //不够真二但是超过一年的按一年计算
			}
		}
		
		return years;
	}
	
	/**
	 * 格式化成 yyyy/MM/dd  HH:mm 形式
	 * @param millis 秒级时间戳
	 */
	public static String formatDateTimeSlash(long millis) {
		long now = System.currentTimeMillis();
		String template = "yyyy/MM/dd  HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(template);
		// The argument is in seconds, so it is scaled to milliseconds. The pattern puts two spaces
		// between date and time, and the formatter uses the default locale and zone.
		return sdf.format(millis * 1000);
	}

	/**
	 * 只格式化成 yyyy/MM/dd 形式
	 * @param millis 秒级时间戳
	 */
	public static String formatDateSlash(long millis) {
		String template = "yyyy/MM/dd";
		SimpleDateFormat sdf = new SimpleDateFormat(template);
		// Uses the same seconds-to-millis scaling as formatDateTimeSlash.
		return sdf.format(millis*1000);
	}

	public static String formatSmartDateTime(long time) {
		long now = System.currentTimeMillis();
		long currentTime = time * 1000l;
		String template = "yyyy-MM-dd HH:mm";
		// Both values are in milliseconds here. A time in the current year drops the year, and one
		// on today's date keeps only hours and minutes: today gives 14:30, earlier this year gives
		// 05-12 14:30, and another year gives the full date and time.
		if(getYearStart(currentTime) - getYearStart(now) == 0l) {
			if (getDayStart(currentTime) - getDayStart(now) == 0l) {
				template = "HH:mm";
			} else {
				template = "MM-dd HH:mm";
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat(template);
		return sdf.format(currentTime);
	}

	public static String formatSmartDate(long time) {
		long now = System.currentTimeMillis();
		long currentTime = time * 1000l;
		String template = "yyyy-MM-dd";
		// Makes the same choice as formatSmartDateTime without the time of day, except that a time
		// from today still shows HH:mm.
		if(getYearStart(currentTime) - getYearStart(now) == 0l) {
			if (getDayStart(currentTime) - getDayStart(now) == 0l) {
				template = "HH:mm";
			} else {
				template = "MM-dd";
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat(template);
		return sdf.format(currentTime);
	}

	public static String[]getRecentWeekDates(int WeekPos){
		long now =System.currentTimeMillis();
		long todayUnicode =DateUtil.getDayStart(now);
		String [] dateArray = new String[7];
		SimpleDateFormat dataFormat = new SimpleDateFormat("MM.dd");
		// WeekPos is today's one-based slot among the seven entries. increDays counts down to
		// today, then restarts at 1 and counts up. With WeekPos 3 the array holds today-2,
		// today-1, today, then today+1 through today+4, each formatted as MM.dd.
		int increDays = WeekPos -1;
		for(int i=0;i<7;i++) {
			if(i+1<WeekPos) {
				dateArray[i] = dataFormat.format(todayUnicode-increDays*86400000L);
				increDays--;
			}else if(i+1 ==WeekPos){
				dateArray[i] = dataFormat.format(todayUnicode);
				increDays = 1;
			}else{
				dateArray[i] = dataFormat.format(todayUnicode+increDays*86400000L);
				increDays++;
			}
		}
		return dateArray;
	}

}
