package com.ibm.tcim.cea.gensub.itklm.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Serves as both the sort order and the file filter for the log directory listing, so both depend
 * on the inputFile field set by the constructor.
 */
public class GetTKLMLogs implements Comparator,FilenameFilter{	
	public String logFileDir,inputFile,outputFile,propsFile,platformType;	
	public Date timeStamp;
	// constructor
	GetTKLMLogs(String logFileDir,String inputFile,String outputFile,String propsFile,String platformType){
		this.logFileDir = logFileDir;
		this.inputFile	= inputFile;
		this.outputFile = outputFile;
		this.propsFile = propsFile;
		this.platformType = platformType;		
	}

	/* The basic rules for collecting of TKLM records :
	 * 
	 * 1. Initial collect (properties file does not contain some timestamp). First to days considers "safety" if 
	 * 		we want to collect some period of time before script was executed first time.
	 * 
	 * 2. No events to collect: 
	 * 		-properties file contains timestamp: the record in TKLM Audit.log with last timestamp:
	 * 				GKLM Audit.log: - timestamp=Tue Jan 13 09:11:37 EEST 2009 0
	 * 		file was copied, all events were processed.
	 * 		-the input file (e.g. TKLM Audit.log) does not contains any event with timestamp after
	 * 			the timestamp in properties file
	 * 3. No events to collect: 
	 * 		-properties file contains timestamp: the record in the Audit.log with last timestamp:
	 * 				GKLM Audit.log: - timestamp=Tue Jan 13 09:11:37 EEST 2009 0
	 * 		- the result of collect after timestamp saves nothing and
	 * 					- the input file was rolled after initial collect
	 * 						( comparison of lists shows that there is some archived Audit log 
	 * 						in the same directory after collect)
	 *  4. There are many events to collect:
	 *  	- the first few files to collect are older then (not modified after) timestamp in props file.
	 *  	- last changed Audit log does not contain events with latest timestamp or different timestamp wit same the latest
	 *  	- after the execution of the procedure for the first (including last changed Audit log file)
	 *  		there are some new archived Audit log files were added to the list
	 *  
	 *   2 - 4 rules describe the case when timestamp in properties file is matched at least with one timestamp of 
	 *   		the events contained in the same day in Audit log (last modified (rolled) or active),
	 *   		but maybe there are some events with the same timestamp in further files.
	 *   
	 *   Before changing to the active file, we want to check if it is changed or not (by comparing last timestamp),
	 *   	collecting can not be finished (releasing file) if the active file was changes (rolled) before collecting 
	 *   	all events with the latest timestamp.				
	 * 
	 * 5. Each archived log file processed only before becoming active
	 */	
	
	public static void main(String[] args){		
		// return code of Java program
		int returnCode = 1;
		System.out.println("Start log files processing...");
		
//		 Rex patterns
		String startEventMarker = "\\w+\\s+\\w*\\s*\\w*\\s*event:\\[\\s*";
		// An event ends on a line holding only whitespace and a closing bracket; the byte offset
		// after that line is where the next event starts.
		String endEventMarker = "\\s+\\]$";
		// The zone part accepts letters, digits, plus, minus and colon, so both named zones and
		// numeric offsets match, and the line must end with a trailing number.
		String timestampFieldMarker = "\\s*timestamp=\\w+\\s+\\w+\\s+\\d+\\s+\\d+\\:\\d+\\:\\d+\\s+[\\w\\+\\-:]+\\s+\\d+$";
// timestamp parameters
		String timestampPrefix = "timestamp=";
		// An empty suffix means the timestamp runs to the end of the line.
		String timestampSuffix = "";
		// Uses HH (0 to 23), the hours Date.toString writes.
		String datePattern = "EEE MMM dd HH:mm:ss z yyyy";
		
		Date newTimeStamp=null;
				
		//  Command line parameters			
		String logFileDir;	// e.g. /opt/IBM/WebSphere/AppServer/profiles/AppSrv01/logs
		String inputFileMask;	// e.g. auditTKLM
		String outputFile;	// e.g. subAudittKLM  	
		String propsFile;   // e.g auditTKLMprop
		String platformType; // Windows or UNIX

		// Fewer than five arguments throw ArrayIndexOutOfBoundsException, which the generic catch
		// reports with exit code 1.
		try{
			logFileDir 		= args[0];
			inputFileMask 	= args[1];	// Active file name
			outputFile 		= args[2];
			propsFile		= args[3];
			platformType	= args[4];
// The most active log should be available for reading
			if (!(new File(logFileDir+System.getProperty("file.separator")+
								inputFileMask)).exists()){
				System.out.println("ERROR: Active log file "+inputFileMask+" does not exists!");
				System.exit(1);
			}
			// noEvents stops the retry loop at once; processingFinished ends it only after the
			// active file was copied and the file list stayed the same.
			boolean processingFinished = false;
			boolean noEvents = false;
			String[] recordMatchingPattern = new String[1];
			LogFilesRW logFilesRW = new LogFilesRW();
			MultiLineSource multiLineSource = new MultiLineSource(startEventMarker,endEventMarker,
					timestampFieldMarker,timestampPrefix,timestampSuffix,datePattern);
			GetTKLMLogs log = new GetTKLMLogs(logFileDir,inputFileMask,
					outputFile,propsFile,platformType); 
	
			File propFile 		= new File(log.propsFile);
			File subAuditFile 	= new File(log.outputFile);
			
			// Reading timestamp with latest processed record or 2 days ago on initial collect
			
			if(! logFilesRW.readStringByMask(propFile, timestampFieldMarker, recordMatchingPattern)){
				newTimeStamp = multiLineSource.getTimeStampForInitialCollect();
				log.timeStamp = newTimeStamp;
				System.out.println("INFO: Initial collect: timestamp for starting is "+
						newTimeStamp.toString() + " (two days ago).");
			}else{
				// not an initial collect
				newTimeStamp = multiLineSource.getTimeStampFromField(recordMatchingPattern[0]);
				log.timeStamp = newTimeStamp;
				System.out.println("INFO: Non initial collect: timestamp for starting is "+
						newTimeStamp.toString());
			}			
			
			// active log file name, example: audit-TKLM.log
			String activeLogFileName = log.inputFile;	
			
			File logFileDirectory = new File(log.logFileDir);
			
			if (! logFileDirectory.exists()){
				System.out.println("ERROR: pointed log files directory: "+
						log.logFileDir +" does not exist.");
				System.exit(1);
			}
			
// Getting sorted list of all archived TKLM log files existing as in TKLM directory
			// if no archived logs, list will contain only 1 active log
			List logFileList = log.getLogFileList(logFileDirectory,log);
				
			int i;
			int retryCounter = 0;
			long startEventIndex = 0;	
			
			if (logFileList.isEmpty()){
				System.out.println("ERROR: pointed log files directory: "+
						log.logFileDir +" does not contain any log file.");
				System.exit(1);
			}
			
// Main loop: every pass starts from the same resume point
			Date startTimeStamp = log.timeStamp;
			while((!processingFinished)&&(retryCounter<100)){				
// archived files processing					
				for (i=0;i<logFileList.size();i++){				
					File logfile = (File)logFileList.get(i);	
// considering only archived files starting from timestamp
					if (logfile.lastModified() >= (log.timeStamp.getTime())) {
						if (logfile.getName().compareTo(activeLogFileName)==0){
// Reading last timestamp and after that searching the beginning of events with similar last timestamp
// in case when are several events with the same timestamp
							String lastTimeStamp = multiLineSource.getFieldFromLastEvent(logfile, timestampFieldMarker);							
							
							long startOfEventsWithLastTimestamp = multiLineSource.getEventIndex(
									logfile, log.timeStamp);
							// Exits with code 0 because nothing in the active file is at or after
							// the stored timestamp.
							if(startOfEventsWithLastTimestamp == -1){
								System.out.println("WARNING: File content was not copied into sublog ... ");
								System.exit(0);
							}

							Date lastEventTimeStamp = multiLineSource.getTimeStampFromField(lastTimeStamp);
							// The stored timestamp moves to the last readable event's time, so the next run
							// starts from events with that time again.
							log.timeStamp = lastEventTimeStamp;							
// Looking for the last event with last timestamp							
							long endOfEventsWithLastTimestamp = multiLineSource.getEventIndex(logfile, lastEventTimeStamp);

							if(endOfEventsWithLastTimestamp == -1){
								System.out.println("ERROR: can not find last index for collecting. ");
								System.exit(0);
							}
							
// do not move the line, because it saves the result
							if (logFilesRW.processLogFile(logfile,subAuditFile,startOfEventsWithLastTimestamp,
									endOfEventsWithLastTimestamp)){
// Old list of files is saved for checking of data changes							
								List oldLogFileList = logFileList;								
								logFileList = log.getLogFileList(logFileDirectory,log);								
								// An unchanged list means no file rolled during the copy, so the
								// stored timestamp can advance.
								if (log.compareLogFileLists(oldLogFileList, logFileList)){
// timestamp will be saved into properties file only after successful passing							
										
									if (propFile.exists()){// if exists, it needs deleting for overwrite
										propFile.delete();
									}
									logFilesRW.writeUtfString(propFile,timestampPrefix+log.timeStamp.toString(),log.platformType);
									System.out.println("INFO: Last modified TKLM log file has been processed: "+
											logfile.getAbsolutePath());
									processingFinished = true;
								}else{
									// A roll happened mid-copy: the partial output is discarded
									// and the whole pass is retried.
									retryCounter++;
									if (subAuditFile.exists()){
										subAuditFile.delete();
									}
									log.timeStamp = startTimeStamp;
									break;
								}						
							}else{
								System.out.println("ERROR: can not process last modified (main) TKLM log file: "+
										logfile.getAbsolutePath());
								System.exit(1);								
							}
						}else{
							// Archived files are copied from the first event at the stored
							// timestamp to the end of the file.
							startEventIndex = multiLineSource.getEventIndex(logfile, log.timeStamp); 
							
							if(startEventIndex == -1){
								System.out.println("WARNING: File "+
										logfile.getAbsolutePath()+
										" content was not copied into sublog ... ");								
							}else if (logFilesRW.processLogFile(logfile,subAuditFile,startEventIndex,
									logfile.length())){
							System.out.println("INFO: TKLM log file has been processed: "+
									logfile.getAbsolutePath());								
							}else{
								System.out.println("WARNING: can not process TKLM log file: "+
										logfile.getAbsolutePath());								
							}
						}
					}else{
// log file last modified before timestamp
						if (logfile.getName().compareTo(activeLogFileName)==0){
							// The active file is older than the timestamp, so there is nothing
							// new; this ends the loop with return code 0.
							noEvents = true;
							returnCode = 0;
						}
					}// file was modified after timestamp
				}// for each log file betwin	
				if(noEvents){
					break;
				}
			}// While file is changed and below 100 times
			
			if(noEvents){
				System.out.println("No events to collect.");
				System.out.println("Finishing TKLM log files processing ... ");
				System.exit(0);
			}else if(processingFinished){
				System.out.println("INFO: Writing parameters into props file: "+ log.propsFile);
				System.out.println("Finishing TKLM log files processing ... ");
				System.exit(0);
			}else{
				// Reached only after 100 passes in which the file list changed each time.
				System.out.println("ERROR: Logfiles archives are produced quicker than they can be collected. "+
						"Please, change log archiving settings." );
				System.out.println("INFO: Please increase the size of active logfile to avoid such " +
						"situation in the future and repeat the collect."); 
				System.exit(1);				
			}		
			
		}catch(FileNotFoundException fnf){
			System.out.println("ERROR: File not found: " + fnf.getMessage());		
			System.exit(1);
		}catch(UnsupportedEncodingException ucex){
			System.out.println("ERROR: Encoding of file is unsupported: " + ucex.getMessage());		
			System.exit(1);
		}catch(IOException ioex){
			System.out.println("ERROR: invalid parameters. "+ioex.getMessage());
			System.exit(1);
		}catch(ParseException pe){
			System.out.println("ERROR: " + pe.getMessage());
			System.exit(1);
		}catch(Exception e){
			System.out.println("ERROR: " + e.getMessage());
			System.exit(1);
		}finally{			
			// The finally block runs after any earlier exit call fails, so it only takes effect
			// when no exit happened; returnCode stays 1 unless noEvents was set.
			System.exit(returnCode);
		}
	}
	
	private List  getLogFileList(File logFileDirectory, FilenameFilter filter){
		List listOfLogFiles=null;
		// example: audit-TKLM.log
		// select file mask like archived log files	
		File[] fileList = logFileDirectory.listFiles(filter);
		// listFiles returns null if the directory cannot be read, which would throw here.
		listOfLogFiles = new ArrayList(fileList.length);
		for (int x=0; x<fileList.length; x++) {
			listOfLogFiles.add(fileList[x]);
		}
		Collections.sort(listOfLogFiles, this);
		return  listOfLogFiles; 
	}
	
/* This method compares two lists of TKLM log files to prove that the 
*   files were not added or changed during processing 
*/
	private boolean compareLogFileLists(List listOfLogFilesBefore, List listOfLogFilesAfter){
		boolean comparison=false;
		// List equality compares File paths only, so it detects added or removed files but not
		// files that changed in place.
		if (listOfLogFilesBefore.equals(listOfLogFilesAfter)){
			comparison=true;
		}
		return comparison;		
	}
	
	/**
	 * PostCondition: returns -1 if the first file was modified earlier than the second one,
	 *  0 if both are the same and 1 if the first file was modified later
	 *  (files with the same modification time are ordered by name).
	 */
	public int compare(Object arg0, Object arg1){
		int returnValue = 0;
		long value1=0;
		long value2=0;
		if ((arg0 == null) || (arg1 == null)){
			return returnValue; // can not be;
		}
		if (!((arg0 instanceof File)&&(arg1 instanceof File))){
			return returnValue; // can not be;
		}
		File log1 = (File) arg0;
		File log2 = (File) arg1;
		value1 = log1.lastModified();
		value2 = log2.lastModified();
		if (value1 > value2){
			returnValue =1;
		}else if (value1 == value2){
			if((log1.getName().compareTo(log2.getName()))>0){
				returnValue =1;
			}else if((log1.getName().compareTo(log2.getName()))<0){
				returnValue =-1;
			}else {
				returnValue =0;
			}
		}else {
			returnValue =-1;
		}
		// Placing this after the ordering logic makes the active file compare greater in every
		// case, so it sorts last; if both arguments are the active file the result is 1, not 0.
		if(log1.getName().equals(inputFile)){// active file should be the last in list
			returnValue =1;
		}
		return returnValue;
	}
	/* Reimplemented from FilenameFilter */
	public boolean accept(File dir, String name) {
		// example: audit-TKLM.log
		return (name.startsWith(inputFile));
	}

}
