/*
 * Exercises GetITDSLogs.collectLogs end to end against real files in the working directory. Each
 * test builds a collection time of 4 Nov 1983 08:10 in the default time zone and creates
 * active_logs_dir, and often archive_logs_dir, holding hand-written log lines. Most tests also
 * seed a props file through testMakeProps, then pass collectLogs a five-entry array of
 * "~key?value" settings. Afterwards the test removes the logs and directories and compares the
 * props file, the chunk file or both byte for byte with stored expected files through
 * filesAreIdentical. setUp must run first so that the static lineEndLength in GetITDSLogs is set
 * as main would set it.
 */
package com.ibm.tcim.cea.gensub.itds.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;

/**
 * As a JUnit 3 TestCase, each public void testX method runs as a test, with setUp called before
 * it.
 */
public class GetITDSLogsTest  extends TestCase{

	/** lineEndLength is set only by main; set it as main does. */
	protected void setUp() throws Exception {
		setLineEndLength();
	}

	/**
	 * Writes the static int field through reflection: setAccessible permits the write whatever the
	 * field's access, and the null receiver works only because the field is static. An os.name
	 * beginning with "W" gives 2 and any other gives 1, so "Linux" gives 1.
	 */
	static void setLineEndLength() throws Exception {
		java.lang.reflect.Field field = GetITDSLogs.class.getDeclaredField("lineEndLength");
		field.setAccessible(true);
		field.setInt(null, System.getProperty("os.name").startsWith("W") ? 2 : 1);
	}

	/**
	 * Runs collection against an empty active audit.log with a seeded props file, and checks only
	 * the rewritten props file against propsfile_test1.
	 */
	public void testGetLogs1(){
	 
		try{
			System.out.println("test 1");
			String[] text = new String[5];
			String collectionTime = new String();
			// Lowercase hh is the 1–12 hour field, and the pattern has no AM/PM marker, so "08"
			// parses as 8 AM in the default time zone: the collection time is 4 Nov 1983 08:10:00.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hh_mm_ss");
			Date date = sdf.parse("1983-11-04-08_10_00");
			Calendar timeInTimeZone = Calendar.getInstance();
			timeInTimeZone.setTime(date);
			
			File prop_test = new File("propsfile_test1");
			File prop_file = new File("propsfile1");
			File tmp_file = new File("chunk1");
			File tmp_test = new File("chunk_test7");
			
			File active_dir = new File("active_logs_dir");
			File arch_dir = new File("archive_logs_dir");
			
			// mkdir returns false when the directory already exists; the result is ignored, so
			// directories left by a run that stopped early are reused.
			active_dir.mkdir();
			arch_dir.mkdir();
			
			// The path uses "/", which Java accepts as the separator everywhere.
			File act_log = new File("active_logs_dir/audit.log");
			// Opening in "rw" creates the file if absent, and closing it at once leaves a
			// zero-length log; a file that already existed is not truncated.
			RandomAccessFile raf = new RandomAccessFile(act_log,"rw");
			raf.close();
			
			// Deleting first matters because testMakeProps opens in "rw" mode, which does not
			// truncate, so bytes left from an earlier, longer file would survive past the new
			// lines.
			prop_file.delete();
			tmp_file.delete();
			
			testMakeProps(prop_file, "ibmslapd.log", "11.02/1983 10:10:00 AM GLPCOM008E Audit logging started.", 56);
			// Each entry is "~", a key, "?" and a value; here the archive setting and the active
			// log name the same file.
			text[0]="~temp_file?chunk1";
			text[1]="~act_log?active_logs_dir/audit.log";
			text[2]="~aud_log_arch?active_logs_dir/audit.log";
			text[3]="~props_file?propsfile1";
			text[4]="~log_type?AUDIT_LOG_TYPE";
			// The same Calendar goes to both the constructor and collectLogs.
			GetITDSLogs logs = new GetITDSLogs(timeInTimeZone);
			logs.collectLogs(text, timeInTimeZone);
			// File.delete removes a directory only when it is empty, so files go before their
			// directory.
			act_log.delete();
			arch_dir.delete();
			active_dir.delete();
			
			// The comparison runs after cleanup, and the expected propsfile_test1 must exist in
			// the working directory; otherwise filesAreIdentical returns false and the test fails.
			Boolean resultProp = filesAreIdentical(prop_test, prop_file);
			
			if(resultProp)
				System.out.println("test 1: identical propsfile");
			else { 
				System.out.println("test 1: not identical propsfile");
				// assertFalse with a literal true always fails and reports the message.
				assertFalse("Test 1 fails - files are not identical", true);
			}

		}
		catch(IOException io){
			// Any exception, including a ParseException from the date, becomes a test failure
			// carrying the exception's text.
			fail(io.toString());
		}
		catch(Exception e){
			fail(e.toString());
		}
	
	}
	
	
	
	/**
	 * Sets up two date-stamped ibmdiradm logs, the active ibmdiradm.log and two other files in
	 * active_logs_dir, runs collection with no seeded props file, and checks both the props file
	 * and the chunk against stored copies.
	 */
	public void testGetLogs2(){
		
		try{
			System.out.println("test 2");
			String[] text = new String[5];
			String collectionTime = new String();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hh_mm_ss");
			Date date = sdf.parse("1983-11-04-08_10_00");
			Calendar timeInTimeZone = Calendar.getInstance();
			timeInTimeZone.setTime(date);
			String audit_log1 = "11/02/1983 10:10:00 AM GLPCOM008E Audit logging started.";
			String audit_log2 = "11/02/1983 11:10:00 AM GLPCOM008E Audit logging started.";
			String audit_log3 = "11/02/1983 11:10:00 AM GLPCOM008E Audit logging started.";
			String audit_log4 = "11/02/1983 11:20:00 AM GLPCOM008E Audit logging started.";
			// This line's date uses "11.03", with a dot instead of a slash, and it becomes the
			// first line of the active log.
			String audit_log5 = "11.03/1983 11:30:00 AM GLPCOM008E Audit logging started.";
			String audit_log6 = "11/03/1983 11:50:00 AM GLPCOM008E Audit logging started.";
			
			File prop_test = new File("propsfile_test2");
			File prop_file = new File("propsfile2");
			File tmp_test = new File("chunk_test2");
			File tmp_file = new File("chunk2");
			
			prop_file.delete();
			tmp_file.delete();
			
			File active_dir = new File("active_logs_dir");
			File arch_dir = new File("archive_logs_dir");
			
			active_dir.mkdir();
			arch_dir.mkdir();
			
			File act_log1 = new File("active_logs_dir/1983-11-02-11_10_01-02_00_ibmdiradm.log");
			RandomAccessFile raf = new RandomAccessFile(act_log1,"rw");
			// writeBytes keeps only the low byte of each char, and the "\n" is one byte on every
			// platform, whatever lineEndLength is set to.
			raf.writeBytes(audit_log1 + "\n");
			raf.writeBytes(audit_log2+ "\n");
			raf.close();
			
			File act_log2 = new File("active_logs_dir/1983-11-03-11_20_01-02_00_ibmdiradm.log");
			RandomAccessFile raf2 = new RandomAccessFile(act_log2,"rw");
			raf2.writeBytes(audit_log1+ "\n");
			raf2.writeBytes(audit_log2+ "\n");
			raf2.close();
			
			
			File act_log3 = new File("active_logs_dir/ibmdiradm.log");
			RandomAccessFile raf3 = new RandomAccessFile(act_log3,"rw");
			raf3.writeBytes(audit_log5+ "\n");
			raf3.writeBytes(audit_log6+ "\n");
			raf3.close();
			
			// ib.log and d.txt are empty files that sit beside the logs in the same directory.
			File act_log4 = new File("active_logs_dir/ib.log");
			RandomAccessFile raf4 = new RandomAccessFile(act_log4,"rw");
			raf4.close();
			
			File act_log5 = new File("active_logs_dir/d.txt");
			RandomAccessFile raf5 = new RandomAccessFile(act_log5,"rw");
			raf5.close();
			
			text[0]="~temp_file?chunk2";
			text[1]="~act_log?active_logs_dir/ibmdiradm.log";
			text[2]="~aud_log_arch?active_logs_dir/ibmdiradm.log";
			text[3]="~props_file?propsfile2";
			text[4]="~log_type?AUDIT_LOG_TYPE";
			GetITDSLogs logs = new GetITDSLogs(timeInTimeZone);
			logs.collectLogs(text, timeInTimeZone);
			act_log5.delete();
			act_log4.delete();
			act_log1.delete();
			act_log2.delete();
			// archive_logs_dir holds no files in this test, so it can be removed before the active
			// logs.
			arch_dir.delete();
			act_log3.delete();
			active_dir.delete();
			
			Boolean resultProp = filesAreIdentical(prop_test, prop_file);
			
			if(resultProp)
				System.out.println("test 2: identical propsfile");
			else {
				System.out.println("not identical propsfile");
				assertFalse("Test 2 fails - files are not identical", true);
			}
			
			Boolean resultTemp = filesAreIdentical(tmp_test, tmp_file);
			
			if(resultTemp)
				System.out.println("test 2: identical chunk");
			else { 
				System.out.println("test 2: not identical chunk");
				assertFalse("Test 2 fails - files are not identical", true);
			}
		}
		
		catch(IOException io){
			fail(io.toString());
		}
		catch(Exception e){
			fail(e.toString());
		}
		
	
	}
	
	
	
	
/**
 * Collects from ibmslapd logs whose lines start in the form "Nov 02 10:10:55 1983", using one
 * date-stamped copy plus the active file, and checks only the chunk against chunk_test3.
 */
public void testGetLogs3(){
		
		try{
			System.out.println("test 3");
			String[] text = new String[5];
			String collectionTime = new String();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hh_mm_ss");
			Date date = sdf.parse("1983-11-04-08_10_00");
			Calendar timeInTimeZone = Calendar.getInstance();
			timeInTimeZone.setTime(date);
			String audit_log1 = "Nov 02 10:10:55 1983  GLPSRV098I Audit logging started.";
			String audit_log2 = "Nov 02 11:10:01 1983  GLPSRV098I Audit logging started.";
			String audit_log3 = "Nov 03 11:30:01 1983  GLPSRV098I Audit logging started.";
			String audit_log4 = "Nov 03 11:50:01 1983  GLPSRV098I Audit logging started.";
			
			File prop_test = new File("propsfile_test3");
			File prop_file = new File("propsfile3");
			File tmp_test = new File("chunk_test3");
			File tmp_file = new File("chunk3");
			
			prop_file.delete();
			tmp_file.delete();
			
			File active_dir = new File("active_logs_dir");
			
			
			active_dir.mkdir();
		
			
			File act_log1 = new File("active_logs_dir/1983-11-02-11_20_01-02_00_ibmslapd.log");
			RandomAccessFile raf = new RandomAccessFile(act_log1,"rw");
			raf.writeBytes(audit_log1 + "\n");
			raf.writeBytes(audit_log2+ "\n");
			raf.close();
			
			File act_log2 = new File("active_logs_dir/ibmslapd.log");
			RandomAccessFile raf2 = new RandomAccessFile(act_log2,"rw");
			raf2.writeBytes(audit_log3+ "\n");
			raf2.writeBytes(audit_log4+ "\n");
			raf2.close();
			
			// propsfile3 is written, but the props_file setting passed below has an empty value,
			// so collectLogs is given an empty props path.
			testMakeProps(prop_file, "ibmslapd.log", audit_log2, 56);
			text[0]="~temp_file?chunk3";
			text[1]="~act_log?active_logs_dir/ibmslapd.log";
			text[2]="~aud_log_arch?active_logs_dir/ibmslapd.log";
			text[3]="~props_file?";
			text[4]="~log_type?AUDIT_LOG_TYPE";
			GetITDSLogs logs2 = new GetITDSLogs(timeInTimeZone);
			logs2.collectLogs(text, timeInTimeZone);
			
			act_log1.delete();
			act_log2.delete();
			active_dir.delete();
			
			// Only the chunk is compared, against chunk_test3.
			Boolean resultTemp = filesAreIdentical(tmp_test, tmp_file);
			if(resultTemp)
				System.out.println("test 3: identical chunk");
			else {
				System.out.println("test 3: not identical chunk");
				assertFalse("Test 3 fails - files are not identical", true);
			}

	}
	catch(IOException io){
		fail(io.toString());
	}
	catch(Exception e){
		fail(e.toString());
	}
	}
	
	
	/**
	 * The archived adminaudit log sits in archive_logs_dir, and the archive setting names that
	 * directory rather than a file; both props and chunk output are checked.
	 */
	public void testGetLogs4(){

		try{
			System.out.println("test 4");
			String[] text = new String[5];
			String collectionTime = new String();
		
			File prop_test = new File("propsfile_test4");
			File prop_file = new File("propsfile4");
			prop_file.delete();
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd-hh_mm_ss");
			Date date = sdf2.parse("1983-11-04-08_10_00");
			Calendar timeInTimeZone = Calendar.getInstance();
			timeInTimeZone.setTime(date);
			
			String aud_log1 = "1983-11-02-10:07:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0Server started.";
			String aud_log2 = "1983-11-02-12:07:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0Server started.";
			// The seeded E= line is aud_log2, the last line written to the archived file, with
			// P=92.
			testMakeProps(prop_file, "adminaudit.log", aud_log2, 92);
			String aud_log3 = "1983-11-02-12:18:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0Server started.";
			// This AuditV3 record spans several lines joined by "\n", so the active log ends with
			// a multi-line entry.
			String aud_log4 = "AuditV3--1983-11-02-13:07:14.580-02:00--V3 Bind--bindDN: cn=root--client: 127.0.0.1:916--connectionID: 5007--received: 2007-06-11-17:32:29.265-02:00--Success\ncontrolType: 1.3.6.1.4.1.42.2.27.8.5.1\ncriticality: false\nname: cn=root\nauthenticationChoice: simple\nAdmin Acct Status: Not Locked";
			
			File tmp_test = new File("chunk_test4");
			File tmp_file = new File("chunk4");
			tmp_file.delete();
			File active_dir = new File("active_logs_dir");
			File arch_dir = new File("archive_logs_dir");
			
			active_dir.mkdir();
			arch_dir.mkdir();
			
			// The date-stamped name places this copy in archive_logs_dir even though the variable
			// is called act_log1.
			File act_log1 = new File("archive_logs_dir/1983-11-02-12_20_01-02_00_adminaudit.log");
			RandomAccessFile raf = new RandomAccessFile(act_log1,"rw");
			raf.writeBytes(aud_log1 + "\n");
			raf.writeBytes(aud_log2+ "\n");
			raf.close();
			
			
			File act_log2 = new File("active_logs_dir/adminaudit.log");
			RandomAccessFile raf2 = new RandomAccessFile(act_log2,"rw");
			raf2.writeBytes(aud_log3+ "\n");
			raf2.writeBytes(aud_log4+ "\n");
			raf2.close();
			
			
			text[0]="~temp_file?chunk4";
			text[1]="~act_log?active_logs_dir/adminaudit.log";
			text[2]="~aud_log_arch?archive_logs_dir";
			text[3]="~props_file?propsfile4";
			text[4]="~log_type?AUDIT_LOG_TYPE";
			GetITDSLogs logs2 = new GetITDSLogs(timeInTimeZone);
			logs2.collectLogs(text, timeInTimeZone);
			
			act_log1.delete();
			arch_dir.delete();
			act_log2.delete();
			active_dir.delete();	
			
			Boolean resultProp = filesAreIdentical(prop_test, prop_file);
			if(resultProp)
				System.out.println("test 4: identical propsfile");
			else {
				System.out.println("test 4: not identical propsfile");
				assertFalse("Test 4 fails - files are not identical", true);
			}
			
			Boolean resultTemp = filesAreIdentical(tmp_test, tmp_file);
			if(resultTemp)
				System.out.println("test 4: identical chunk");
			else {
				System.out.println("test 4: not identical chunk");
				assertFalse("Test 4 fails - files are not identical", true);
			}
			
		}
		catch(IOException io){
			fail(io.toString());
		}
		catch(Exception e){
			fail(e.toString());
		}
			
	}
public void testGetLogs5(){

	try{
		System.out.println("test 5");
		String[] text = new String[5];
		String collectionTime = new String();
	
		File prop_test = new File("propsfile_test5");
		File prop_file = new File("propsfile5");
		prop_file.delete();
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd-hh_mm_ss");
		Date date = sdf2.parse("1983-11-04-08_10_00");
		Calendar timeInTimeZone = Calendar.getInstance();
		timeInTimeZone.setTime(date);
		// The collection time is then shifted two days back and two hours forward, giving 2 Nov
		// 1983 10:10: day 4 − 2 = 2 and hour 8 + 2 = 10. A lenient Calendar would roll a day below
		// 1 or an hour above 23 into the neighbouring month or day.
		int cur_year = timeInTimeZone.get(Calendar.YEAR);
		int cur_month = timeInTimeZone.get(Calendar.MONTH);
		int cur_day = timeInTimeZone.get(Calendar.DAY_OF_MONTH);//number of the day within the month
		int cur_hour = timeInTimeZone.get(Calendar.HOUR_OF_DAY);
		int cur_minutes = timeInTimeZone.get(Calendar.MINUTE);
		//set time back two days
		timeInTimeZone.set(cur_year, cur_month, cur_day-2, cur_hour, cur_minutes);
		//set time forward two hours
		timeInTimeZone.set(timeInTimeZone.get(Calendar.YEAR), timeInTimeZone.get(Calendar.MONTH), timeInTimeZone.get(Calendar.DAY_OF_MONTH), timeInTimeZone.get(Calendar.HOUR_OF_DAY)+2, timeInTimeZone.get(Calendar.MINUTE));
		String aud_log1 = "1983-11-02-10:07:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0 Server started.";
		// aud_log2 is dated October, a month before the other lines, and serves only as the seeded
		// E= line, with P=93.
		String aud_log2 = "1983-10-02-12:07:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0 Server started.";
		testMakeProps(prop_file, "audit.log", aud_log2, 93);
		String aud_log3 = "1983-11-02-12:07:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0 Server started.";
		String aud_log4 = "1983-11-02-12:18:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0 Server started.";
		String aud_log5 = "AuditV3--1983-11-02-13:07:14.580-02:00--V3 Bind--bindDN: cn=root--client: 127.0.0.1:916--connectionID: 5007--received: 2007-06-11-17:32:29.265-02:00--Success\ncontrolType: 1.3.6.1.4.1.42.2.27.8.5.1\ncriticality: false\nname: cn=root\nauthenticationChoice: simple\nAdmin Acct Status: Not Locked";
		
		File tmp_test = new File("chunk_test5");
		File tmp_file = new File("chunk5");
		tmp_file.delete();
		File active_dir = new File("active_logs_dir");
		File arch_dir = new File("archive_logs_dir");
		
		active_dir.mkdir();
		arch_dir.mkdir();
		
		// The archived file holds aud_log1 and aud_log3, while the active audit.log holds aud_log4
		// and the multi-line aud_log5.
		File act_log1 = new File("archive_logs_dir/1983-11-02-12_20_01-02_00_audit.log");
		RandomAccessFile raf = new RandomAccessFile(act_log1,"rw");
		raf.writeBytes(aud_log1 + "\n");
		raf.writeBytes(aud_log3+ "\n");
		raf.close();
		
		
		File act_log2 = new File("active_logs_dir/audit.log");
		RandomAccessFile raf2 = new RandomAccessFile(act_log2,"rw");
		raf2.writeBytes(aud_log4+ "\n");
		raf2.writeBytes(aud_log5+ "\n");
		raf2.close();
		
		
		text[0]="~temp_file?chunk5";
		text[1]="~act_log?active_logs_dir/audit.log";
		text[2]="~aud_log_arch?archive_logs_dir";
		text[3]="~props_file?propsfile5";
		text[4]="~log_type?AUDIT_LOG_TYPE";
		// The constructor and collectLogs both receive the shifted time, not the 4 Nov time parsed
		// above.
		GetITDSLogs logs2 = new GetITDSLogs(timeInTimeZone);
		logs2.collectLogs(text, timeInTimeZone);
		
		act_log1.delete();
		act_log2.delete();
		arch_dir.delete();
		active_dir.delete();
		
		// Both outputs are compared against the stored propsfile_test5 and chunk_test5.
		Boolean resultProp = filesAreIdentical(prop_test, prop_file);
		if(resultProp)
			System.out.println("test 5: identical propsfile");
		else {
			System.out.println("test 5: not identical propsfile");
			assertFalse("Test 5 fails - files are not identical", true);
		}
		
		Boolean resultTemp = filesAreIdentical(tmp_test, tmp_file);
		if(resultTemp)
			System.out.println("test 5: identical chunk");
		else {
			System.out.println("test 5: not identical chunk");
			assertFalse("Test 5 fails - files are not identical", true);
		}
		
	}
	catch(IOException io){
		fail(io.toString());
	}
	catch(Exception e){
		fail(e.toString());
	}
		
}

/**
 * Writes a three-line props section: a "[LOG name]" header, "E=" followed by the given line, and
 * "P=" followed by p, each ended by a single "\n". Because "rw" mode neither truncates nor
 * appends, writing starts at offset zero and callers delete the file first.
 */
public static void testMakeProps(File prop_file, String monitored_log_name, String log_name, long p) throws IOException{
	String current_log_name = new String();
	RandomAccessFile raf2 = new RandomAccessFile(prop_file,"rw");
	raf2.writeBytes("[LOG " + monitored_log_name+"]\n");
	raf2.writeBytes("E=" + log_name + "\n");
	raf2.writeBytes("P="+ p + "\n");
	
	raf2.close();
	
}
	
	
	public static void testMakeLogs(){
	
		
	}
	
	/**
	 * Returns false when either file is null or missing, or when their lengths differ. Otherwise
	 * it returns true only if every byte matches, so two empty files also count as identical. It
	 * reads afile in 4096-byte blocks and fills bbuff with the same number of bytes from bfile
	 * before comparing them.
	 */
	private static boolean filesAreIdentical( File afile, File bfile ) throws IOException {
		if ( afile == null || !afile.exists() || bfile == null || !bfile.exists() ) {
		      System.out.println("One of files doesn't exist");
		      return false;
		    }
		    long flen = afile.length();
		    if ( flen != bfile.length() ) {
		      return false;
		    }
		    FileInputStream isa = new FileInputStream(afile);
		    FileInputStream isb = new FileInputStream(bfile);
		    try {
		      int adata, bdata;
		      byte abuff[] = new byte[4096];
		      byte bbuff[] = new byte[abuff.length];
		      while( ( adata = isa.read(abuff)) > 0 ) {
		        int xoffset = 0;
			int xread = 0;
			// The inner loop repeats reads until bbuff holds adata bytes. A short read, such as
			// 1000 of 4096 bytes, moves xoffset on for the next call. Once xoffset reaches adata
			// the requested length is 0, so read returns 0 and the loop stops.
			while( ( xread = isb.read(bbuff,xoffset,adata-xoffset) ) > 0 ) {
			  xoffset += xread;
			}
			// Only the first adata bytes are compared, so stale bytes from a longer earlier block
			// in either buffer never count.
			for( int ii=0; ii<adata; ii++ ) {
			  if ( abuff[ii] != bbuff[ii] ) {
			    return false;
			  }
			}
		      }
		      return true;
		    }
		    finally {
		      isa.close();
		      isb.close();
		    }
		  }
	
	
	
}
