/*
 * Collects new lines from a log file or a directory of dated archive logs, appends them to a temp
 * file, and stores in a props file the last copied event and its byte offset so the next run
 * resumes after it. main sets the line-ending width and calls collectLogs, which parses
 * '~'-separated arguments and looks up this log's [LOG name]/E=/P= section. It then either resumes
 * from the stored event through searchFile or searchErrFile, or on a first run starts from a date
 * two days back or from the newest error log. The search methods end in copyFile or copyErrFile,
 * which append bytes and update the shared lastEvent and lastEventPosition fields. eventFound
 * stays true once the resume point is reached, so later files are copied whole, and the static
 * returnCode collects failures and decides whether writePropsFile runs.
 */
package com.ibm.tcim.cea.gensub.itds.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Instance fields carry the resume point across every file searched in one run; static fields hold
 * run-wide settings and the result code.
 */
class GetITDSLogs {

	/**
	 * Byte offset of the last event line copied; saved as P= and used as the offset to check on
	 * the next run.
	 */
	private long lastEventPosition;
	/**
	 * Text of the last event line copied; saved as E= and compared exactly against the line found
	 * at P= next time.
	 */
	private String lastEvent;
	/**
	 * Set once the resume point is reached in some file; each later file in the same run is then
	 * copied from offset 0.
	 */
	private boolean eventFound;

	/**
	 * Bytes added after each line when stepping offsets through a log: 2 on Windows, 1 elsewhere.
	 */
	private static int lineEndLength;
	/**
	 * Shared failure flag set to 1 by any failing search or copy; collectLogs resets it to 0
	 * between the archive and active-log passes of the resume and date-based paths, so
	 * archive-pass failures do not reach the exit code.
	 */
	private static int returnCode;
	/**
	 * True when log_type starts with ERROR_LOG_TYPE; selects the error-log search and copy
	 * methods.
	 */
	private static boolean errorLogType;

	private final String auditv3 = "AuditV3"; // Log type
	private final String glp = "GLP"; // Log type
	/**
	 * Largest tail copied from one error log: 104857600 bytes, that is 100 × 1024 × 1024.
	 */
	private final long maxSize = 104857600;
	/**
	 * Matches a 23-character timestamp laid out as yyyy-MM-dd-HH:mm:ss.SSS; the unescaped '.'
	 * accepts any character before the milliseconds.
	 */
	private final String dateMatch = "(\\d\\d\\d\\d-\\d\\d-\\d\\d-\\d\\d:\\d\\d:\\d\\d.\\d\\d\\d)"; // log pattern

	/**
	 * Seeds lastEvent with a synthetic AuditV3 line dated at cal and lastEventPosition with 1. If
	 * nothing gets copied this pair is saved; when the stored line then does not match at offset
	 * 1, searchEventInFile falls back to searchDateInFile with the date embedded here.
	 */
	public GetITDSLogs(Calendar cal) {
		lastEventPosition = 1;
		returnCode = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		lastEvent = "AuditV3--" + sdf.format(cal.getTime()) + ".000-02:00" + "--V3 Unbind--bindDN: cn=root--client:" + " 127.0.0.1:404--connectionID: 5005--received: " + sdf.format(cal.getTime()) + ".247-02:00--Success";
		eventFound = false;
	}

	/**
	 * Main function of class.
	 */
	public static void main(String[] args) {
		java.util.Calendar cal = Calendar.getInstance();

		errorLogType = false;
		// os.name starting with W is taken as Windows, whose CRLF line ends are two bytes; offset
		// arithmetic in the search and copy methods adds this width after each line.
		if (System.getProperty("os.name").startsWith("W"))
			lineEndLength = 2; // Windows
		else
			lineEndLength = 1;

		// collectLogs returns the shared returnCode; 1 means a failure was recorded somewhere and
		// the process exits with status 1.
		if (collectLogs(args, cal) == 1) {
			writeLogFile("Process finished (exit code 1)");
			System.exit(1);
		}
		writeLogFile("Process finished (exit code 0)");
		System.exit(0);

	}

	/**
	 * Collect function takes ITDS server log files and collects it's content
	 * 
	 * @param args
	 *          configuration parameters
	 * @param cal
	 *          date for log collection must be calculated from current date
	 * @return exit code (0 on success, 1 on failure)
	 */
	public static int collectLogs(String[] args, java.util.Calendar cal) {
		try {
			// Stored resume point for this log: leventline is the E= text and lpos the P= offset;
			// they stay empty and 0 when no section is found.
			String leventline = new String();
			long lpos = 0;
			// Becomes 1 only when the props file holds a section for this log, choosing resume
			// over initial collect.
			int isStatefull = 0;
			// Set when the props file cannot be read, which blocks rewriting it at the end.
			int err = 0;
			/*
			 * Take input parameters
			 */
			Hashtable params = parseArgs(args);

			/*
			 * Take parameters
			 */
			String tempFile = new String();
			tempFile = (String) params.get("temp_file");
			String actlog = (String) params.get("act_log");
			String archlog = (String) params.get("aud_log_arch");
			String logtype = (String) params.get("log_type");
			String propsFileName = (String) params.get("props_file");

			errorLogType = logtype.startsWith("ERROR_LOG_TYPE");

			// Calendar is lenient by default, so a day-of-month below 1 rolls into the previous
			// month; the time of day is kept. This date seeds the synthetic event and the initial
			// date-based search.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), (cal.get(Calendar.DAY_OF_MONTH) - 2)); // Get events from 2 days back
			GetITDSLogs audit = new GetITDSLogs(cal);

			// The file name serves both as the props section key and as the suffix that archive
			// file names must end with after their last '_'.
			String logname = new File(actlog).getName();

			// When the archive path equals the active log, the archive becomes the log's
			// directory: /logs/audit.log turns into /logs/, which is then scanned for names like
			// yyyy-MM-dd-HH_mm_audit.log.
			if (actlog.compareTo(archlog) == 0) {
				archlog = actlog.substring(0, actlog.length() - logname.length());
			}
			writeLogFile("Collect Log Type: " + logname);

			File propsFile = new File(propsFileName);
			long lastpos = 0;
			writeLogFile("Reading actuator state information");
			// The props file holds three-line sections '[LOG name]', 'E=<event>', 'P=<offset>'.
			// lastpos ends as the header's offset when this log's section is found, otherwise as
			// the file length.
			if (propsFile.exists()) {
				try {
					long startPos = 0;
					while (startPos < propsFile.length()) {
						lastpos = startPos;
						String line = (readString(propsFile, startPos));
						// The +1 is the single '\n' that writePropsFile puts after each line,
						// independent of lineEndLength.
						startPos = startPos + byteLength(line) + 1;
						// Needs more than 10 characters, so a header must be '[LOG ' plus at least
						// six more, such as '[LOG a.log]' with 11.
						if (line.length() > 2 * 5) {
							String checkValue = line.substring(0, "[LOG ".length());
							if (checkValue.compareTo("[LOG ") == 0) {
								// The name is the text between '[LOG ' and the final character,
								// which is taken to be ']'.
								if (logname.compareTo(line.substring("[LOG ".length(), line.length() - 1)) == 0) {
									isStatefull = 1;
									String lasteventline = (readString(propsFile, startPos));
									startPos = startPos + byteLength(lasteventline) + 1;
									checkValue = lasteventline.substring(0, "E=".length());
									if (checkValue.compareTo("E=") == 0)
										leventline = lasteventline.substring("E=".length(), lasteventline.length());
									String lastposline = (readString(propsFile, startPos));
									startPos = startPos + byteLength(lastposline) + 1;
									checkValue = lastposline.substring(0, "P=".length());
									if (checkValue.compareTo("P=") == 0)
										lpos = Long.parseLong(lastposline.substring("P=".length(), lastposline.length()));
									break;
								}
							}
						}
						// Reaching the exact end without a match leaves lastpos at the file
						// length, which tells writePropsFile to append a new section.
						if (startPos == propsFile.length())
							lastpos = startPos;
					}
				} catch (NullPointerException npe) {
					// A header that is the last line reads a null E line and lands here; err stays
					// 0, so the props file is still rewritten.
					writeLogFile("Error reading props file: ");
				} catch (IOException ioe) {
					writeLogFile("Error reading props file: " + propsFile.getName() + "  " + ioe.getMessage());
					err = 1;
				}
			} else {
				writeLogFile("Props file does not exist. This is initial collect");
			}
			// 'E=null' with P=0 is what an empty error log leaves behind (see searchErrFile); such
			// a record is ignored and the initial collect runs.
			if ((lpos == 0) && (leventline.compareTo("null") == 0)) {
				writeLogFile("Previous collect did not find out any record in log files. The initial collect is used.");
				isStatefull = 0;
			}
			// Archive files are searched before the active log so events are appended in time
			// order; eventFound carries over, so once the stored event is met everything after it,
			// across files, is copied.
			if (isStatefull != 0) {
				if (errorLogType) {
					audit.searchErrFile(leventline, lpos, archlog, logname, tempFile);
					returnCode = 0;
					audit.searchErrFile(leventline, lpos, actlog, logname, tempFile);
				} else {
					audit.searchFile(leventline, lpos, archlog, logname, tempFile);
					returnCode = 0;
					audit.searchFile(leventline, lpos, actlog, logname, tempFile);
				}
			} else {
				if (errorLogType) {
					// Initial error collect: copy the newest non-empty error log, trying the
					// active log, then the archive, then the active log again with bFlag set so
					// that even an empty log is taken and counts as done.
					boolean bol = audit.searchErrFile(actlog, logname, tempFile, false);
					if (!bol) {
						if (!audit.searchErrFile(archlog, logname, tempFile, false)) {
							if (audit.searchErrFile(actlog, logname, tempFile, true))
								returnCode = 0;
						}
					}
				} else {
					// Initial audit collect: copy entries dated after cal, two days back, from the
					// archives and then the active log.
					audit.searchFile(cal.getTime(), archlog, logname, tempFile);
					returnCode = 0;
					audit.searchFile(cal.getTime(), actlog, logname, tempFile);
				}
			}
			// The props file is updated only when no step failed, so a failed run resumes from the
			// earlier record next time.
			if ((returnCode == 0) && (err == 0))
				audit.writePropsFile(propsFile, logname, lastpos);
		} catch (Exception e) {
			// Any unexpected exception, including bad arguments from parseArgs, sets the exit code
			// to 1; when it occurs before writePropsFile the props file is left as it was.
			e.printStackTrace();
			returnCode = 1;
		}
		return returnCode;

	}

	/**
	 * Output function. Writes to console.
	 */
	public static void writeLogFile(String s) {
		Calendar cal = Calendar.getInstance();

		String logStr = "[" + cal.getTime() + "] " + s;
		System.out.println(logStr);
	}

	/**
	 * Function writes current actuator state to props file
	 */
	public void writePropsFile(File propsFile, String logname, long lastpos) throws IOException {
		try {
			RandomAccessFile inputProp = new RandomAccessFile(propsFile, "rw");
			int i = 0;
			String fileName = propsFile.getPath();
			// Counting lines first sizes the output array; replacing this log's three-line section
			// keeps the count unchanged.
			while (inputProp.getFilePointer() < inputProp.length()) {
				inputProp.readLine();
				i++;
			}
			// An empty file gets room for exactly one new section.
			if (i == 0)
				i = 3;
			String[] writeLog = new String[i];
			writeLogFile("Writing actuator state information");

			for (int t = 0; t < i; t++)
				writeLog[t] = new String();
			i = 0;
			inputProp.seek(0);
			// lastpos lies inside the file only when collectLogs found this log's section; then
			// the file is rebuilt line by line, otherwise the new section is appended.
			if (inputProp.length() > lastpos) {
				while (inputProp.getFilePointer() < inputProp.length()) {
					// The pointer advances a whole line at a time from 0, so it lands on lastpos
					// exactly at the section header; the three old lines are swapped for the
					// current lastEvent and lastEventPosition.
					if (inputProp.getFilePointer() == lastpos) {
						writeLog[i] = "[LOG " + logname + "]";
						i++;
						writeLog[i] = "E=" + lastEvent;
						i++;
						writeLog[i] = "P=" + lastEventPosition;
						i++;
						inputProp.readLine();
						inputProp.readLine();
						inputProp.readLine();
					} else {
						// readString decodes the line with file.encoding from the same byte offset
						// that readLine then moves past.
						writeLog[i] = (readString(propsFile, inputProp.getFilePointer()));
						inputProp.readLine();
						i++;
					}
				}
				inputProp.close();

				// The old file is removed so the appending writes below create it afresh with the
				// buffered lines in their original order.
				propsFile.delete();
			} else {
				// No section for this log: the existing file stays and the three new lines are
				// appended after its content.
				writeLog[i] = "[LOG " + logname + "]";
				i++;
				writeLog[i] = "E=" + lastEvent;
				i++;
				writeLog[i] = "P=" + lastEventPosition;
				i++;
				inputProp.seek(lastpos);
			}
			for (int t = 0; t < i; t++) {
				// Each line ends with '\n', the single-byte ending collectLogs counts when
				// stepping through this file.
				writeString(fileName, writeLog[t] + "\n");
			}
		} catch (IOException ioe) {
			writeLogFile("Error writing props file: <" + propsFile.getName() + ">  " + ioe.getMessage());
			returnCode = 1;
		}
	}

	/**
	 * Find event in log file
	 */
	public void searchEventInFile(String event, long lastpos, File log, String dest) throws ParseException, IOException {
		File buf = new File(dest);
		Calendar cal = Calendar.getInstance();
		Calendar logCal = Calendar.getInstance();

		// cal holds the stored event's time, used to tell whether this file could still contain
		// that event.
		cal.setTime(this.getDateFromEvent(event));
		// An empty file counts as reaching the resume point, so later files are copied whole;
		// copyFile itself adds nothing from a zero-length file.
		if (log.length() == 0) {
			this.eventFound = true;
			writeLogFile("Log file " + log.getAbsolutePath() + " is empty.");
		}

		try {
			// Resume point already reached in an earlier file: take this one from its first byte.
			if (this.eventFound) {
				this.copyFile(log, buf, 0);
			} else {
				logCal.setTime(this.getDateFromEvent(readString(log, 0)));
				// Check if last collect has been done quite a while ago and archive
				// which contains previously collected log has been deleted
				if (logCal.getTimeInMillis() > cal.getTimeInMillis()) {
					writeLogFile("Either last collect was performed too long ago or the archived log file was deleted.");
					writeLogFile("The collect will be performed from the last collect date. Some information can be lost");
					this.copyFile(log, buf, 0);
					this.eventFound = true;
				} else {
					try {
						// The stored offset must still start exactly the stored line; any change
						// to the file before that offset makes the comparison fail and the date
						// search below takes over.
						String line = (readString(log, lastpos));
						if (line.compareTo(event) == 0) {
							this.lastEventPosition = lastpos;
							this.lastEvent = event;
							this.eventFound = true;
							boolean nextEventFound = false;
							// For AuditV3 and timestamped events, following lines that start with
							// neither are treated as part of the stored event and skipped until
							// the next event line.
							if ((event.substring(0, this.auditv3.length()).compareTo(this.auditv3) == 0)
									|| (event.substring(0, "0000-00-00-00:00:00.000".length()).matches(dateMatch))) {
								while (nextEventFound == false) {
									// lineEndLength is 2 on Windows and 1 elsewhere, so this offset
									// assumes the platform's own line ending in the log.
									lastpos = lastpos + byteLength(line) + lineEndLength;
									// Running into end of file means nothing newer exists; -1
									// makes copyFile add nothing and return early, so lastEvent
									// keeps the stored event.
									if (lastpos == log.length()) {
										lastpos = -1;
										break;
									}
									line = (readString(log, lastpos));
									// A line too short for these checks throws and is skipped like
									// a continuation line.
									try {
										if ((line.substring(0, this.auditv3.length()).compareTo(this.auditv3) == 0)
												|| (line.substring(0, "0000-00-00-00:00:00.000".length()).matches(dateMatch)))
											nextEventFound = true;
									} catch (StringIndexOutOfBoundsException sioobe) {
									}
								}
							} else {
								// Other formats are one line per event. On Unix, a 120-byte event
								// at offset 1000 gives 1000 + 120 + 1 = 1121 as the copy start.
								lastpos = lastpos + byteLength(line) + lineEndLength;

							}
							this.copyFile(log, buf, lastpos);
						}
					} catch (NullPointerException npe) {
						// A null line, from an offset at or past end of file, ends the attempt
						// quietly; eventFound stays false and the date search runs.
						System.out.println("");
					} catch (IOException ioe) {
						writeLogFile("Failure collecting: chunk < " + buf.getName() + " > from < " + log.getName() + " >" + "  " + ioe.getMessage());
						GetITDSLogs.returnCode = 1;
					}
				}
				// Stored event not found here: copy from the first event dated after it.
				if (!this.eventFound)
					this.searchDateInFile(cal.getTime(), log, buf);
			}
		} catch (IOException ioe) {
			writeLogFile("Failure collecting: " + buf.getName() + " " + "to " + log.getName() + ioe.getMessage());
			GetITDSLogs.returnCode = 1;
		}
	}

	/**
	 * Find event in error log file
	 */
	public void searchEventInErrFile(String event, long lastpos, File log, String dest, boolean bFlag) throws ParseException, IOException {
		File buf = new File(dest);

		if (log.length() == 0) {
			this.eventFound = true;
			writeLogFile("Log file " + log.getAbsolutePath() + " is empty.");
		}

		try {
			if (this.eventFound) {
				this.copyErrFile(log, buf, 0);
			} else {
				try {
					// Error logs are not dated here; the stored offset must be inside the file and
					// start exactly the stored line.
					if (log.length() > lastpos) {
						String line = (readString(log, lastpos));
						if (line.compareTo(event) == 0) {
							this.lastEventPosition = lastpos;
							this.lastEvent = event;
							this.eventFound = true;

							// Copies from the line after the stored event: a three-byte line at
							// offset 96 on Unix gives 96 + 3 + 1 = 100.
							this.copyErrFile(log, buf, lastpos + byteLength(line) + lineEndLength);
						}
					}
				} catch (NullPointerException npe) {
					System.out.println("");
				} catch (IOException ioe) {
					writeLogFile("Failure collecting: chunk < " + buf.getName() + " > from < " + log.getName() + " >" + "  " + ioe.getMessage());
					GetITDSLogs.returnCode = 1;
				}
				if (!this.eventFound) {
					// bFlag is true when a single file rather than a directory is searched; then a
					// missing event means the whole file is copied.
					if (bFlag) {
						this.copyErrFile(log, buf, 0);
						writeLogFile("Can not find last collected event in logs. Active log content will be copied. Some information will be lost.");
					}
				}
			}
		} catch (Exception e) {
			writeLogFile("Failure collecting: " + buf.getName() + " " + "to " + log.getName() + e.getMessage());
			GetITDSLogs.returnCode = 1;
		}
	}

	/**
	 * Find event in directory
	 */
	public void searchFile(String event, long lastpos, String src, String logtype, String dest) throws IOException, ParseException {
		File log = new File(src);
		File[] files;
		// A directory is read as this log's dated archive files, oldest first, so events are
		// appended in time order and eventFound from one file carries to the next.
		if (log.isDirectory()) {
			files = sortListOfFiles(src, logtype);
			for (int t = 0; t < files.length; t++)
				try {
					if ((files[t].getName().lastIndexOf("_") > 0) && (files[t].getName().substring(files[t].getName().lastIndexOf("_") + 1).compareTo(logtype) == 0)) {
						System.out.println(files[t].getName());
						// The same stored offset is tried in each file until one holds the stored
						// line there.
						searchEventInFile(event, lastpos, files[t], dest);
					}
				} catch (StringIndexOutOfBoundsException sioobe) {
				}

		} else {
			if (log.exists()) {
				searchEventInFile(event, lastpos, log, dest);
			} else {
				writeLogFile("Wrong path < " + src + " > ");
				GetITDSLogs.returnCode = 1;
			}
		}

	}

	/**
	 * Find event in directory
	 */
	public void searchErrFile(String event, long lastpos, String src, String logtype, String dest) throws IOException, ParseException {
		File log = new File(src);
		File[] files;
		if (log.isDirectory()) {
			files = sortListOfFiles(src, logtype);
			for (int t = 0; t < files.length; t++)
				try {
					if ((files[t].getName().lastIndexOf("_") > 0) && (files[t].getName().substring(files[t].getName().lastIndexOf("_") + 1).compareTo(logtype) == 0)) {
						System.out.println(files[t].getName());
						// Inside a directory bFlag is false, so a file without the stored event
						// contributes nothing.
						searchEventInErrFile(event, lastpos, files[t], dest, false);
					}
				} catch (StringIndexOutOfBoundsException sioobe) {
				}

		} else {
			if (log.exists()) {
				// A single file gets bFlag true, so it is copied whole when the event is not
				// found.
				searchEventInErrFile(event, lastpos, log, dest, true);
			} else {
				writeLogFile("Wrong path < " + src + " > ");
				GetITDSLogs.returnCode = 1;
			}
		}

	}

	/**
	 * Find date of log entry to start copy after this date
	 */
	public void searchFile(Date date, String src, String logtype, String dest) throws IOException, ParseException {

		Calendar cal = Calendar.getInstance();
		File buf = new File(dest);

		File log = new File(src);

		String nextdate = new String();
		String onedateAfter = new String();
		String savdate = new String();

		// Names are matched by their leading yyyy-MM-dd: the start day, the next day and the day
		// after, which from collectLogs spans two days back to today.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		savdate = sdf.format(date);

		cal.setTime(date);
		// Lenient Calendar rolls day overflow into the next month or year.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + 1);
		nextdate = sdf.format(cal.getTime());
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + 1);
		onedateAfter = sdf.format(cal.getTime());

		if (log.isDirectory()) {
			File[] files = sortListOfFiles(src, logtype);
			for (int t = 0; t < files.length; t++) {
				try {
					// Archive files named for other days are skipped; names shorter than 10
					// characters throw and are skipped too.
					if (((files[t].getName().substring(0, onedateAfter.length()).compareTo(onedateAfter) == 0)) || ((files[t].getName().substring(0, nextdate.length()).compareTo(nextdate) == 0)) || ((files[t].getName().substring(0, savdate.length()).compareTo(savdate) == 0))) {
						if ((files[t].getName().substring(files[t].getName().lastIndexOf("_") + 1).compareTo(logtype) == 0) && (files[t].getName().lastIndexOf("_") > 0)) {
							// eventFound carries across these files, so after the first event past
							// date is found each later file is copied whole.
							searchDateInFile(date, files[t], buf);
						}
					}

				} catch (StringIndexOutOfBoundsException sioobe) {
				}

			}
		} else {
			if (log.exists()) {
				searchDateInFile(date, log, buf);

			} else {
				writeLogFile("Wrong path < " + src + " > ");
				GetITDSLogs.returnCode = 1;
			}
		}
	}

	/**
	 * Copy the newest non-empty error log (at most maxSize bytes from its end)
	 */
	public boolean searchErrFile(String src, String logtype, String dest, boolean bFlag) throws ParseException, IOException {
		boolean copied = false;
		File buf = new File(dest);

		File log = new File(src);

		// Files are sorted oldest first, so the loop runs from the end to try the newest first.
		if (log.isDirectory()) {
			File[] files = sortListOfFiles(src, logtype);
			if (files.length > 0) {
				for (int i = files.length; i > 0; i--) {
					// Only the last maxSize bytes of a larger file are copied: a 150 MiB log
					// starts at offset 50 MiB.
					if (files[i - 1].length() > maxSize) {
						copyErrFile(files[i - 1], buf, files[i - 1].length() - maxSize);
						copied = true;
						break;
					} else if (files[i - 1].length() > 1) {
						copyErrFile(files[i - 1], buf, 0);
						copied = true;
						break;
					} else
						writeLogFile("Log file < " + files[i - 1].toString() + " > is empty.");

				}
				if (!copied) {
					// With every file empty the newest is still taken; for a zero-length file
					// nothing is appended, lastEvent becomes null and the P=0, E=null record
					// collectLogs ignores is saved.
					copyErrFile(files[files.length - 1], buf, 0);
					copied = true;
				}
			}
		} else {
			if (log.exists()) {
				if (log.length() > maxSize) {
					copyErrFile(log, buf, log.length() - maxSize);
					copied = true;
				} else if (log.length() > 1) {
					copyErrFile(log, buf, 0);
					copied = true;
				} else if (!bFlag) {
					writeLogFile("Log file < " + log.toString() + " > is empty.");
				} else {
					copyErrFile(log, buf, 0);
					writeLogFile("Log files do not contain any event.");
					copied = true;
				}

			} else {
				writeLogFile("Wrong path < " + src + " > ");
				GetITDSLogs.returnCode = 1;
			}
		}
		// True once a file was chosen, even if it added no bytes.
		return copied;
	}

	/**
	 * Find date of log entry to start copy after this date
	 */
	public void searchDateInFile(Date date, File src, File dest) throws ParseException, IOException {

		try {
			String line = new String();
			long pos = 0;
			boolean flag = false;
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			Calendar logCal = Calendar.getInstance();

			// Resume point already reached: take the whole file.
			if (this.eventFound) {
				this.copyFile(src, dest, 0);
			} else {
				// Scans forward from offset 0 for the first event line dated strictly after date;
				// end of file sets pos to -1 so copyFile adds nothing.
				while (flag == false) {
					line = (readString(src, pos));
					if (line == null) {
						flag = true;
						pos = -1;
					} else {
						try {
							// Event lines start with AuditV3, have GLP at column 22 or 23, start
							// with a timestamp, or contain GLP after column 0. The column-23 test
							// throws for lines under 26 characters, so short lines not starting
							// with AuditV3 are skipped as non-events.
							if ((line.substring(0, this.auditv3.length()).compareTo(this.auditv3) == 0) || (line.substring(23, 23 + 3).compareTo(this.glp) == 0) || (line.substring(22, 22 + 3).compareTo(this.glp) == 0) || (line.substring(0, "0000-00-00-00:00:00.000".length()).matches(dateMatch)) || (line.indexOf(this.glp)) > 0) {

								logCal.setTime(this.getDateFromEvent(line));

								// Equal times do not stop the scan, so an event with exactly the
								// given timestamp counts as already collected.
								if (logCal.getTimeInMillis() > cal.getTimeInMillis()) {
									flag = true;
									this.eventFound = true;
								} else {
									pos = pos + byteLength(line) + lineEndLength;
								}
							} else {
								pos = pos + byteLength(line) + lineEndLength;
							}
						} catch (StringIndexOutOfBoundsException sioobe) {
							pos = pos + byteLength(line) + lineEndLength;
						}
					}
				}

				this.copyFile(src, dest, pos);
			}
		} catch (IOException ioe) {
			writeLogFile("Failure collecting: " + dest.getName() + " " + "to " + src.getName() + ioe.getMessage());
			GetITDSLogs.returnCode = 1;
		}
	}

	/**
	 * Sort list of files in direction according to their dates
	 */
	public File[] sortListOfFiles(String src, String logtype) throws ParseException, IOException {
		File log = new File(src);

		int s = 0;
		// listFiles gives no defined order, hence the sort below.
		File[] listfiles = log.listFiles();
		File tmp;
		int t;
		Calendar cal = Calendar.getInstance();
		Calendar cal1 = Calendar.getInstance();

		// File names must start with 16 characters like 2000-01-31-22_30, with a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH_mm");
		// Two passes over the listing: count matching names to size the array, then fill it.
		for (t = 0; t < listfiles.length; t++) {
			if ((listfiles[t].getName().lastIndexOf("_") > 0) && (listfiles[t].getName().substring(listfiles[t].getName().lastIndexOf("_") + 1).compareTo(logtype) == 0))
				s++;
		}
		File[] files = new File[s];
		s = 0;
		for (t = 0; t < listfiles.length; t++) {
			if ((listfiles[t].getName().lastIndexOf("_") > 0) && (listfiles[t].getName().substring(listfiles[t].getName().lastIndexOf("_") + 1).compareTo(logtype) == 0)) {
				files[s] = listfiles[t];
				s++;
			}
		}

		// Bubble sort, ascending by the timestamp in each name's first 16 characters; each pass
		// settles the latest remaining file at the end, so s shrinks by one. Equal timestamps are
		// not swapped and keep listing order; a name that fails to parse throws ParseException to
		// the caller.
		boolean flag = true;
		while (flag) {
			flag = false;
			s--;
			for (t = 0; t < s; t++) {
				cal1.setTime(sdf.parse(files[t].getName().substring(0, 16)));
				cal.setTime(sdf.parse(files[t + 1].getName().substring(0, 16)));

				if (cal1.getTimeInMillis() > cal.getTimeInMillis()) {
					tmp = files[t];
					files[t] = files[t + 1];
					files[t + 1] = tmp;
					flag = true;
				}
			}
		}
		return files;
	}

	/**
	 * Setup date for event in log
	 */
	public Date getDateFromEvent(String event) throws ParseException, UnsupportedEncodingException {
		java.util.Locale loc = Locale.getDefault();
		Date dt = new Date();
		String DateString = new String();
		// Default pattern; if no check below matches, DateString stays empty, parsing fails and
		// the current time is returned.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa", loc);
		sdf.setLenient(true);

		// The checks run in order and each match replaces the format and text, so the last
		// matching check decides.
		try {

			if ((event.indexOf(this.glp) > 0) && (event.substring(0, event.indexOf(this.glp) + 3).matches("((\\d{2}.\\d{2}.\\d{2})\\s(\\d{2}.\\d{2}.\\d{2}\\s" + this.glp + "))"))) {

				sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", loc);
				sdf.setLenient(true);

				DateString = event.substring(0, event.indexOf(this.glp) - 1);
			}

			if ((event.indexOf(this.glp) > 0) && (event.substring(0, event.indexOf(this.glp) + 3).matches("((\\d{2}.\\d{2}.\\d{4})\\s(\\d{2}:\\d{2}:\\d{2}\\s" + this.glp + "))"))) {
				sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss", loc);
				sdf.setLenient(true);

				DateString = event.substring(0, event.indexOf(this.glp) - 1);
			}

			if ((event.indexOf(this.glp) > 0) && (event.substring(0, event.indexOf(this.glp) + 3).matches("((\\d{2}.\\d{2}.\\d{2})\\s(\\d{2}.\\d{2}.\\d{2})\\s(AM|PM)\\s" + this.glp + ")"))) {

				sdf = new SimpleDateFormat("MM/dd/yy hh:mm:ss aa", loc);
				sdf.setLenient(true);

				DateString = event.substring(0, event.indexOf(this.glp) - 1);
			}

			/**
			 * Setup date format for AUDIT log
			 */
			if (event.substring(0, this.auditv3.length()).compareTo(this.auditv3) == 0) {
				sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS", loc);
				sdf.setLenient(true);

				// After the 9-character 'AuditV3--' prefix, characters 9 to 31 hold the
				// yyyy-MM-dd-HH:mm:ss.SSS timestamp.
				DateString = event.substring(9, 32);
			}

			if (event.substring(23, 23 + 3).compareTo(this.glp) == 0) {
				sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", loc);
				sdf.setLenient(true);

				// MM/dd/yyyy hh:mm:ss aa is 22 characters, then a space and GLP at column 23.
				DateString = event.substring(0, 22);
			}

			if (event.substring(22, 22 + 3).compareTo(this.glp) == 0) {
				sdf = new SimpleDateFormat("MMM dd HH:mm:ss yyyy", loc);
				sdf.setLenient(true);

				// MMM dd HH:mm:ss yyyy is 20 characters; month names follow the default locale.
				DateString = event.substring(0, 20);
			}

			if (event.substring(21, 21 + 3).compareTo(this.glp) == 0) {
				sdf = new SimpleDateFormat("MMM dd HH:mm:ss yyyy", loc);
				sdf.setLenient(true);

				DateString = event.substring(0, 20);
			}

			if (event.substring(0, "0000-00-00-00:00:00.000".length()).matches(dateMatch)) {
				sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS", loc);
				sdf.setLenient(true);

				// A line starting with a 23-character timestamp uses it directly.
				DateString = event.substring(0, 23);
			}

			dt = sdf.parse(DateString);

		} catch (ParseException ex) {
			// An unparsable text leaves dt at the current time.
			writeLogFile("Unknown Date Format: <" + DateString + ">");
		} catch (NullPointerException npe) {
			writeLogFile("Wrong event: <" + event + ">");
		}
		sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS", loc);
		// Formatting and reparsing keeps the value at millisecond precision in the default time
		// zone.
		return sdf.parse(sdf.format(dt));
	}

	/**
	 * Reads log file from beginnig of copy to end of the log.
	 */
	public void copyFile(File src, File dest, long pos) throws IOException {
		// Both files are closed on every return and on an I/O error.
		try (RandomAccessFile input = new RandomAccessFile(src, "r");
				RandomAccessFile output = new RandomAccessFile(dest, "rw")) {
			byte[] buf = new byte[512 * 1024];
			long startPos = 0;
			boolean flag = false;
			// Offsets below 0 or at or past the end leave nothing to copy; returning here also
			// keeps lastEvent and lastEventPosition unchanged.
			if ((pos >= input.length()) || (pos < 0))
				return;
			input.seek(pos);
			// Appends after whatever earlier files already put in dest.
			output.seek(output.length());
			writeLogFile("Collect file " + src.getName());
			int i = 0;
			while ((i = input.read(buf, 0, buf.length)) > 0) {
				output.write(buf, 0, i);
			}

			// Steps back one byte at a time from the final byte, reading the text from each
			// offset, until some offset starts like an event line; the first hit is the latest
			// such offset. The final byte alone usually reads as an empty line, which throws and
			// is passed over.
			startPos = src.length();
			input.close();
			output.close();
			// Walk backwards to find the last event line in the file
			do {
				startPos--;
				String line = readString(src, startPos);
				try {
					if (line.substring(0, "0000-00-00-00:00:00.000".length()).matches(dateMatch)) {
						lastEventPosition = startPos;
						lastEvent = line;
						flag = true;
					}

					// Month-name dates followed by GLP at column 22 or 21.
					if ((line.substring(22, 22 + 3).compareTo(this.glp) == 0) && (line.substring(4, 4 + "00 00:00:00 0000".length()).matches("(\\d\\d \\d\\d:\\d\\d:\\d\\d \\d\\d\\d\\d)"))) {
						lastEventPosition = startPos;
						lastEvent = line;
						flag = true;
					}
					if ((line.substring(21, 21 + 3).compareTo(this.glp) == 0) && (line.substring(4, 4 + "00 00:00:00 0000".length()).matches("(\\d\\d \\d\\d:\\d\\d:\\d\\d \\d\\d\\d\\d)"))) {
						lastEventPosition = startPos;
						lastEvent = line;
						flag = true;
					}

					// MM/dd/yyyy hh:mm:ss dates followed by GLP at column 23.
					if ((line.substring(23, 23 + 3).compareTo(this.glp) == 0) && (line.substring(0, "00/00/0000 00:00:00".length()).matches("(\\d\\d/\\d\\d/\\d\\d\\d\\d \\d\\d:\\d\\d:\\d\\d)"))) {
						lastEventPosition = startPos;
						lastEvent = line;
						flag = true;
					}

					// Two-digit-group dates ending just before ' GLP'.
					if ((line.indexOf(this.glp) > 0) && (line.substring(0, line.indexOf(this.glp) - 1).matches("((\\d{2}.\\d{2}.\\d{2})\\s(\\d{2}.\\d{2}.\\d{2}))"))) {
						lastEventPosition = startPos;
						lastEvent = line;
						flag = true;
					}
					if ((line.indexOf(this.glp) > 0) && (line.substring(0, line.indexOf(this.glp) - 1).matches("((\\d{2}.\\d{2}.\\d{4})\\s(\\d{2}:\\d{2}:\\d{2}))"))) {
						lastEventPosition = startPos;
						lastEvent = line;
						flag = true;
					}
					if ((line.indexOf(this.glp) > 0) && (line.substring(0, line.indexOf(this.glp) + 3).matches("((\\d{2}.\\d{2}.\\d{2})\\s(\\d{2}.\\d{2}.\\d{2})\\s(AM|PM)\\s" + this.glp + ")"))) {
						lastEventPosition = startPos;
						lastEvent = line;
						flag = true;
					}
				} catch (StringIndexOutOfBoundsException sioobe) {
					// In a do-while, continue jumps to the condition, so the scan steps back
					// another byte.
					continue;
				}
			} while (flag == false);

			writeLogFile("Success collecting: " + src.getName());
		} catch (IOException ioe) {
			writeLogFile("Failure collecting: " + src.getName() + " " + "to " + dest.getName() + ioe.getMessage());
			GetITDSLogs.returnCode = 1;
		}
	}

	/**
	 * Reads error log file from beginnig of copy to end of the log.
	 */
	public void copyErrFile(File src, File dest, long pos) {
		// Both files are closed on every return and on an I/O error.
		try (RandomAccessFile input = new RandomAccessFile(src, "r");
				RandomAccessFile output = new RandomAccessFile(dest, "rw")) {
			byte[] buf = new byte[512 * 1024];
			long startPos = 0;
			// Unlike copyFile, pos equal to the length passes; nothing is copied but the last line
			// is still recorded.
			if ((pos > input.length()) || (pos < 0))
				return;
			input.seek(pos);
			output.seek(output.length());
			writeLogFile("Collect file " + src.getName());
			int i = 0;
			while ((i = input.read(buf, 0, buf.length)) > 0) {
				output.write(buf, 0, i);
			}

			// The last line is found by reading the whole file from offset 0, not from pos.
			startPos = 0;
			output.close();

			String line = new String();
			input.seek(startPos);

			// Remember the position of the last line as the last event
			while ((line = input.readLine()) != null)
				startPos = input.getFilePointer() - line.length() - lineEndLength;
			// RandomAccessFile.readLine maps each byte to one char, so line.length() is the byte
			// count: a three-byte last line ending at pointer 100 on Unix gives 100 − 3 − 1 = 96.
			// An empty file leaves 0 and a null lastEvent.
			input.seek(startPos);
			line = (readString(src, startPos));
			lastEventPosition = startPos;
			lastEvent = line;
			input.close();

			writeLogFile("Success collecting: " + src.getName());
		} catch (IOException ioe) {
			writeLogFile("Failure collecting: " + src.getName() + " " + "to " + dest.getName() + ioe.getMessage());
			GetITDSLogs.returnCode = 1;
		}
	}

	/**
	 * Function joins 'args[]' and parses '~'-separated 'key?value' pairs into a
	 * table of parameters
	 */
	public static Hashtable parseArgs(String[] args) throws Exception {
		Hashtable ht = new Hashtable();

		// Arguments are concatenated with nothing between them: ['a?b', '~c?d'] becomes 'a?b~c?d',
		// and space-separated pieces of one value are joined without spaces.
		String cmdString = "";
		for (int i = 0; i < args.length; i++) {
			cmdString += args[i];
		}
		try {
			StringTokenizer st = new StringTokenizer(cmdString, "~");

			while (st.hasMoreTokens()) {
				String pair = st.nextToken();
				// Splits at the first '?'; a token without one gives -1 and substring throws,
				// which surfaces as the generic parse error. A repeated key keeps its last value.
				int sep = pair.indexOf("?");
				ht.put(pair.substring(0, sep), pair.substring(sep + 1, pair.length()));
			}
			// All five keys must be present, since collectLogs reads each of them without
			// checking.
			if ((!ht.containsKey("temp_file")) || (!ht.containsKey("act_log")) || (!ht.containsKey("aud_log_arch")) || (!ht.containsKey("log_type")) || (!ht.containsKey("props_file"))) {
				throw new Exception("Couldn't parse input parameters");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("Couldn't parse input parameters");
		}

		return ht;
	}

	/**
	 * Function appends text to file
	 */
	public static void writeString(String filename, String message) {
		java.io.BufferedWriter bs = null;

		try {
			// Opens in append mode with the platform file.encoding; an I/O failure ends the whole
			// JVM with status 1.
			bs = new java.io.BufferedWriter(new java.io.OutputStreamWriter(new java.io.FileOutputStream(filename, true), System.getProperty("file.encoding")));
			bs.write(message);
			bs.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
			Runtime.getRuntime().exit(1);
		}
	}

	/**
	 * Reads one line of text from file starting at the given position
	 */
	public static String readString(File input, long curPosition) throws UnsupportedEncodingException, FileNotFoundException, IOException {
		String line = "";

		// Opens the file anew on each call; an offset at or past the end yields null. Callers add
		// byteLength of the result to reach the next line's offset.
		FileInputStream in = new FileInputStream(input);
		// Positions are byte offsets; the line is decoded from there.
		in.skip(curPosition);
		BufferedReader br = new BufferedReader(new InputStreamReader(in, System.getProperty("file.encoding")));
		// readLine drops the line terminator, which is why callers add lineEndLength or 1
		// afterwards.
		line = br.readLine();

		br.close();
		return line;
	}

	/**
	 * Length in bytes of a line read by readString
	 */
	public static int byteLength(String line) throws UnsupportedEncodingException {
		// Uses the same encoding readString decodes with, so offsets computed from it stay byte
		// offsets into the file.
		return line.getBytes(System.getProperty("file.encoding")).length;
	}

}
