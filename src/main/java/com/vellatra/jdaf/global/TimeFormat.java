/*
 * Holds one instant as epoch milliseconds plus a locale, time zone, output pattern and list of
 * parse patterns, and offers chained setters that move that instant by field, by calendar
 * arithmetic or by parsing text. Every field read or change goes through a GregorianCalendar
 * fetched from a per-thread cache keyed by locale and reset to the stored millis and zone each
 * time, so instances in one thread with the same locale share one calendar object. Formatters and
 * parsers are cached the same way, per thread, by locale and then pattern. getThreadLocalInstance
 * hands each thread one reusable instance set to the current time.
 */
package com.vellatra.jdaf.global;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TimeFormat {
	/**
	 * setTime(String) treats this text, in any letter case, as a request for the current time
	 * instead of parsing it.
	 */
	public static String PAT_current 				= "dd";
	public static String PAT_HSEP_d_M_yyyy 			= "d-M-yyyy";
	public static String PAT_HSEP_d_M_y 			= "d-M-y";
	public static String PAT_HSEP_yyyy_MM_dd_HHmmss = "yyyy-MM-dd HHmmss";
	public static String PAT_HSEP_yyyy_MMM_dd_HHmmss= "yyyy-MMM-dd HHmmss";
	public static String PAT_HSEP_CSEP_full 		= "d-M-yyyy HH:mm:ss:SSSS Z";
	public static String PAT_spelled                = "EEEE 'd.' d. MMMM yyyy 'kl.' HH.mm.ss:SSSS z";
	public static String PAT_SSEP_d_M_yyyy 			= "d/M/yyyy";
	public static String PAT_SSEP_d_M_y 			= "d/M/y";
	public static String PAT_SSEP_yyyy_MM_dd_HHmmss = "yyyy/MM/dd_HHmmss";
	public static String PAT_SSEP_yyyy_MMM_dd_HHmmss= "yyyy/MMM/dd_HHmmss";
	public static String PAT_SSEP_CSEP_full 		= "d/M/yyyy HH:mm:ss:SSSS Z";
	public static String PAT_DSEP_d_M_yyyy 			= "d.M.yyyy";
	public static String PAT_DSEP_d_M_y 			= "d.M.y";
	public static String PAT_DSEP_yyyy_MM_dd_HHmmss = "yyyy.MM.dd_HHmmss";
	public static String PAT_DSEP_yyyy_MMM_dd_HHmmss= "yyyy.MMM.dd_HHmmss";
	public static String PAT_DSEP_CSEP_full 		= "d.M.yyyy HH:mm:ss:SSSS Z";
	public static String PAT_ddMMyy					= "ddMMyy";
	public static String PAT_ddMMyyyy 				= "ddMMyyyy";
	public static String PAT_y     					= "y";
	public static String PAT_yyyy   				= "yyyy";
	public static String PAT_yyyyMMdd 				= "yyyyMMdd";
	public static String PAT_default 				= PAT_HSEP_d_M_yyyy;
	/**
	 * Tried in this order by setTime(String); the first pattern that parses the text wins.
	 */
	public static String[] DEFAULT_PARSE_PATTERNS = new String[] {
		PAT_HSEP_d_M_yyyy, 
		PAT_SSEP_d_M_yyyy,
		PAT_DSEP_d_M_yyyy,
		PAT_ddMMyy,
		PAT_y
	};
	/**
	 * Per thread: locale to a map of pattern to SimpleDateFormat, filled by getParser.
	 */
	private static ThreadLocal localFormatMapFactory = new ThreadLocal() {
        protected Object initialValue() {
        	return new HashMap();
        }
    };
    /**
     * Per thread: locale to MillisCalendar, filled by getCalendar.
     */
    private static ThreadLocal localCalendarMapFactory = new ThreadLocal() {
        protected Object initialValue() {
        	return new HashMap();
        }
    };
    
	/**
	 * One TimeFormat per thread, created with the default locale, the default zone and the time of
	 * first use.
	 */
	private static ThreadLocal localFactory = new ThreadLocal() {
        protected Object initialValue() {
        	return new TimeFormat();
        }
    };
    
    /**
     * Only the time is reset; locale, zone and patterns set earlier in the same thread carry over
     * to the next caller in that thread.
     */
    public static TimeFormat getThreadLocalInstance() {
    	return ((TimeFormat)localFactory.get()).setTime();
    }
    
	// state information
	private Locale locale;
	private TimeZone zone;
	/**
	 * The one stored instant; calendar fields and formatted text are derived from it plus locale
	 * and zone.
	 */
	private long millis;
	private String formatPattern;
	private String[] parserPatterns;
	/**
	 * Cached references into the per-thread maps; setLocale clears all three, setFormat the
	 * formatter and setParsers the parsers.
	 */
	private MillisCalendar calendar;
	private SimpleDateFormat formatter;
	private SimpleDateFormat[] parsers; 
	
	
	public TimeFormat() {
		this( Locale.getDefault(), TimeZone.getDefault(), System.currentTimeMillis() );
	}
	
	public TimeFormat(Locale l, TimeZone tz) {
		this(l,tz, System.currentTimeMillis());
	}
	
	public TimeFormat(Locale l, TimeZone tz, long millis) {
		this.locale = l;
		this.zone = tz;
		this.millis = millis;
		this.formatPattern = PAT_default;
		this.parserPatterns = DEFAULT_PARSE_PATTERNS;
	}
	
	private Map calendarMap() {
		return (Map) localCalendarMapFactory.get();
	}
	
	private Map formattersMap() {
		return (Map) localFormatMapFactory.get();
	}
	
	/**
	 * Reuses the calendar cached for this locale in the current thread or creates and caches one;
	 * since other instances may share it, its time and zone are reset from this instance before
	 * every return.
	 */
	private MillisCalendar getCalendar() {
		if(this.calendar==null) {
			this.calendar = (MillisCalendar) calendarMap().get(this.locale);
			if( this.calendar == null ) {
				this.calendar = new MillisCalendar(this.locale);
				calendarMap().put(this.locale, this.calendar);
			}
		}
		this.calendar.setTimeInMillis( this.millis );
		this.calendar.setTimeZone(this.zone);
		return this.calendar;
	}
	
	/**
	 * The formatter is the same cached object getParser returns for the format pattern; its
	 * calendar is re-attached on each call so formatting uses this instance's zone.
	 */
	private SimpleDateFormat getFormatter() {
		if( this.formatter == null ) {
			this.formatter = getParser(this.formatPattern);
		} else {
			this.formatter.setCalendar( getCalendar() );
		}
		return this.formatter;
	}
	
	/**
	 * Looks up locale, then pattern, in the thread's two-level map, creating either level when
	 * absent; a miss on the locale level leaves fmt null so a new format is built.
	 */
	private SimpleDateFormat getParser(String pattern) {
		Map formatterMap = (Map) formattersMap().get(this.locale);
		SimpleDateFormat fmt = null;
		if( formatterMap==null) {
			formatterMap = new HashMap();
			formattersMap().put(this.locale, formatterMap);
		} else {
			fmt = (SimpleDateFormat) formatterMap.get(pattern);
		}
		if( fmt == null ) {
			fmt = new SimpleDateFormat(pattern, this.locale);
			formatterMap.put(pattern, fmt);
		}
		// Attaching the freshly reset calendar makes parsing and formatting use this instance's
		// time zone.
		fmt.setCalendar( getCalendar() );
		return fmt;
	}
	
	/**
	 * Built lazily from parserPatterns and kept until setLocale or setParsers clears it.
	 */
	private SimpleDateFormat[] getDateParsers() {
		if( this.parsers == null ) {
			this.parsers = new SimpleDateFormat[this.parserPatterns.length];
			for (int i = 0; i < this.parsers.length; i++) {
				this.parsers[i] = getParser(this.parserPatterns[i]);
			}
		}
		return this.parsers;
	}
	
	/**
	 * Dropping the cached objects forces them to be fetched again from the new locale's entries.
	 */
	public TimeFormat setLocale(Locale l) {
		this.locale = l;
		this.calendar = null;
		this.formatter = null;
		this.parsers = null;
		return this;
	}
	
	public Locale getLocale() {
		return this.locale;
	}
	
	/**
	 * Only the formatter depends on this pattern, so the parsers stay.
	 */
	public TimeFormat setFormat(String format) {
		this.formatPattern = format;
		this.formatter = null;
		return this;
	}
	
	public TimeFormat setFormatFull() {
		return setFormat(PAT_HSEP_CSEP_full);
	}
	
	public String getFormat() {
		return this.formatPattern;
	}
	
	public DateFormat getDateFormat(String pattern) {
		return getParser(pattern);
	}
	
	public TimeFormat setParsers(String[] patterns) {
		this.parserPatterns = patterns;
		this.parsers = null;
		return this;
	}
	
	public String[] getParsers() {
		return this.parserPatterns;
	}
	
	public TimeFormat setUTC() {
		setTimeZone(TimeZone.getTimeZone("UTC"));
		return this;
	}
	
	/**
	 * Negative numbers carry their own sign: 1 gives GMT+1, -1 gives GMT-1, 0 gives GMT+0.
	 */
	public TimeFormat setGMT(int hours) {
		setTimeZone(TimeZone.getTimeZone("GMT"+(hours>=0?"+"+hours:""+hours)));
		return this;
	}
	
	/**
	 * No cache needs clearing because getCalendar applies the zone on every use.
	 */
	public TimeFormat setTimeZone(TimeZone tz) {
		this.zone = tz;
		return this;
	}
	
	public TimeZone getTimeZone() {
		return this.zone;
	}
	
	public TimeFormat setTime() {
		return setTime(System.currentTimeMillis());
	}
	
	public TimeFormat setTime(Date d) {
		return setTime(d.getTime());
	}
	
	public TimeFormat setTime(long m) {
		this.millis = m;
		return this;
	}
	
	/**
	 * The zone is set first so the fields are interpreted in that zone.
	 */
	public TimeFormat setTime( 
			TimeZone tz, 
			int year, int month, int day, 
			int hour, int minute, int second, int millisecond) {
		return setTimeZone(tz).setTime(year, month, day, hour, minute, second, millisecond);
	}
	
	/**
	 * Month is zero-based as in Calendar, so 0 is January; fields are read in the current zone,
	 * and out-of-range values carry over because GregorianCalendar is lenient by default.
	 */
	public TimeFormat setTime( 
			int year, int month, int day, 
			int hour, int minute, int second, int millisecond) {
		MillisCalendar mc = getCalendar();
		mc.set(year, month, day, hour, minute, second);
		mc.set(Calendar.MILLISECOND, millisecond);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat setTime( 
			int year, int month, int day, 
			int hour, int minute, int second) {
		return setTime(year, month, day, hour, minute, second, 0);
	}
	
	public TimeFormat setTime( 
			int year, int month, int day, 
			int hour, int minute) {
		return setTime(year, month, day, hour, minute, 0, 0);
	}
	
	public TimeFormat setTime(int year, int month, int day, int hour) {
		return setTime(year, month, day, hour, 0, 0, 0);
	}
	
	public TimeFormat setTime(int year, int month, int day) {
		return setTime(year, month, day, 0, 0, 0, 0);
	}

	public TimeFormat setTime(TimeStruct ts) {
		setTime(ts.tz, ts.year, ts.month, ts.day, ts.hour, ts.minute, ts.second, ts.millisecond);
		return this;
	}
	
	/**
	 * Each parser is tried in order with the current calendar, so the text is read in this
	 * instance's zone; an empty parser list leaves the time unchanged. Example: "1/1/2005" fails
	 * d-M-yyyy and is taken by d/M/yyyy.
	 */
	public TimeFormat setTime(String text) throws java.text.ParseException {
		if(text.equalsIgnoreCase("dd")){
			return setTime();
		}
		SimpleDateFormat[] pa = getDateParsers();
		ParseException ex = null;
		for (int i = 0; i < pa.length; i++) {
			try {
				// Cleared on each try so a later success cancels an earlier failure.
				ex = null;
				pa[i].setCalendar( getCalendar() );
				setTime(pa[i].parse(text));
				break;
			} catch(ParseException e1) {
				ex  = e1;
			}
		}
		// Still set only when the final parser failed without a break, meaning every parser
		// failed; the last exception is rethrown.
		if( ex!=null ) {
			throw ex;
		}
		
		return this;
	}
	
	/**
	 * Parses with the cached format for this pattern and locale, in the current zone.
	 */
	public TimeFormat setTime(String text, String pattern) throws java.text.ParseException {
		setTime(getParser(pattern).parse(text));
		return this;
	}
	
	public TimeFormat startOfYear() {
		return startOfYear(toYear());
	}
	
	public TimeFormat startOfYear(int year) {
		return setTime(year, Calendar.JANUARY, 1);
	}

	public TimeFormat middleOfYear() {
		return middleOfYear(toYear());
	}
	
	public TimeFormat middleOfYear(int year) {
		return setTime(year, Calendar.JULY, 1);
	}

	public TimeFormat endOfYear() {
		return endOfYear(toYear());
	}
	
	/**
	 * Lands on midnight at the start of 31 December, not its last moment.
	 */
	public TimeFormat endOfYear(int year) {
		return setTime(year, Calendar.DECEMBER, 31);
	}

	public TimeFormat startOfMonth() {
		return setTime(toYear(), toMonth(), 1);
	}
	
	public TimeFormat startOfMonth(int month) {
		return setTime(toYear(), month, 1);
	}

	/**
	 * Goes to the first of the next month and steps back a day. Example: month 11 (December) sets
	 * month 12, which the lenient calendar turns into 1 January of the next year, so minus one day
	 * gives 31 December at midnight.
	 */
	public TimeFormat endOfMonth() {
		return setTime(toYear(), toMonth()+1, 1).addDay(-1);
	}
	
	public TimeFormat endOfMonth(int month) {
		return setTime(toYear(), month+1, 1).addDay(-1);
	}

	/**
	 * Keeps the current date and clears the time fields one by one; each setter stores millis
	 * before the next reloads the calendar.
	 */
	public TimeFormat startOfDay() {
		return setDay(toDay()).setHour(0).setMinute(0).setSecond(0).setMilliSecond(0);
	}
	
	public TimeFormat startOfDay(int day) {
		return setDay(day).setHour(0).setMinute(0).setSecond(0).setMilliSecond(0);
	}

	/**
	 * This and each setter, adder and roller below loads the stored instant into the calendar,
	 * changes one field and stores the recomputed millis back.
	 */
	public TimeFormat setYear(int year) {
		MillisCalendar mc = getCalendar();
		mc.set(Calendar.YEAR, year);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat setMonth(int month) {
		MillisCalendar mc = getCalendar();
		mc.set(Calendar.MONTH, month);
		this.millis = mc.getTimeInMillis();
		return this;
	}

	public TimeFormat setDay(int day) {
		MillisCalendar mc = getCalendar();
		mc.set(Calendar.DAY_OF_MONTH, day);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat setHour(int hour) {
		MillisCalendar mc = getCalendar();
		mc.set(Calendar.HOUR_OF_DAY, hour);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat setMinute(int minute) {
		MillisCalendar mc = getCalendar();
		mc.set(Calendar.MINUTE, minute);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat setSecond(int second) {
		MillisCalendar mc = getCalendar();
		mc.set(Calendar.SECOND, second);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat setMilliSecond(int millisecond) {
		MillisCalendar mc = getCalendar();
		mc.set(Calendar.MILLISECOND, millisecond);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat addYear(int year) {
		MillisCalendar mc = getCalendar();
		mc.add(Calendar.YEAR, year);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat addMonth(int month) {
		MillisCalendar mc = getCalendar();
		mc.add(Calendar.MONTH, month);
		this.millis = mc.getTimeInMillis();
		return this;
	}

	public TimeFormat addDay(int day) {
		MillisCalendar mc = getCalendar();
		mc.add(Calendar.DAY_OF_MONTH, day);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat addHour(int hour) {
		MillisCalendar mc = getCalendar();
		mc.add(Calendar.HOUR_OF_DAY, hour);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat addMinute(int minute) {
		MillisCalendar mc = getCalendar();
		mc.add(Calendar.MINUTE, minute);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat addSecond(int second) {
		MillisCalendar mc = getCalendar();
		mc.add(Calendar.SECOND, second);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat addMilliSecond(int millisecond) {
		MillisCalendar mc = getCalendar();
		mc.add(Calendar.MILLISECOND, millisecond);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	/**
	 * Unlike add, roll does not carry into larger fields: rollMonth(1) in December yields January
	 * of the same year.
	 */
	public TimeFormat rollYear(int year) {
		MillisCalendar mc = getCalendar();
		mc.roll(Calendar.YEAR, year);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat rollMonth(int month) {
		MillisCalendar mc = getCalendar();
		mc.roll(Calendar.MONTH, month);
		this.millis = mc.getTimeInMillis();
		return this;
	}

	public TimeFormat rollDay(int day) {
		MillisCalendar mc = getCalendar();
		mc.roll(Calendar.DAY_OF_MONTH, day);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat rollHour(int hour) {
		MillisCalendar mc = getCalendar();
		mc.roll(Calendar.HOUR_OF_DAY, hour);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat rollMinute(int minute) {
		MillisCalendar mc = getCalendar();
		mc.roll(Calendar.MINUTE, minute);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat rollSecond(int second) {
		MillisCalendar mc = getCalendar();
		mc.roll(Calendar.SECOND, second);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	public TimeFormat rollMilliSecond(int millisecond) {
		MillisCalendar mc = getCalendar();
		mc.roll(Calendar.MILLISECOND, millisecond);
		this.millis = mc.getTimeInMillis();
		return this;
	}
	
	/**
	 * Formats the stored instant with the current pattern, locale and zone.
	 */
	public String toString() {
		return getFormatter().format( toTimestamp() );
	}
	
	public Timestamp toTimestamp() {
		return new Timestamp(this.millis);
	}
	
	/**
	 * month stays zero-based, as Calendar returns it.
	 */
	public TimeStruct toTimeStruct() {
		TimeStruct ts = new TimeStruct();
		ts.tz = this.zone;
		ts.year = toYear();
		ts.month = toMonth();
		ts.day = toDay();
		ts.hour = toHour();
		ts.minute = toMinute();
		ts.second = toSecond();
		ts.millisecond = toMilliSecond(); 
		return ts;
	}
	
	public int toYear() {
		return getCalendar().get(Calendar.YEAR); 
	}
	
	public int toMonth() {
		return getCalendar().get(Calendar.MONTH); 
	}
	
	public int toDay() {
		return getCalendar().get(Calendar.DAY_OF_MONTH); 
	}
	
	public int toHour() {
		return getCalendar().get(Calendar.HOUR_OF_DAY); 
	}
	
	public int toMinute() {
		return getCalendar().get(Calendar.MINUTE); 
	}

	public int toSecond() {
		return getCalendar().get(Calendar.SECOND); 
	}

	public int toMilliSecond() {
		return getCalendar().get(Calendar.MILLISECOND); 
	}
	
	/**
	 * Read back through the calendar, which getCalendar has just set to the stored millis.
	 */
	public long toMillis() {
		return getCalendar().getTimeInMillis();
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing TimeFormat; setTime(TimeStruct)
	 * reads its fields back, zone included.
	 */
	public class TimeStruct {
		public TimeZone tz;
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int second;
		public int millisecond;
		public String toString() {
			// Adds one to the zero-based month, so January prints as 1; tz must be non-null.
			return year + "-" + (month+1) + "-" + day + " " + hour + ":" + minute + ":" + second + ":" + millisecond + " " + tz.getID();
		}
	}
	
	/**
	 * Non-static inner class, so each calendar keeps a reference to the TimeFormat that created it
	 * while, through the cache, serving other instances in the same thread.
	 */
	public class MillisCalendar extends GregorianCalendar {
		public MillisCalendar(Locale l) {
			super(l);
		}

		public long getTimeInMillis() {
			return super.getTimeInMillis();
		}

		public void setTimeInMillis(long millis) {
			super.setTimeInMillis( millis );
		}
	}
	
	/**
	 * Starts two threads with different locales printing the same sequence; the instance fetched
	 * here only serves as the enclosing object for the inner thread class.
	 */
	public static void main(String[] argv) {
		Thread dkThread = TimeFormat.getThreadLocalInstance().getThread(new Locale("da","DK"));
		Thread usThread = TimeFormat.getThreadLocalInstance().getThread(Locale.US);
		dkThread.start();
		usThread.start();
	}
	
	private Thread getThread(Locale locale) {
		return new TestThread(locale);
	}
	
	class TestThread extends Thread {
		Locale locale;
		public TestThread(Locale l) {
			this.locale = l;
			this.setName(this.locale.toString());
		}
		
		public void run() {
			for (int i = 0; i < 3; i++) {
				// Each iteration reuses this thread's instance, reset to the current time, and
				// reapplies locale and pattern.
				TimeFormat tf = TimeFormat.getThreadLocalInstance().setLocale(this.locale).setFormat(TimeFormat.PAT_HSEP_CSEP_full);
				System.out.println(this+" "+"Current Default: "+tf);
				System.out.println(this+" "+"Current GMT+1:   "+tf.setGMT(1));
				System.out.println(this+" "+"Current UTC:     "+tf.setUTC());
				System.out.println(this+" "+"Current GMT-1:   "+tf.setGMT(-1));
				System.out.println(this+" "+"Start of day   : "+tf.startOfDay());
				System.out.println(this+" "+"Start of month : "+tf.startOfMonth());
				System.out.println(this+" "+"End of month   : "+tf.endOfMonth());
				System.out.println(this+" "+"Start of year  : "+tf.startOfYear());
				System.out.println(this+" "+"End of year    : "+tf.endOfYear());
				// Setting the time again undoes the date changes made by the lines above.
				System.out.println(this+" "+"Current UTC:         "+tf.setUTC().setTime());
				System.out.println(this+" "+"Current UTC struct   "+tf.toTimeStruct());
				System.out.println(this+" "+"Current UTC milli=0: "+tf.setMilliSecond(0));
				System.out.println(this+" "+"Current UTC sec=0:   "+tf.setSecond(0));
				System.out.println(this+" "+"Current UTC min=0:   "+tf.setMinute(0));
				System.out.println(this+" "+"Current UTC hour=0:  "+tf.setHour(0));
				System.out.println(this+" "+"Current UTC day=1:   "+tf.setDay(1));
				System.out.println(this+" "+"Current UTC month=0: "+tf.setMonth(0));
				System.out.println(this+" "+"Current UTC year=0:  "+tf.setYear(0));
				// Later results print in the spelled pattern in GMT+1, and the texts below are
				// parsed in that zone too.
				tf.setGMT(1).setFormat(TimeFormat.PAT_spelled);
				try {
					System.out.println(this+" "+"Parsing 1-1-2005: "+tf.setTime("1-1-2005"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					System.out.println(this+" "+"Parsing 1/1/2005: "+tf.setTime("1/1/2005"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					System.out.println(this+" "+"Parsing 1.1.2005: "+tf.setTime("1.1.2005"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					System.out.println(this+" "+"Parsing 01012005: "+tf.setTime("01012005"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					// Hits the keyword check and returns the current time without parsing.
					System.out.println(this+" "+"Parsing dd: "+tf.setTime("dd"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
