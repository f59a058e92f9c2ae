/*
 * Copies new events from a log directory into one output file and records where it stopped. main
 * reads a resume timestamp from the props file, or starts two days back, then lists every file
 * whose name begins with the active log's name, sorted by modification time. Each archive changed
 * since the resume point is appended from its first event at or after that time to its end. The
 * active log is appended up to the first event carrying its latest readable timestamp, which then
 * becomes the new resume point in the props file. If the file list changes meanwhile, the output
 * is deleted and the pass repeats.
 */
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
 * Each instance is its own FilenameFilter and Comparator, and both read inputFile, so the
 * constructor must have run before getLogFileList is used.
 */
public class GetTKLMLogs implements Comparator,FilenameFilter
{
	public String logFileDir = null;
	public String inputFile = null;
	public String outputFile = null;
	public String propsFile = null;
	public String platformType = null;
	/**
	 * The resume point: events stamped at or after it are collected. main moves it forward while
	 * reading the active log and puts it back when a pass restarts.
	 */
	public Date timeStamp = null;

	GetTKLMLogs(String logFileDir, String inputFile, String outputFile, String propsFile, String platformType)
	{
		this.logFileDir = logFileDir;
		this.inputFile = inputFile;
		this.outputFile = outputFile;
		this.propsFile = propsFile;
		this.platformType = platformType;
	}

	/**
	 * Returns the entries accepted by filter, sorted by compare, so files are visited in order of
	 * last modification.
	 */
	private List getLogFileList(File directory, FilenameFilter filter)
	{
		List list = null;

		File[] files = directory.listFiles(filter);

		list = new ArrayList(files.length);

		for (int i=0; i < files.length; ++i)
		{
			list.add(files[i]);
		}

		Collections.sort(list,this);

		return list;
	}

	public static void main(String[] args)
	{
		System.out.println("Start log files processing...");
		LogFilesRW rw;
		MultiLineSource mls;
		GetTKLMLogs gtl;
		List logFileList = null;
		List newLogFileList = null;
		long startOffset = 0;
		long endOffset = 0;
		int processed = 0;
		int cycles = 0;
		int terminationRetCode = 1;

		String strToFind = "";
		String dateFormatOnSource = "EEE MMM dd HH:mm:ss z yyyy";
		String eventStartPattern = "\\w+\\s+\\w*\\s*\\w*\\s*event:\\[\\s*";
		String eventEndPattern = "\\s+\\]$";
		// String.matches needs the whole line to match: leading blanks are allowed, then
		// "timestamp=", day name, month, day, time, zone and year in the layout dateFormatOnSource
		// parses, and nothing after the year.
		String timestampFieldPattern = "\\s*timestamp=\\w+\\s+\\w+\\s+\\d+\\s+\\d+\\:\\d+\\:\\d+\\s+[\\w\\+\\-:]+\\s+\\d+$";
		String timeStampPrefix = "timestamp=";
		// An empty suffix makes the timestamp run to the end of the line.
		String timeStampSuffix = "";
		// One-slot out-parameter that readStringByMask fills with the matching line.
		String[] line = new String[1];

		try
		{
			// Expected order: log directory, active log name, output file, props file, platform
			// type. Fewer than five arguments throw ArrayIndexOutOfBoundsException, which the last
			// catch turns into exit code 1.
			String logFileDirSPP = args[0];
			String inputFileSPP = args[1];
			String outputFileSPP = args[2];
			String propsFileSPP = args[3];
			String platformTypeSPP = args[4];
			// The active log must exist; archives alone are not collected.
			if (!(new File(logFileDirSPP, inputFileSPP)).exists())
			{
				System.out.println("ERROR: Active log file " + inputFileSPP + " does not exists!");
				Runtime.getRuntime().exit(1);
			}

			rw = new LogFilesRW();
			mls = new MultiLineSource(
					eventStartPattern, eventEndPattern, timestampFieldPattern, timeStampPrefix, timeStampSuffix, dateFormatOnSource);

			gtl = new GetTKLMLogs(logFileDirSPP,inputFileSPP,outputFileSPP,propsFileSPP,platformTypeSPP);

			File propsFileName = new File(gtl.propsFile);
			File outputFileName = new File(gtl.outputFile);

			// A line in the props file that matches timestampFieldPattern marks a repeat run; its timestamp is
			// where collection resumes.
			if (rw.readStringByMask(propsFileName, timestampFieldPattern, line))
		    {
				gtl.timeStamp = mls.getTimeStampFromField(line[0]);
				// If the stored timestamp parses under no locale, timeStamp is null here and
				// toString throws, which the general catch turns into exit code 1.
				System.out.println("INFO: Non initial collect: timestamp for starting is " + gtl.timeStamp.toString());
		    }
	        else
	        {
	        	gtl.timeStamp = mls.getTimeStampForInitialCollect();
	        	System.out.println("INFO: Initial collect: timestamp for starting is " + gtl.timeStamp.toString() + " (two days ago).");
	        }

			// Archives share the active log's name as a prefix, so only an exact name match marks
			// the active log.
			strToFind = gtl.inputFile;
			File directory = new File(gtl.logFileDir);

			if (!directory.exists())
			{
				System.out.println("ERROR: pointed log files directory: "
						+ gtl.logFileDir + " does not exist.");
				Runtime.getRuntime().exit(1);
			}

        	logFileList = gtl.getLogFileList(directory, gtl);
			if (logFileList.isEmpty())
			{
				System.out.println("ERROR: pointed log files directory: "
						+ gtl.logFileDir + " does not contain any log file.");
				Runtime.getRuntime().exit(1);
			}

            // Repeats the whole pass while archiving changes the file set under it, up to 100
            // passes, and stops as soon as the active log is copied with the file list unchanged.
            // Every pass starts from the same resume point.
            Date startTimeStamp = gtl.timeStamp;
            while ((processed == 0)&&(cycles < 100))
		    {

	            for (int i = 0; i < logFileList.size(); i++)
	            {
		            File fs = (File)logFileList.get(i);

		            // A file not modified since the resume point is passed over, as it cannot hold
		            // newer events.
		            if (fs.lastModified()>=gtl.timeStamp.getTime())
		            {
		            	if (fs.getName().compareTo(strToFind) == 0)
			            {
		            		// Read before timeStamp changes: the timestamp line of the last event
		            		// whose date parses, or "" if there is none.
		            		String timeStampField = mls.getFieldFromLastEvent(fs, timestampFieldPattern);
                			// startOffset is found using the old timestamp; timeStamp is moved
                			// forward only after this call, so the two calls bracket the new
                			// events.
                			startOffset = mls.getEventIndex(fs, gtl.timeStamp);
                			if (startOffset == -1)
                			{
                				System.out.println("WARNING: File content was not copied into sublog ... ");
	                			Runtime.getRuntime().exit(0);
                			}

                			// Advances the resume point to the last event in the active log whose
                			// timestamp reads; this value is written to the props file.
                			gtl.timeStamp = mls.getTimeStampFromField(timeStampField);
                			// endOffset is where the first event stamped at the new resume time
                			// begins, so events with exactly that time are not copied now; since
                			// getEventIndex matches at or after, the next run collects them.
                			// Example: events at 10:00, 10:05, 10:05 with resume 10:00 copy only
                			// the 10:00 event, and the next run starts at 10:05.
                			endOffset = mls.getEventIndex(fs, gtl.timeStamp);
                			if (endOffset == -1)
                			{
                				System.out.println("ERROR: can not find last index for collecting. ");
	                			Runtime.getRuntime().exit(0);
                			}

		                	if (rw.processLogFile(fs, outputFileName,
		                			startOffset, endOffset ))
		                	{
			            		// List.equals compares File paths in order, not modification
			            		// times, so only an added, removed or renamed file, or a changed
			            		// order, forces a repeat.
			            		newLogFileList = gtl.getLogFileList(directory, gtl);

			            		if (gtl.compareLogFileLists(logFileList,newLogFileList))
			            		{
		                			// writeUtfString appends and readStringByMask returns the
		                			// first matching line, so the old file is removed to keep one
		                			// current timestamp line.
		                			if (propsFileName.exists())
				                	{
				                		propsFileName.delete();
				                	}

		                			// Date.toString gives the day, month, time, zone and year
		                			// layout that timestampFieldPattern and dateFormatOnSource
		                			// read back.
		                			rw.writeUtfString(propsFileName,"timestamp=" + gtl.timeStamp.toString(),gtl.platformType);
		                			System.out.println("INFO: Last modified TKLM log file has been processed: " + fs.getAbsolutePath());
				            		processed = 1;
						    	}
			            		else
			            		{
			            			// Counts restarted passes; after 100 the while loop stops and
			            			// the run exits with 1.
			            			cycles++;

			            			logFileList = newLogFileList;
			            			// Throws away this pass's partial output so the next pass does
			            			// not write events twice, and starts that pass again from the
			            			// first file and the old resume point.
			            			if (outputFileName.exists())
				                	{
				                		outputFileName.delete();
				                	}
			            			gtl.timeStamp = startTimeStamp;
			            			break;
			            		}
		                	}
		                	else
		                	{
		                		System.out.println("ERROR: can not process last modified (main) TKLM log file: " + fs.getAbsolutePath());
		                		Runtime.getRuntime().exit(1);
		                	}
		                }
		                else
		                {
		                	// Unlike the active log, an archive is copied to its end of file, and
		                	// a -1 start only warns and moves on.
		                	startOffset = mls.getEventIndex(fs, gtl.timeStamp);
                			if (startOffset == -1)
                			{
                				System.out.println("WARNING: File " + fs.getAbsolutePath() + " content was not copied into sublog ... ");
                			}
                			else
                			{
			                	if (rw.processLogFile(fs, outputFileName, startOffset, fs.length()))
			                	{
			                		System.out.println("INFO: TKLM log file has been processed: " + fs.getAbsolutePath());
			                	}
			                	else
			                	{
			                		System.out.println("WARNING: can not process TKLM log file: " + fs.getAbsolutePath());
			                	}
                			}
		                }
		            }
		            else
		            {
		            	terminationRetCode = 0;
		            	// The active log has not changed since the resume point: nothing to collect.
		            	if (fs.getName().compareTo(strToFind) == 0)
		            	{
		            		System.out.println("No events to collect.");
		            		System.out.println("Finishing TKLM log files processing ... ");
		            		Runtime.getRuntime().exit(0);
		            	}
		            }
		        }
			}

			// processed is still 0 only when all 100 passes broke off on a changed file list,
			// since each other outcome has already exited.
			if (processed != 0)
	        {
				System.out.println("INFO: Writing parameters into props file: " + gtl.propsFile);
			}
			else
			{
				System.out.println("ERROR: Logfiles archives are produced quicker than they can be collected. Please, change log archiving settings.");
				System.out.println("INFO: Please increase the size of active logfile to avoid such situation in the future and repeat the collect.");
				Runtime.getRuntime().exit(1);
			}

			System.out.println("Finishing TKLM log files processing ... ");
			Runtime.getRuntime().exit(0);

		}
		catch (FileNotFoundException ex)
		{
			System.out.println("ERROR: File not found: " + ex.getMessage());
			Runtime.getRuntime().exit(1);
			return;
		}
		catch (UnsupportedEncodingException ex)
		{
			System.out.println("ERROR: Encoding of file is unsupported: " + ex.getMessage());
			Runtime.getRuntime().exit(1);
			return;
		}
		catch (IOException ex)
		{
			System.out.println("ERROR: invalid parameters. " + ex.getMessage());
			Runtime.getRuntime().exit(1);
			return;
		}
		catch (ParseException ex)
		{
			System.out.println("ERROR: " + ex.getMessage());
			Runtime.getRuntime().exit(1);
			return;
		}
		catch (Exception ex)
		{
			System.out.println("ERROR: " + ex.getMessage());
			Runtime.getRuntime().exit(1);
			return;
		}
		finally
		{
        	Runtime.getRuntime().exit(terminationRetCode);
		}
	}

	/**
	 * True only when both lists hold equal File paths in the same order.
	 */
	private boolean compareLogFileLists(List oldList, List newList)
	{
		boolean isSame = false;

		if (oldList.equals(newList))
			isSame = true;

		return isSame;
	}

	/**
	 * Orders by lastModified ascending, then by name: files stamped 200 and 100 sort 100 first,
	 * and two stamped 100 sort by name. A call with the active log as first argument returns 1;
	 * null or non-File arguments compare equal.
	 */
	public int compare(Object o1, Object o2)
	{
		int result = 0;

		if ((null!=o1)&&(null!=o2))
		{
			if ((o1 instanceof File)&&(o2 instanceof File))
			{
				File file1 = (File)o1;
				File file2 = (File)o2;
				long fm1 = file1.lastModified();
				long fm2 = file2.lastModified();
				if (fm1 > fm2)
				{
					result = 1;
				}
				else if (fm1 == fm2)
				{
					if (file1.getName().compareTo(file2.getName())>0)
						result = 1;
					else if (file1.getName().compareTo(file2.getName())<0)
						result = -1;
					else result = 0;
				}
				else result = -1;

				// the active log file itself is always sorted last
				if (file1.getName().equals(inputFile))
				{
					result = 1;
				}
			}
		}

		return result;
	}

	/**
	 * For active log "a.log", both "a.log" and "a.log.1" pass and "b.a.log" does not; the
	 * directory argument is not used.
	 */
	public boolean accept(File file, String name)
	{
		if (name.startsWith(inputFile))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
