package com.ibm.tcim.cea.gensub.itklm.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * An event is a run of lines ending with a line that matches endEventMarker. Its time comes from a
 * line that matches timestampFieldMarker.
 */
public class MultiLineSource
{
	public String startEventMarker = null;
	public String endEventMarker = null;
	public String timestampFieldMarker = null;
	public String timestampPrefix = null;
	public String timestampSuffix = null;
	public String datePattern = null;

	MultiLineSource(String eventStart, String eventEnd, String timestampFieldMarker,
			String timestampPrefix, String timestampSuffix, String datePattern)
	{
		this.startEventMarker = eventStart;
		this.endEventMarker = eventEnd;
		this.timestampFieldMarker = timestampFieldMarker;
		this.timestampPrefix = timestampPrefix;
		this.timestampSuffix = timestampSuffix;
		this.datePattern = datePattern;
	}

	public String getRecordFromField(String str, String prefix, String suffix)
	{
		String timestampString = "";
		int prefixIndex = 0;
		int suffixIndex = str.length();

		// An empty prefix or suffix is skipped. If the prefix is not found, indexOf gives -1 and
		// the substring starts at prefix.length()-1.
		if (!prefix.equals(""))
		{
			prefixIndex = str.indexOf(prefix) + prefix.length();
		}
		if (!suffix.equals(""))
		{
			suffixIndex = str.indexOf(suffix);
		}

		timestampString = str.substring(prefixIndex,suffixIndex);

		return timestampString;
	}

	public Date getTimeStampFromField(String str)
	{
		Date origDate = null;
		int prefixIndex = 0;
		int suffixIndex = str.length();

		if (!timestampPrefix.equals(""))
		{
			prefixIndex = str.indexOf(timestampPrefix) + timestampPrefix.length();
		}
		if (!timestampSuffix.equals(""))
		{
			suffixIndex = str.indexOf(timestampSuffix);
		}

		origDate = convertTimeStampToDate(str.substring(prefixIndex,suffixIndex));

		return origDate;
	}

	public Date getTimeStampForInitialCollect() throws ParseException
	{
		Date origDate = null;
		SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
		Calendar c1 = Calendar.getInstance(); // now
		// Sets the day of month back by 2; Calendar is lenient and rolls over, so the 1st becomes
		// the 30th or 31st of the month before.
		c1.set(Calendar.DATE,c1.get(Calendar.DATE)-2);
		// Formats and then parses, so milliseconds are dropped and the value agrees with
		// timestamps read from logs.
		origDate = formatter.parse(formatter.format(c1.getTime()));

		return origDate;
	}

	/**
	 * Returns null if no locale parses the string. A null passed to callers' toString throws
	 * NullPointerException; getEventIndex and getFieldFromLastEvent pass over such lines.
	 */
	public Date convertTimeStampToDate(String logString)
	{
		SimpleDateFormat dateFormat = null;
		boolean foundString = false;
		int i=0;
		Date origDate = null;
		Locale[] locales = Locale.getAvailableLocales();

		// try every available locale until the timestamp parses
		while ((!foundString)&&(i<locales.length))
		{
			dateFormat = new SimpleDateFormat(datePattern,locales[i]);
			try
			{
				origDate = dateFormat.parse(logString);

			}
			catch (ParseException ex)
			{
				i++;
			}
			if (null != origDate)
			{
				foundString = true;
	        }
	    }

		return origDate;
	}

	public long getEventIndex(File inputFile, String searchLine, String timeStampPrefix, String timeStampSuffix, String timestampFieldMarker) throws IOException, FileNotFoundException
		{
			String inputString = "";
			long eventIndex = 0;
			boolean foundString = false;
			RandomAccessFile r = new RandomAccessFile(inputFile, "r");
		    while (((inputString = r.readLine()) != null)&&(!foundString))
		    {
		    	if (inputString.matches(this.endEventMarker))
		    		eventIndex = r.getFilePointer();
		    	if (inputString.matches(timestampFieldMarker))
				{
		    		String testString = getRecordFromField(inputString,timeStampPrefix,timeStampSuffix);
		    		// Compares strings in lexical order, not as dates.
		    		if (testString.compareTo(searchLine)>=0)
		    		{
		    			foundString = true;
		    	    }
				}
		    }

		    r.close();

		    if (!foundString)
		    {
		    	System.out.println("File " + inputFile.getAbsolutePath() + " does not contain events which matches condition.");
		    	eventIndex = -1;
		    }

		    return eventIndex;
		}

	/**
	 * Returns the byte offset where the first event stamped at or after searchDate begins: 0 if
	 * that is the first event, and -1 if none.
	 */
	public long getEventIndex(File inputFile, Date searchDate) throws IOException, FileNotFoundException
	{
		String inputString = "";
		long eventIndex = 0;
		String testString;
		boolean foundString = false;
		RandomAccessFile r = new RandomAccessFile(inputFile, "r");
	    while (((inputString = r.readLine()) != null)&&(!foundString))
	    {
	    	if (inputString.matches(this.endEventMarker))
	    		eventIndex = r.getFilePointer();
	    	if (inputString.matches(timestampFieldMarker))
			{
	    		testString = getRecordFromField(inputString,timestampPrefix,timestampSuffix);
	    		Date testDate = convertTimeStampToDate(testString);
	    		if (testDate != null && testDate.compareTo(searchDate)>=0)
	    		{
	    			foundString = true;
	    	    }
			}
	    }

	    r.close();

	    if (!foundString)
	    {
	    	System.out.println("File " + inputFile.getAbsolutePath() + " does not contain events with relevant timestamps.");
	    	eventIndex = -1;
	    }

	    return eventIndex;
	}

	public String getFieldFromLastEvent(File inputFile, String timestampFieldMarker) throws IOException, FileNotFoundException
	{
		String inputString = "";
		// c counts how far back from the end the scan is, starting at 1. Each line found this way
		// is a suffix of a real line, so a match may be only a partial line.
		long c = 1;
		boolean foundString = false;
		RandomAccessFile r = new RandomAccessFile(inputFile, "r");
		long length = r.length();

		// scan backwards from the end of the file for the last matching line
		if (length > 1)
		{
			while (!foundString)
			{
				r.seek(length-c);
				inputString = r.readLine();
				// A timestamp that no locale reads is passed over, as in getEventIndex.
				if (inputString.matches(timestampFieldMarker) && getTimeStampFromField(inputString) != null)
				{
					foundString = true;
		    	}
				c++;
				if (c > length && !foundString)
				{
					foundString = true;
					// If nothing readable matches, or the file is 0 or 1 byte long, returns "". Passing ""
					// to getTimeStampFromField then gives null.
					inputString = "";
				}
			}
		}

	    r.close();

	    return inputString;
	}
}
