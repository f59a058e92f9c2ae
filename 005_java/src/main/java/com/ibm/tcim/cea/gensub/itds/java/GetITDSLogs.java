package com.ibm.tcim.cea.gensub.itds.java;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/* 
 * -------------------------------------------------------------------------------
 * GetITDSLogs.java
 * 
 * Description: Collecting the ITDS log files
 * 
 * Parameters: temp_file				The output file in which the log messages are stored 
 *			   act_log					The log location (can be path or it can be the full file name)   
 * 			   aud_log_arch				The audit log location (can be path or it can be the full file name)
 *			   props_file				The properties file which stores the last collected event per log
 *
 * Returns: Exit code:  0 (success) , 1 (failure)
 */

class GetITDSLogs {

	private long lastEventPosition; 
	private String lastEvent;
	private boolean foundEvent;
	private static int exitCode;
	private final String auditV3Tag = "AuditV3";
	private final String glpTag = "GLP";
	private final String dateMatch = "(\\d\\d\\d\\d-\\d\\d-\\d\\d-\\d\\d:\\d\\d:\\d\\d.\\d\\d\\d)";

	public GetITDSLogs(Calendar cal) {
		// Used as the P= value if nothing is copied on a first collect.
		lastEventPosition = 1;
		exitCode = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		//this is default dummy event
		lastEvent = new StringBuffer().append(auditV3Tag)
				.append("--")
				.append(simpleDateFormat.format(cal.getTime())) 
				.append(".000-02:00--V3 Unbind--bindDN: cn=root--client:" +
						" 127.0.0.1:404--connectionID: 5005--received: ")
				.append(simpleDateFormat.format(cal.getTime()))
				.append(".247-02:00--Success").toString();
		
		foundEvent = false;
	}
	
	public static void main(String[] args) {

		// collectLogs returns the static exitCode, so a failure from any step is seen here.
		if (collectLogs(args, Calendar.getInstance()) 
			== 1) {
			System.exit(1);
		}
		writeLogFile("Process finished (exit code " + exitCode + ")");
		System.exit(0);
	}
	
	public static int collectLogs(String[] args, Calendar cal) {
		try {
			long propsFileSeekPosition    = 0;
			String lastEventDefaultValue  = new String();
			long startScanningDefaultLoc  = 0;
			boolean foundProperty         = false;
			boolean failure         	  = false;
			
			Hashtable hash = parseArgs(args);
			
			String actualLogName = new String();
			
			String temporaryFile = (String) hash.get("temp_file");
			String actualLog = (String) hash.get("act_log");
			String auditLogArchive = (String) hash.get("aud_log_arch");
			String propertiesFile = (String) hash.get("props_file");
			
			//year = current year, month - current month, Day of month - (current day - 2)
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 2);
			
			GetITDSLogs itds = new GetITDSLogs(cal);
			
			actualLogName = new File(actualLog).getName();
			/* When the archive location equals the actual log, use the
			 * directory of the actual log as the archive location. */
			if (actualLog.compareTo(auditLogArchive) == 0)
				auditLogArchive = actualLog.substring(0 , actualLog.length()- actualLogName.length());      

			writeLogFile("Collect Log Type: " + actualLogName);
			//the properties file
			File file = new File(propertiesFile);

			writeLogFile("Reading actuator state information");
			//if the properties file exists, we find the last collected event
			//and its position stored for this log
			if (file.exists()) {
				//opening the file in Random Access mode			   
				RandomAccessFile raf = new RandomAccessFile(file, "r");

				//begin from the beginning of the file
				raf.seek(0);
				try {
					while (raf.getFilePointer() < raf.length()) {
						propsFileSeekPosition = raf.getFilePointer();
						String eventNext = raf.readLine(); 
						// A header line must look like "[LOG name]"; the name is taken from
						// character 5 to one before the end and must equal the actual log file
						// name. The next two lines are read as E= and P=.
						if ((eventNext.length() > 10) && ((eventNext.substring(0, 5)).compareTo("[LOG ") == 0) 
								&& (actualLogName.compareTo(eventNext.substring(5, eventNext.length() - 1)) == 0)) {

							foundProperty = true;
							eventNext = raf.readLine();
							if ((eventNext.substring(0, 2)).compareTo("E=") == 0) {
								lastEventDefaultValue = eventNext.substring(2, eventNext.length());
							}

							eventNext = raf.readLine();

							if ((eventNext.substring(0, 2)).compareTo("P=") == 0) {
								startScanningDefaultLoc = Long.parseLong(eventNext.substring(2, eventNext.length()));
							}
							break;
						} else if (raf.getFilePointer() == raf.length()) {
							propsFileSeekPosition = raf.length();
						}
					}//while
				}catch (NullPointerException e) {
					writeLogFile("Error reading props file: ");
				} catch (IOException e) {
					writeLogFile("Error reading props file: " + file.getName() + "  " + e.getMessage());
					raf.close();
					failure = true; 
				}
				//closing the file
				raf.close();
			}else {
				writeLogFile("Props file does not exist. This is initial collect");
			}


			// The archive is searched before the live log so output stays in time order; the two
			// passes share foundEvent, so once the resume point is found in the archive the live
			// log is copied whole.
			if (foundProperty) {
				itds.searchFile(lastEventDefaultValue, startScanningDefaultLoc, auditLogArchive, actualLogName, temporaryFile);
				// The result of the archive pass is cleared, so a missing archive path never fails
				// the run by itself; only the live log pass decides exitCode.
				exitCode = 0;  
				itds.searchFile(lastEventDefaultValue, startScanningDefaultLoc, actualLog, actualLogName, temporaryFile);
			}else {
				itds.searchFile(cal.getTime(), auditLogArchive, actualLogName, temporaryFile);
				exitCode = 0; 
				itds.searchFile(cal.getTime(), actualLog, actualLogName, temporaryFile);
			}

			if ((exitCode == 0) && (failure == false)) {
				/* Write properties file */
				itds.writePropsFile(file, actualLogName, propsFileSeekPosition);
			}

		}catch(Exception e) {
			e.printStackTrace();
			exitCode = 1;
		}
		return exitCode;
	}

	public static void writeLogFile(String data) {
		Calendar cal = Calendar.getInstance();
		String aLogLine = "["+cal.getTime() + "] " + data;
		System.out.println(aLogLine);
	}

	public void writePropsFile(File propertiesFile, String actualLogName, long startScanningDefaultLoc) throws IOException {
		RandomAccessFile raf = null;
		try {
			//in read write mode
			raf = new RandomAccessFile(propertiesFile, "rw");
			//path of the properties file
			String file = propertiesFile.getPath(); 
			int count = 0;
			int i = 0;
			//we count the lines of the file
			while (raf.getFilePointer() < raf.length()) {
				raf.readLine();
				count++;
			}
			// An empty or new file still needs room for the three lines of one block.
			if (count == 0) {
				count = 3;
			}
			//we create an array holding the lines to be written to this props file
			String[] nonCollectedLogs = new String[count];
			writeLogFile("Writing actuator state information");
			
			//we initialize the array
			for (int k = 0; k< nonCollectedLogs.length; k++) {
				nonCollectedLogs[k] = new String();
			}
			
			//we read from the start of the file
			raf.seek(0);

			// If the offset is at or past the end, no block for this log exists yet (the reader
			// set the offset to the file length), so a new block is appended after the existing
			// content.
			if (raf.length() > startScanningDefaultLoc) {
				//we read all the lines
				while (raf.getFilePointer() < raf.length()) {

					//we enter this statement only if we have found the corresponding actual 
					//process line
					if (raf.getFilePointer() == startScanningDefaultLoc) {
						nonCollectedLogs[i] = "[LOG "+ actualLogName + "]";
						++i;
						nonCollectedLogs[i] = "E=" + lastEvent;
						++i;
						nonCollectedLogs[i] = "P=" + lastEventPosition;
						++i;
						
						raf.readLine();
						raf.readLine();
						raf.readLine(); 
					}
					else {
						nonCollectedLogs[i] =  raf.readLine();
						++i;
					}
				}
				// The file is deleted and every line is rewritten by appending through
				// writeUtfString; the raf reopened here only creates the empty file again.
				raf.close();
				propertiesFile.delete();
				raf = new RandomAccessFile(file , "rw");  
				raf.seek(0);
				
			}else {
				nonCollectedLogs[i] = "[LOG "+ actualLogName+ "]";
				i++;
				nonCollectedLogs[i] = "E=" + lastEvent;
				i++;
				nonCollectedLogs[i] = "P=" + lastEventPosition;
				i++;
				raf.seek(startScanningDefaultLoc);
			}


			for (int k = 0; k< i; k++) {
				writeUtfString(file, nonCollectedLogs[k] + "\n");
			}
			
			//closing the properties file
			raf.close();
		} catch (IOException e) {
			writeLogFile("Error writing props file: <" + propertiesFile.getName() + ">  " + e.getMessage());
			exitCode = 1;
		}
	}

	public void searchEventInFile(String eventValue, long defaultLocation, File source, String destinationFile) throws ParseException, IOException{
		//creating a file called destinationFile
		File userDefinedFile = new File(destinationFile);  
		Calendar lastCollectedDate = Calendar.getInstance();
		Calendar currentSourceEventDate = Calendar.getInstance();
		//getting the date from the event log from the props file
		lastCollectedDate.setTime(getDateFromEvent(eventValue));

		try {
			//if the actual property check has already been found, do a simple copy of the file 
			if (foundEvent == true) {
				copyFile(source, userDefinedFile, 0);
			}else {
				//opening the file in read mode
				RandomAccessFile raf = new RandomAccessFile(source, "r");					
				currentSourceEventDate.setTime(getDateFromEvent(raf.readLine()));
				/* If the first event of the source file is newer than the last
				 * collected event, the whole file is collected. */										
				if (currentSourceEventDate.getTimeInMillis() > lastCollectedDate.getTimeInMillis()) {
					writeLogFile("Either last collect was performed too long ago or the archived log file was deleted." );
					writeLogFile("The collect will be performed from the last collect date. Some information can be lost");
					copyFile(source, userDefinedFile, 0);
					foundEvent = true;
				} else {
					try {	
						//changing the position to event position from within the source file
						raf.seek(defaultLocation);

						// The stored offset is trusted only if the line found there equals the
						// stored event text exactly. If it does not, foundEvent stays false and
						// the date search below is used instead.
						if (raf.readLine().compareTo(eventValue) == 0)
						{
							lastEventPosition = defaultLocation; 
							lastEvent = eventValue;
							foundEvent = true;
							boolean stop = false;

							//getting the position of the next event
							if (((eventValue.substring( 0, 7)).compareTo(auditV3Tag) == 0) || 
									((eventValue.substring(0, 23)).matches(dateMatch))) {
								while (!stop) {
									defaultLocation = raf.getFilePointer();
									if (defaultLocation == raf.length()) {
										// -1 marks that nothing follows the last collected event;
										// copyFile then copies nothing.
										defaultLocation = -1;
										break;
									}
									String nextEvent = raf.readLine();  

									try{
										if (((nextEvent.substring( 0, 7)).compareTo(auditV3Tag) == 0) || 
												((nextEvent.substring(0, 23)).matches(dateMatch))) { 
											stop = true;
										}
									}catch (StringIndexOutOfBoundsException e) {
									}									
								}
							}else {
								defaultLocation = raf.getFilePointer();
							}
							//calling the copyFile to copy the information from the next event
							copyFile(source, userDefinedFile, defaultLocation);
						}
					}catch (NullPointerException e) {
						System.out.println("");
					} catch (IOException e) { 
						writeLogFile("Failure collecting: chunk < " + userDefinedFile.getName() + " > from < "
								+ source.getName() + " >  " + e.getMessage());
						exitCode = 1;
					}
				}
				raf.close(); 
				if (foundEvent == false) {
					searchDateInFile(lastCollectedDate.getTime(), source, userDefinedFile);
				}
			}	
		}catch (IOException e) {
			writeLogFile("Failure collecting: " + userDefinedFile.getName() + " to " + source.getName() + 
					e.getMessage());
			exitCode = 1;
		}
	}

	public void searchFile(String eventValue, long defaultLocation, String source, String actualLog, String destinationFile) throws IOException, ParseException{

		File file = new File(source); 
		if (file.isDirectory()) { 
			//getting all the files from this directory of ITDS
			File[] listOfFiles = sortListOfFiles(source, actualLog);
			for (int i = 0; i < listOfFiles.length; i++) {
				try {
					//if we have the corresponding log, we search the event in the file
					if (listOfFiles[i].getName().lastIndexOf("_") > 0) {
						if ((listOfFiles[i].getName().substring(listOfFiles[i].getName().lastIndexOf("_") + 1)).compareTo(actualLog) == 0) {
							System.out.println(listOfFiles[i].getName());
							searchEventInFile(eventValue, defaultLocation, listOfFiles[i], destinationFile);
						}
					}
				}catch (StringIndexOutOfBoundsException  e) {
				}			
			}	
		}else if (file.exists()) { 
			searchEventInFile(eventValue, defaultLocation, file, destinationFile);
		}else {
			writeLogFile("Wrong path < " + source + " > "); 
			exitCode = 1;
		}
	}
	public void searchFile(Date date, String source, String actualLog, String destinationFile) throws IOException, ParseException {
		//creting a Calendar object
		Calendar currentDate = Calendar.getInstance();

		File destinationF = new File(destinationFile);
		File sourceF = new File(source);
		String firstDate = new String(); 
		String afterDate = new String(); 
		String afterAfterDate = new String();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		firstDate = simpleDateFormat.format(date);
		currentDate.setTime(date); 
		//get the date afterwards
		currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)+1);
		afterDate = simpleDateFormat.format(currentDate.getTime());


		currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)+1);
		afterAfterDate = simpleDateFormat.format(currentDate.getTime());  



		if (sourceF.isDirectory()) { 
			File[] listOfFiles = sortListOfFiles(source, actualLog);

			for (int i = 0; i < listOfFiles.length; i++) {
				try {
					if ((listOfFiles[i].getName().substring(0, afterAfterDate.length())).compareTo(afterAfterDate) == 0 
							|| (listOfFiles[i].getName().substring(0, afterDate.length())).compareTo(afterDate) == 0
							|| (listOfFiles[i].getName().substring(0, firstDate.length())).compareTo(firstDate) == 0) {


						if ((listOfFiles[i].getName().substring(listOfFiles[i].getName().lastIndexOf("_") + 1)).compareTo(actualLog)== 0) { 
							if (listOfFiles[i].getName().lastIndexOf("_") > 0) {
								searchDateInFile(date, listOfFiles[i], destinationF);
							}	  
						}
					}
				}catch (StringIndexOutOfBoundsException e) {    
				}			
			}
		} else if (sourceF.exists()) { 
			searchDateInFile(date, sourceF, destinationF); 
		}else {
			writeLogFile("Wrong path < " + source + " > ");
			exitCode = 1;
		}
	}

	public void searchDateInFile(Date dateToBeComparedWith, File sourceFile, File destinationFile) throws ParseException, IOException {
		try {
			boolean stop = false;
			//opening the file
			RandomAccessFile raf = new RandomAccessFile(sourceFile,"r");

			String stringLine = new String();
			long lastPos = 0;
			Calendar startingDate = Calendar.getInstance();
			//initialize the calendar with the date to be compared with
			startingDate.setTime(dateToBeComparedWith);	
			Calendar currentDate = Calendar.getInstance();

			//if we have already found the first collectable event, the whole file is copied
			if (foundEvent == true) {
				copyFile(sourceFile, destinationFile, 0);
			} else {
				//searching until end of file
				while (!stop) {
					lastPos = raf.getFilePointer();
					stringLine = raf.readLine();
					// Reaching the end without a newer event sets -1, so nothing from this file is
					// copied.
					if (stringLine == null) {
						stop = true;
						lastPos = -1;
						continue;

					}	
					try { 
						// Lines under 26 characters throw on substring and are skipped; in effect,
						// only lines at least that long are tested for a date.
						if ((stringLine.substring(0, 7).compareTo("AuditV3") == 0)
								|| ((stringLine.substring(23, 26)).compareTo(glpTag) == 0)
								|| ((stringLine.substring(22, 25)).compareTo(glpTag) == 0)
								|| ((stringLine.substring(0, 23)).matches(dateMatch)) 
								||(stringLine.indexOf(glpTag) > 0)) {

							currentDate.setTime(getDateFromEvent(stringLine));	
							//if we have found an event newer than the compared date, we stop
							//and mark the event as found
							if (currentDate.getTimeInMillis() > startingDate.getTimeInMillis()) {
								stop = true;
								foundEvent = true;
							}
						}
					}catch  (StringIndexOutOfBoundsException e) {
					}
				}
				//call the copyFile in order to copy the information needed
				copyFile(sourceFile, destinationFile, lastPos);
			}
			//closing the source file
			raf.close();
		}catch (IOException e) {
			writeLogFile("Failure collecting: " + destinationFile.getName() + " to " + sourceFile.getName() + 
					e.getMessage());
			exitCode = 1;
		}
	}



	public File[] sortListOfFiles(String sortedDirectory, String actualLogType) throws ParseException, IOException {

		//creating the file objects with the contained files, of the sorted directory   
		File directory = new File(sortedDirectory);
		File fileList[] = directory.listFiles();
		Calendar currentDateCalendar = Calendar.getInstance();
		Calendar nextDateCalendar = Calendar.getInstance();
		int index = 0;
		// The first 16 characters of each name are parsed as the rotation time, for example
		// "2005-11-04-09_36", with a 24-hour clock. A name that does not parse throws
		// ParseException out of the sort.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH_mm");

		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].getName().lastIndexOf("_") > 0) {
				if ((fileList[i].getName().substring(fileList[i].getName().lastIndexOf("_") + 1)).compareTo(actualLogType) == 0) {
					index++;
				}
			}
		}
		File[] sortedFiles = new File[index];

		int j = 0;
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].getName().lastIndexOf("_") > 0) {
				if ((fileList[i].getName().substring(fileList[i].getName().lastIndexOf("_") + 1)).compareTo(actualLogType) == 0) {
					//creating the sorted file
					sortedFiles[j] = fileList[i];
					j++;
				}
			}
		}

		int isSorted = 0;
		do {
			isSorted = 0;
			// After each pass the largest remaining element is in its final place, so the range to
			// scan shrinks by one.
			index--;
			//bubblesort of files
			for (int i = 0; i < index; i++) {
				currentDateCalendar.setTime(simpleDateFormat.parse(sortedFiles[i].getName().substring(0, 16)));
				nextDateCalendar.setTime(simpleDateFormat.parse(sortedFiles[i + 1].getName().substring(0, 16)));
				if (currentDateCalendar.getTimeInMillis() > nextDateCalendar.getTimeInMillis()) {
					File aux = sortedFiles[i];
					sortedFiles[i] = sortedFiles[i + 1];
					sortedFiles[i + 1] = aux;
					isSorted = 1;
				}
			}
		} while (isSorted != 0);
		return sortedFiles;
	}   

	/**
	 * Several formats are tried in turn and the last one that matches wins; the timestamp and
	 * AuditV3 checks come last and override the GLP ones. If parsing fails, the current time is
	 * returned.
	 */
	public Date getDateFromEvent(String eventValue) throws ParseException {
		Date date = new Date();
		String datePart   = new String();
	
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
		simpleDateFormat.setLenient(true); 
		try {
			if ((eventValue.indexOf(glpTag) > 0) && (eventValue.substring(0, eventValue.indexOf(glpTag) + 3)).matches("((\\d{2}.\\d{2}.\\d{2})\\s(\\d{2}.\\d{2}.\\d{2}\\sGLP))")){
				simpleDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");  
				simpleDateFormat.setLenient(true);
				datePart = eventValue.substring(0, eventValue.indexOf(glpTag) - 1);  
			}

			if ((eventValue.indexOf(glpTag) > 0) && (eventValue.substring(0, eventValue.indexOf(glpTag) + 3)).matches("((\\d{2}.\\d{2}.\\d{2})\\s(\\d{2}.\\d{2}.\\d{2})\\s(AM|PM)\\sGLP)")){
				simpleDateFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss aa"); 
				simpleDateFormat.setLenient(true);
				datePart = eventValue.substring(0, eventValue.indexOf(glpTag) - 1);
			}

			// An AuditV3 line has the timestamp at offset 9 after "AuditV3--", 23 characters long.
			if ((eventValue.substring( 0, 7)).compareTo(auditV3Tag) == 0) {
				simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
				simpleDateFormat.setLenient(true);
				datePart = eventValue.substring(9, 32); 
			}

			//check if the date is in form 10/18/2005 01:24:32 PM GLP
			if ((eventValue.substring(23, 26)).compareTo(glpTag) == 0) { 
				simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa"); 
				simpleDateFormat.setLenient(true);
				datePart = eventValue.substring(0, 22);
			}
			//check if the date is in form Oct 18 13:24:32 2005 GLP
			if ((eventValue.substring(22, 25)).compareTo(glpTag) == 0) { 
				simpleDateFormat = new SimpleDateFormat("MMM dd HH:mm:ss yyyy");
				simpleDateFormat.setLenient(true);
				datePart = eventValue.substring(0, 20);
			}

			//check if the date is in for 2005-11-04-09:36:29.514Q
			if ((eventValue.substring(0, 23)).matches(dateMatch)) { 	
				simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
				simpleDateFormat.setLenient(true);
				datePart = eventValue.substring(0, 23);
			}

			date = simpleDateFormat.parse(datePart);
		}catch (ParseException e) {
			writeLogFile("Unknown Date Format: <" + datePart + ">");
		}catch (NullPointerException e) {
			writeLogFile("Wrong event: <" + eventValue + ">");
		}
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");

		// Formatting and parsing again keeps the millisecond precision the same in every returned
		// value.
		return simpleDateFormat1.parse(simpleDateFormat1.format(date));
	}


	public void copyFile(File sourceFile, File destinationFile, long defaultLocation) throws IOException{
		try {
			// Must be called only after the source copy succeeded; the backward scan stops at the
			// first line that looks like a dated event and records it as lastEvent with its byte
			// offset, for the next run.
			boolean found=false;
			RandomAccessFile sourceraf = new RandomAccessFile(sourceFile, "r");
			RandomAccessFile destinationraf = new RandomAccessFile(destinationFile, "rw");
			long defaultLoc;
			byte[] input = new byte[1024   * 512 * 1];


			int noRead = 0;
			// An offset of -1, meaning there is nothing after the last event, or an offset at or
			// past the end skips the copy entirely and leaves lastEvent and lastEventPosition
			// unchanged.
			if ((defaultLocation < sourceraf.length()) && (defaultLocation >= 0)) {
				sourceraf.seek(defaultLocation);
				// The destination is always appended to, so chunks from several source files add
				// up in one output file, in the order searched.
				destinationraf.seek(destinationraf.length());

				writeLogFile("Collect file " + sourceFile.getName());
				while ((noRead = sourceraf.read(input, 0, input.length)) > 0) {
					destinationraf.write(input, 0, noRead);

				}
				defaultLoc = sourceraf.length() - 1;

				//scanning backwards for the last event of the source file
				sourceraf.seek(defaultLoc);
				// Each pass steps the pointer back one byte and reads to the line end, so the
				// first match found is the last event in the file. The loop has no lower bound, so
				// a file with no matching line seeks below zero and ends in an IOException.
				do { 
					sourceraf.seek(defaultLoc - 1);
					defaultLoc = sourceraf.getFilePointer();	
					String event = sourceraf.readLine(); 
					try {
						if ((event.substring(0, 23)).matches(dateMatch)) { 
							lastEventPosition = defaultLoc;
							lastEvent = event;
							found = true;
						}
						if ((event.substring(22, 25)).compareTo(glpTag) == 0 && ((event.substring(4, 20)).matches("(\\d\\d \\d\\d:\\d\\d:\\d\\d \\d\\d\\d\\d)"))) {
							lastEventPosition = defaultLoc;
							lastEvent = event;
							found = true;
						}
						if ((event.substring(23, 26)).compareTo(glpTag) == 0 && ((event.substring(0, 19)).matches("(\\d\\d/\\d\\d/\\d\\d\\d\\d \\d\\d:\\d\\d:\\d\\d)"))) {		
							lastEventPosition = defaultLoc;
							lastEvent = event;
							found = true;
						}
						if ((event.indexOf(glpTag) > 0) && (event.substring(0, event.indexOf(glpTag) - 1)).matches("((\\d{2}.\\d{2}.\\d{2})\\s(\\d{2}.\\d{2}.\\d{2}))")){
							lastEventPosition = defaultLoc;
							lastEvent = event;
							found = true;
						}
						if ((event.indexOf(glpTag) > 0) && (event.substring(0, event.indexOf(glpTag) + 3)).matches("((\\d{2}.\\d{2}.\\d{2})\\s(\\d{2}.\\d{2}.\\d{2})\\s(AM|PM)\\sGLP)")){
							lastEventPosition = defaultLoc;
							lastEvent = event;
							found = true;
						}
					} catch (StringIndexOutOfBoundsException e) {
					}
				} while (found == false);
				writeLogFile("Success collecting: " + sourceFile.getName());
			}
			sourceraf.close();
			destinationraf.close();
		} catch (IOException e) {
			writeLogFile("Failure collecting: " + sourceFile.getName() + " to " + destinationFile.getName() + 
					e.getMessage());
			exitCode = 1;
		}
	}


	public static Hashtable parseArgs(String[] args) throws Exception{
		Hashtable hash = new Hashtable();

		String argsString = "";
		
		for (int i = 0; i < args.length; i++) {
			argsString += args[i];
		}

		StringTokenizer st_props = null;
		try {
			// Arguments are joined with nothing between them and then split on "~" into name?value
			// pairs; a pair with no "?" throws and is reported as a parse failure.
			st_props = new StringTokenizer(argsString, "~");
			while (st_props.hasMoreTokens()) {
				String property = st_props.nextToken();
				int pos = property.indexOf("?");

				String propertyName = property.substring(0, pos);
				String propertyValue = property.substring(pos+1,
						property.length());

				hash.put(propertyName,propertyValue);

			}

			// check the required parameters
			if (hash.containsKey("temp_file") && hash.containsKey("act_log")
					&& hash.containsKey("aud_log_arch")
					&&hash.containsKey("props_file")) {

			} else {
				throw(new Exception("Couldn't parse input parameters"));
			}

		} catch (Exception e) {
			//parse failed somehow ...
			e.printStackTrace();
			throw(new Exception("Couldn't parse input parameters"));
		}

		return hash;
	}

	public static void writeUtfString(String fileName , String writeText) {
		try {
			// Each call opens the file in append mode as ISO-8859-1, the encoding RandomAccessFile
			// readLine reads it back with, so the writes add lines one after another and the bytes
			// of the logged events are kept. An I/O error ends the whole process with status 1.
			BufferedWriter fw = new BufferedWriter( new OutputStreamWriter(new FileOutputStream (fileName, true) , "ISO-8859-1" ));			
			fw.write(writeText);
			fw.close();					
		}catch (IOException ioe) {
			System.out.println(ioe.getMessage());
			Runtime.getRuntime().exit(1);
		}
	}
}
//END GetITDSLogs.java
