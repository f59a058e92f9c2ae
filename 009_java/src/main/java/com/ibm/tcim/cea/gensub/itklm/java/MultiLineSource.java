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

public class MultiLineSource {
	public String startEventMarker;
	public String endEventMarker;	
	public String timestampFieldMarker; 
// timestamp parameters
	public String timestampPrefix;
	public String timestampSuffix;	
	public String datePattern;
	
	MultiLineSource(String startEventMarker, String endEventMarker,
					String timestampFieldMarker,String timestampPrefix,
					String timestampSuffix, String datePattern){
		// null initiation
		this.startEventMarker=null;
		this.endEventMarker=null;
		this.timestampFieldMarker=null;
		this.timestampPrefix = null;
		this.timestampSuffix = null;
		this.datePattern = null;
		
		this.startEventMarker=startEventMarker;
		this.endEventMarker=endEventMarker;	
		this.timestampFieldMarker=timestampFieldMarker; 
		this.timestampPrefix = timestampPrefix;
		this.timestampSuffix = timestampSuffix;		
		this.datePattern = datePattern;
	}
	
	public String getRecordFromField(String field,
			String fieldPrefix,String fieldSuffix){
		String record = "";
		int recordBeginPosition=0; 
		int recordEndPosition = field.length();
//		getting record without field's prefix and suffix 
		if (!fieldPrefix.equals("")){
			recordBeginPosition = field.indexOf(fieldPrefix)+fieldPrefix.length();
		}
		if (!fieldSuffix.equals("")){
			// A suffix that is missing gives -1, and substring then throws.
			recordEndPosition = field.indexOf(fieldSuffix);
		}		
		record=field.substring(recordBeginPosition,recordEndPosition);
		return record;
	}
	
	public Date getTimeStampFromField(String timestampField){
		Date timestamp = null;
		String timestampString;		
		int timePosition=0; 
		int timeEndPosition = timestampField.length();
//		getting record without field's prefix and suffix 
		if (!timestampPrefix.equals("")){
			timePosition = timestampField.indexOf(this.timestampPrefix)+
							this.timestampPrefix.length();
		}
		if (!timestampSuffix.equals("")){
			timeEndPosition = timestampField.indexOf(timestampSuffix);
		}		
		
// getting just time stamp (without prefix and suffix
		timestampString = timestampField.substring(timePosition,timeEndPosition);
							
		timestamp = convertTimeStampToDate(timestampString);
		
		return timestamp;
	}
	
	// returns the date two days ago, truncated to the precision of the date pattern
	public Date getTimeStampForInitialCollect() throws ParseException {
		Date timestamp=null;
		SimpleDateFormat dateFormat;
// creating format with default locale
		dateFormat  = new SimpleDateFormat(this.datePattern);		
		
		Calendar calendar = Calendar.getInstance();		
		// getting date two days ago in string
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar rolls a negative day back into the previous month; for example day 1 minus 2
		// becomes the second to last day of the prior month.
		calendar.set(Calendar.DAY_OF_MONTH, day - 2);
		// converting Date into string 
		String twoDaysAgo = new String (dateFormat.format(calendar.getTime())); 
		
	 	// Formatting then parsing drops milliseconds, giving a whole-second boundary.
	 	timestamp = dateFormat.parse(twoDaysAgo);

		return timestamp;
	}
	
	public Date convertTimeStampToDate(String aTimeStampString){
// compose simple date format with timestamp pattern
		Date timestamp=null;
		SimpleDateFormat dateFormat; 
		
		boolean parsingSuccessfull = false;
		// counter for available locales:
		int localeCounter = 0;
		Locale[] availableLocales = Locale.getAvailableLocales();
		
		// Browse through all locales if could not parse
		while((!parsingSuccessfull) && (localeCounter < availableLocales.length)){	
			dateFormat  = new SimpleDateFormat(this.datePattern,availableLocales[localeCounter]);
//		parse timestampString
			try{
				timestamp = dateFormat.parse(aTimeStampString);				
			}catch (ParseException pex){
				localeCounter += 1;
			}
			if (timestamp != null)parsingSuccessfull = true;
		}		
							
			return timestamp;
	}	
	
	public long getEventIndex(File file, String fieldValue, String fieldPrefix,
			String fieldSuffix, String fieldMarker)	throws IOException, FileNotFoundException {
		String line="";		
//		RandomAccessFile class provides nondestructive access to
		long eventField_Index=0;
		// condition of cycle which searches for the beginning of the event 
		boolean startOfEventWasFound = false;
		
		RandomAccessFile access = new RandomAccessFile(file,"r");
		// Stops once a timestamp at or past the target is found; the index then holds the offset
		// after the preceding end marker, or 0 if the match is in the first event.
		for(;(((line=access.readLine())!=null)&&(!startOfEventWasFound));){
			// considering that next line is beginning of the new event
			if (line.matches(this.endEventMarker)){ 
				eventField_Index = access.getFilePointer();				
			}
			if (line.matches(fieldMarker)){
				// Compares strings alphabetically, not as dates.
				if ((getRecordFromField(line,fieldPrefix,fieldSuffix)).compareTo(fieldValue)>=0){
// the event starts right after the last found end of event
					startOfEventWasFound = true;
				} // end making	eventStartPtr	
			}// end if check pattern	
		}	// end while		
		access.close();
		if(!startOfEventWasFound){
			System.out.println("File "+file.getAbsolutePath()+" does not contain events which matches condition.");						
			eventField_Index=-1;
		}
		return eventField_Index;		
	}
	
	public long getEventIndex(File file, Date timestamp)
					throws IOException, FileNotFoundException {
				String line="";		
		//		RandomAccessFile class provides nondestructive access to
				long eventField_Index=0;
				// condition of cycle which searches for the beginning of the event 
				boolean startOfEventWasFound = false;
				
				RandomAccessFile access = new RandomAccessFile(file,"r");
				for(;(((line=access.readLine())!=null)&&(!startOfEventWasFound));){
					// considering that next line is beginning of the new event
					if (line.matches(this.endEventMarker)){ 
						eventField_Index = access.getFilePointer();				
					}
					if (line.matches(this.timestampFieldMarker)){
						// A timestamp no locale can parse gives null and is passed over.
						Date lineTimestamp = convertTimeStampToDate(getRecordFromField(line,this.timestampPrefix,this.timestampSuffix));
						if (lineTimestamp != null && lineTimestamp.compareTo(timestamp)>=0){
		// the event starts right after the last found end of event
							startOfEventWasFound = true;
						} // end making	eventStartPtr	
					}// end if check pattern	
				}	// end while		
				access.close();
				if(!startOfEventWasFound){
					System.out.println("File "+file.getAbsolutePath()+" does not contain events with relevant timestamps.");						
					eventField_Index=-1;
				}
				return eventField_Index;		
			}
			
			/**
			 * PostCondition: returns the string in the FieldMarker from the last event in the TKLM log file whose timestamp reads.
			 */
			public String getFieldFromLastEvent(File file, String fieldMarker) throws IOException, FileNotFoundException {
				String lastTimestamp="";
				long offset = 1;
				RandomAccessFile access;
				long logLenth;
				
				boolean continueToReadFile = true;
				access = new RandomAccessFile(file,"r");
				
				logLenth = access.length();
				// Scans backward a byte at a time, reading from each offset to the next line end,
				// so partial lines can be tested; the first full or partial line that matches from
				// the end wins.
				if (logLenth>1){					
					while (continueToReadFile){										
						access.seek(logLenth-offset);
						lastTimestamp = access.readLine();

						// A timestamp that no locale reads is passed over, as in getEventIndex.
						if (lastTimestamp.matches(fieldMarker) && getTimeStampFromField(lastTimestamp) != null)continueToReadFile=false;										
						offset += 1;					
						// no matching line found in the whole file
						if (offset > logLenth && continueToReadFile){
							continueToReadFile = false;
							lastTimestamp = "";
						}						
					}// end while loop	
				}// end if no events in the log	
											
				access.close();
				return lastTimestamp;
			}
}
