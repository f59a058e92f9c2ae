/*
 * Tests the GetITDSLogs collector end to end on the local file system. Each test builds log files
 * under relative directories and may write a props file with testMakeProps. It then calls the
 * constructor and the static collectLogs with a fixed calendar and four "~key?value" arguments,
 * which name the output chunk, the active log, the archive location and the props file. After
 * deleting the logs it created, each test compares the generated props file, the chunk, or both,
 * with reference files of the same test number through filesAreIdentical; those reference files
 * are only read here, never written. All tests share the names active_logs_dir and
 * archive_logs_dir, so each one removes its own files before the next runs.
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
 * <p>
 * JUnit test for the GetITDSLogs log collection.
 * </p>
 *
 */
public class GetITDSLogsTest extends TestCase {


  /**
   * Runs with an empty active log and a props file already holding one entry; only the regenerated
   * propsfile1 is checked against propsfile_test1, and the chunk output is not compared.
   */
  public void testGetLogs1(){
    try{
      System.out.println("test 1");
      File tempFileFile = null;  //generated propsfile
	  File foundFile = null;     //reference propsfile
	  File archLogFile = null;   //generated chunk file
      File logsArchDir= null;    //log archive dir
	  File actLogFile= null;     //active log
	  File logsActDir= null;     //log active dir
      String[] arg= new String[4];
      String archLogsDate = new String(); 
      // Lowercase hh is the 1-12 hour field and the pattern has no AM/PM marker, so "08_10_00"
      // parses as 8:10:00 in the morning.
      SimpleDateFormat inputParser= new SimpleDateFormat ("yyyy-MM-dd-hh_mm_ss");
      // The fixed run time is 1983-11-04 08:10:00 in the default time zone, so the outcome does
      // not depend on the real clock.
      java.util.Date date = inputParser.parse("1983-11-04-08_10_00");
      Calendar currentCal = Calendar.getInstance(); 
      currentCal.setTime(date);	
      //reference and output files
      foundFile = new File("propsfile_test1");
      tempFileFile =  new File("propsfile1");
      archLogFile = new File("chunk1");
      //reference chunk file (not compared)
      File chunkTest1 = new File("chunk_test7");
      //generated logs
      logsActDir = new File("active_logs_dir");
      logsArchDir = new File("archive_logs_dir");
      // mkdir returns false when the directory already exists; the result is ignored, so a
      // directory left over from an earlier run is reused.
      logsActDir.mkdir();
      logsArchDir.mkdir();
      //create active log
      actLogFile = new File("active_logs_dir/audit.log");
      // Opening in "rw" mode creates the file if it is missing, and closing it straight away
      // leaves an empty active log.
      RandomAccessFile rwacts = new RandomAccessFile(actLogFile,"rw");
      rwacts.close();
      // RandomAccessFile in "rw" mode writes from offset 0 without truncating, so the old props
      // file is deleted first; otherwise trailing bytes from a longer earlier file would remain
      // and break the byte comparison.
      tempFileFile.delete();
      //delete existing files
      archLogFile.delete();
      //generate propsfile
      testMakeProps(tempFileFile,"ibmslapd.log",
              "11.02/1983 10:10:00 AM GLPCOM008E Audit logging started.",56);
      //run the log collection
      arg[0]="~temp_file?chunk1";
      arg[1]="~act_log?active_logs_dir/audit.log";
      arg[2]="~aud_log_arch?active_logs_dir/audit.log";
      arg[3]="~props_file?propsfile1";
	  // The constructor is called with the same calendar before the static collectLogs call; the
	  // created instance is not kept.
	  new GetITDSLogs(currentCal);
	  GetITDSLogs.collectLogs(arg,currentCal);
      //delete generated files
      actLogFile.delete();
      // The active log is removed before its directory because File.delete does not remove a
      // non-empty directory.
      logsArchDir.delete();
      logsActDir.delete();
      // filesAreIdentical also returns false when either file is missing, so a props file that
      // collectLogs did not write fails the test here.
      if(filesAreIdentical(foundFile,tempFileFile)){
        System.out.println("test 1: identical propsfile");
      } else{
        System.out.println("test 1: not identical propsfile");
        // assertFalse with the constant true always fails, reporting the given message.
        assertFalse("Test 1 fails - files are not identical", true);
      }
    } catch (IOException e) {
      // An exception inside this block fails the test.
      fail(e.toString());
    }catch (Exception e) {
      // Any other exception, including a ParseException from the date parse, also fails the test
      // with its text.
      fail(e.toString());
    }       
  }
  /**
   * <p>
   * Create 2 rotated logs, an active log and two unrelated files
   * </p>
   * 
   */
  public void testGetLogs2(){
    try{
      System.out.println("test 2");
      File tempFileFile = null;
      File foundFile = null;
      File archLogFile = null;
      File foundArchLogFile = null;
      File logsArchDir= null;
      File logsActDir= null;
      File auxFile= null;
      File auxFile2= null;
      File auxFile3= null;
      File auxFile5= null;
      File auxFile6= null;
      String[] arg= new String[4];
      String archLogsDate = new String(); 
      SimpleDateFormat inputParser= new SimpleDateFormat ("yyyy-MM-dd-hh_mm_ss");
      java.util.Date date = inputParser.parse("1983-11-04-08_10_00");
      Calendar currentCal = Calendar.getInstance(); 
      currentCal.setTime(date);	
      String linea = "11/02/1983 10:10:00 AM GLPCOM008E Audit logging started.";
      String lineb = "11/02/1983 11:10:00 AM GLPCOM008E Audit logging started.";
      String linec = "11/02/1983 11:10:00 AM GLPCOM008E Audit logging started.";
      String lined = "11/02/1983 11:20:00 AM GLPCOM008E Audit logging started.";
      String linee = "11.03/1983 11:30:00 AM GLPCOM008E Audit logging started.";
      String linef = "11/03/1983 11:50:00 AM GLPCOM008E Audit logging started.";
      foundFile = new File("propsfile_test2");
      tempFileFile =  new File("propsfile2");
      foundArchLogFile = new File("chunk_test2");
      archLogFile = new File("chunk2");
      tempFileFile.delete();
      archLogFile.delete();
      //generate logs to be chunked
      logsActDir = new File("active_logs_dir");
      logsArchDir = new File("archive_logs_dir");
      logsActDir.mkdir();
      logsArchDir.mkdir();
      // Rotated logs carry a date-time prefix before the active log's base name; both rotated
      // files hold the same two lines, dated 11/02 at 10:10 and 11:10 AM.
      auxFile = new File("active_logs_dir/1983-11-02-11_10_01-02_00_ibmdiradm.log");
      RandomAccessFile rw1 = new RandomAccessFile(auxFile,"rw");
      rw1.writeBytes(linea+"\n");
      rw1.writeBytes(lineb+"\n");
      rw1.close();
      auxFile3 = new File("active_logs_dir/1983-11-03-11_20_01-02_00_ibmdiradm.log");
      RandomAccessFile rw3 = new RandomAccessFile(auxFile3,"rw");
      rw3.writeBytes(linea+"\n");
      rw3.writeBytes(lineb+"\n");
      rw3.close();
      auxFile5 = new File("active_logs_dir/ibmdiradm.log");
      RandomAccessFile rw5 = new RandomAccessFile(auxFile5,"rw");
      rw5.writeBytes(linee+"\n");
      rw5.writeBytes(linef+"\n");
      rw5.close();
      // ib.log and d.txt are empty files placed in the same directory as the matching logs, but
      // their names do not end with the active log's base name.
      auxFile6 = new File("active_logs_dir/ib.log");
      RandomAccessFile rw6 = new RandomAccessFile(auxFile6,"rw");
      rw6.close();
      auxFile2 = new File("active_logs_dir/d.txt");
      RandomAccessFile rw2 = new RandomAccessFile(auxFile2,"rw");
      rw2.close();
      //run the log collection
      arg[0]="~temp_file?chunk2";
      // Both the active-log and archive keys name the same file inside active_logs_dir, the
      // directory that also holds the rotated and unrelated files.
      arg[1]="~act_log?active_logs_dir/ibmdiradm.log";
      arg[2]="~aud_log_arch?active_logs_dir/ibmdiradm.log";
      // No props file is written before this run and propsfile2 was deleted, so the props check
      // below passes only if collectLogs creates a propsfile2 matching propsfile_test2.
      arg[3]="~props_file?propsfile2";
	  new GetITDSLogs(currentCal);
	  GetITDSLogs.collectLogs(arg,currentCal);
	  //delete testing files
	  auxFile2.delete();
	  auxFile6.delete();
	  auxFile.delete();
	  auxFile3.delete();
      logsArchDir.delete();
      auxFile5.delete();
      logsActDir.delete();
      if(filesAreIdentical(foundFile,tempFileFile)){
        System.out.println("test 2: identical propsfile");
      } else{
        System.out.println("not identical propsfile");
        assertFalse("Test 2 fails - files are not identical", true);        
      }
      // chunk2 is compared byte for byte with the stored chunk_test2.
      if(filesAreIdentical(foundArchLogFile,archLogFile)){
        System.out.println("test 2: identical chunk");          
      } else{
        System.out.println("test 2: not identical chunk");
        assertFalse("Test 2 fails - files are not identical", true);        
      }         
    } catch (IOException e) {
      fail(e.toString());
    }catch (Exception e) {
      fail(e.toString());
    }       
  }
  
  /**
   * <p>
   * Create a rotated log and an active log, with no props file given
   * </p>
   * 
   */
  public void testGetLogs3(){
    try{
      System.out.println("test 3");
      File tempFileFile = null;
      File foundFile = null;
      File archLogFile = null;
      File foundArchLogFile = null;
      File logsActDir= null;
      File auxFile= null;
      File auxFile5= null;
      String[] arg= new String[4];
      String archLogsDate = new String(); 
      SimpleDateFormat inputParser= new SimpleDateFormat ("yyyy-MM-dd-hh_mm_ss");
      java.util.Date date = inputParser.parse("1983-11-04-08_10_00");
      Calendar currentCal = Calendar.getInstance(); 
      currentCal.setTime(date);	
      // These lines use the "Mon dd hh:mm:ss yyyy" form instead of the numeric dates of test 2.
      String linea = "Nov 02 10:10:55 1983  GLPSRV098I Audit logging started.";
      String lineb = "Nov 02 11:10:01 1983  GLPSRV098I Audit logging started.";
      String linec = "Nov 03 11:30:01 1983  GLPSRV098I Audit logging started.";
      String lined = "Nov 03 11:50:01 1983  GLPSRV098I Audit logging started.";
      foundFile = new File("propsfile_test3");
      tempFileFile =  new File("propsfile3");
      foundArchLogFile = new File("chunk_test3");
      archLogFile = new File("chunk3");
      tempFileFile.delete();
      archLogFile.delete();
      //generate logs to be chunked
      logsActDir = new File("active_logs_dir");
      // Only active_logs_dir is created; the rotated copy sits beside the active log.
      logsActDir.mkdir();
      auxFile = new File("active_logs_dir/1983-11-02-11_20_01-02_00_ibmslapd.log");
      RandomAccessFile rw1 = new RandomAccessFile(auxFile,"rw");
      rw1.writeBytes(linea+"\n");
      rw1.writeBytes(lineb+"\n");
      rw1.close();
      auxFile5 = new File("active_logs_dir/ibmslapd.log");
      RandomAccessFile rw5 = new RandomAccessFile(auxFile5,"rw");
      rw5.writeBytes(linec+"\n");
      rw5.writeBytes(lined+"\n");
      rw5.close();
      // propsfile3 is written with lineb and period 56, but the props_file argument below has
      // nothing after the '?', so this file is not passed to collectLogs and no props comparison
      // follows.
      testMakeProps(tempFileFile,"ibmslapd.log",
              lineb,56);
      arg[0]="~temp_file?chunk3";
      arg[1]="~act_log?active_logs_dir/ibmslapd.log";
      arg[2]="~aud_log_arch?active_logs_dir/ibmslapd.log";
      arg[3]="~props_file?";
	  new GetITDSLogs(currentCal);
	  GetITDSLogs.collectLogs(arg,currentCal);
	  //delete testing files
	  auxFile.delete();
      auxFile5.delete();
      logsActDir.delete();      
      // Only the chunk is checked in this test.
      if(filesAreIdentical(foundArchLogFile,archLogFile)){
        System.out.println("test 3: identical chunk");          
      } else{
        System.out.println("test 3: not identical chunk");
        assertFalse("Test 3 fails - files are not identical", true);        
      }               
    } catch (IOException e) {
      fail(e.toString());
    }catch (Exception e) {
      fail(e.toString());
    }       
  }
  

  /**
   * <p>
   * Create an archived log and an active log
   * </p>
   * 
   */
  public void testGetLogs4(){
    try{
      System.out.println("test 4");
      File tempFileFile = null;
      File foundFile = null;
      File archLogFile = null;
      File foundArchLogFile = null;
      File logsArchDir= null;
      File logsActDir= null;
      File auxFile= null;
      File auxFile3= null;
      String[] arg= new String[4];
      String archLogsDate = new String(); 
      foundFile = new File("propsfile_test4");
      tempFileFile =  new File("propsfile4");
      tempFileFile.delete();
      java.text.SimpleDateFormat inputTemp = new java.text.SimpleDateFormat ("yyyy-MM-dd-HH:mm:ss.SSS");   
      java.text.SimpleDateFormat inputParser= 
      new java.text.SimpleDateFormat ("yyyy-MM-dd-hh_mm_ss");   
      java.util.Date date = inputParser.parse("1983-11-04-08_10_00");
      Calendar currentCal = Calendar.getInstance(); 
      currentCal.setTime(date);
      String linea = "1983-11-02-10:07:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0"+
      "Server started.";
      String lineb = "1983-11-02-12:07:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0"+
      "Server started.";
      // The props entry is seeded with lineb, the last line of the archived log, and period 92.
      testMakeProps(tempFileFile,"adminaudit.log",
              lineb,92);
      String linec = "1983-11-02-12:18:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0"+
      "Server started.";
      // lined is one record with embedded newlines, so after the leading linec the active log
      // spans several physical lines.
      String lined = 
      "AuditV3--1983-11-02-13:07:14.580-02:00--V3 Bind--bindDN: cn=root--"+
      "client: 127.0.0.1:916--connectionID: 5007--received: 2007-06-11-17:32:29.265-02:00--Success\n"+
      "controlType: 1.3.6.1.4.1.42.2.27.8.5.1\n"+
      "criticality: false\n"+
      "name: cn=root\n"+
      "authenticationChoice: simple\n"+
      "Admin Acct Status: Not Locked";
      foundArchLogFile = new File("chunk_test4");
      archLogFile = new File("chunk4");
      archLogFile.delete();
      logsActDir = new File("active_logs_dir");
      logsArchDir = new File("archive_logs_dir");
      logsActDir.mkdir();
      logsArchDir.mkdir();
      // Unlike tests 2 and 3, the rotated file lives in archive_logs_dir, and the archive argument
      // below names that directory rather than a file.
      auxFile = new File("archive_logs_dir/1983-11-02-12_20_01-02_00_adminaudit.log");
      RandomAccessFile rw1 = new RandomAccessFile(auxFile,"rw");
      rw1.writeBytes(linea+"\n");
      rw1.writeBytes(lineb+"\n");
      rw1.close();
      auxFile3 = new File("active_logs_dir/adminaudit.log");
      RandomAccessFile rw3 = new RandomAccessFile(auxFile3,"rw");
      rw3.writeBytes(linec+"\n");
      rw3.writeBytes(lined+"\n");
      rw3.close();
      arg[0]="~temp_file?chunk4";
      arg[1]="~act_log?active_logs_dir/adminaudit.log";
      arg[2]="~aud_log_arch?archive_logs_dir";
      arg[3]="~props_file?propsfile4";
	  new GetITDSLogs(currentCal);
	  GetITDSLogs.collectLogs(arg,currentCal);
	  auxFile.delete();
	  auxFile3.delete();
      logsActDir.delete();
      logsArchDir.delete();
      if(filesAreIdentical(foundFile,tempFileFile)){
        System.out.println("test 4: identical propsfile");
      } else{
        System.out.println("test 4: not identical propsfile");
        assertFalse("Test 4 fails - files are not identical", true);        
      } 
      if(filesAreIdentical(foundArchLogFile,archLogFile)){
        System.out.println("test 4: identical chunk");          
      } else{
        System.out.println("test 4: not identical chunk");
        assertFalse("Test 4 fails - files are not identical", true);        
      }               
    } catch (IOException e) {
      fail(e.toString());
    }catch (Exception e) {
      fail(e.toString());
    }       
  }

  /**
   * <p>
   * Create an active log plus an audit archived log dir
   * </p>
   * 
   */
  public void testGetLogs5(){
    try{
      System.out.println("test 5");
      File tempFileFile = null;
      File foundFile = null;
      File archLogFile = null;
      File foundArchLogFile = null;
      File logsArchDir= null;
      File logsActDir= null;
      File auxFile= null;
      File auxFile3= null;
      String[] arg= new String[4];
      String archLogsDate = new String(); 
      foundFile = new File("propsfile_test5");
      tempFileFile =  new File("propsfile5");
      tempFileFile.delete();
      java.text.SimpleDateFormat inputTemp = new java.text.SimpleDateFormat ("yyyy-MM-dd-HH:mm:ss.SSS");   
      java.text.SimpleDateFormat inputParser= 
      new java.text.SimpleDateFormat ("yyyy-MM-dd-hh_mm_ss");   
      java.util.Date date = inputParser.parse("1983-11-04-08_10_00");
      Calendar currentCal = Calendar.getInstance(); 
      currentCal.setTime(date);	
      // Calendar.set(year, month, date, hourOfDay, minute) leaves seconds untouched, so this moves
      // 1983-11-04 08:10:00 back two days to 1983-11-02 08:10:00.
      currentCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH)-2, currentCal.get(Calendar.HOUR_OF_DAY),currentCal.get(Calendar.MINUTE));
      // Adding two hours gives a run time of 1983-11-02 10:10:00; the default lenient Calendar
      // normalises the field if the arithmetic crosses a day or month boundary.
      currentCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH), currentCal.get(Calendar.HOUR_OF_DAY)+2,currentCal.get(Calendar.MINUTE));
      String linea = "1983-11-02-10:07:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0 Server started.";
      String lineb = "1983-10-02-12:07:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0 Server started.";
      // The props entry is seeded with lineb while it still carries month 10, with period 93;
      // lineb is then reassigned to the November form before it is written to the archived log.
      testMakeProps(tempFileFile,"audit.log",lineb,93);
      lineb = "1983-11-02-12:07:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0 Server started.";
      String linec = "1983-11-02-12:18:14.580+02:00DST--GLPSRV009I IBM Tivoli Directory (SSL), 6.0 Server started.";
      String lined = 
      "AuditV3--1983-11-02-13:07:14.580-02:00--V3 Bind--bindDN: cn=root--"+
      "client: 127.0.0.1:916--connectionID: 5007--received: 2007-06-11-17:32:29.265-02:00--Success\n"+
      "controlType: 1.3.6.1.4.1.42.2.27.8.5.1\n"+
      "criticality: false\n"+
      "name: cn=root\n"+
      "authenticationChoice: simple\n"+
      "Admin Acct Status: Not Locked";
      foundArchLogFile = new File("chunk_test5");
      archLogFile = new File("chunk5");
      archLogFile.delete();
      logsActDir = new File("active_logs_dir");
      logsArchDir = new File("archive_logs_dir");
      logsActDir.mkdir();
      logsArchDir.mkdir();
      // The archived file holds linea and the reassigned lineb.
      auxFile = new File("archive_logs_dir/1983-11-02-12_20_01-02_00_audit.log");
      RandomAccessFile rw1 = new RandomAccessFile(auxFile,"rw");
      rw1.writeBytes(linea+"\n");
      rw1.writeBytes(lineb+"\n");
      rw1.close();
      auxFile3 = new File("active_logs_dir/audit.log");
      RandomAccessFile rw3 = new RandomAccessFile(auxFile3,"rw");
      rw3.writeBytes(linec+"\n");
      rw3.writeBytes(lined+"\n");
      rw3.close();
      arg[0]="~temp_file?chunk5";
      arg[1]="~act_log?active_logs_dir/audit.log";
      arg[2]="~aud_log_arch?archive_logs_dir";
      arg[3]="~props_file?propsfile5";
	  new GetITDSLogs(currentCal);
	  GetITDSLogs.collectLogs(arg,currentCal);
	  auxFile.delete();
	  auxFile3.delete();
      logsActDir.delete();
      logsArchDir.delete();
      if(filesAreIdentical(foundFile,tempFileFile)){
        System.out.println("test 5: identical propsfile");
      } else{
        System.out.println("test 5: not identical propsfile");
        assertFalse("Test 5 fails - files are not identical", true);        
      } 
      if(filesAreIdentical(foundArchLogFile,archLogFile)){
        System.out.println("test 5: identical chunk");          
      } else{
        System.out.println("test 5: not identical chunk");
        assertFalse("Test 5 fails - files are not identical", true);        
      }               
    } catch (IOException e) {
      fail(e.toString());
    }catch (Exception e) {
      fail(e.toString());
    }       
  }

  public static void testMakeLogs(){
  }
  
  /**
   * <p>
   * Create a propsfile
   * </p>
   * 
   */
  public static void testMakeProps(File propsFile, String logType, String event, long period) throws IOException{
    // Writes three lines: a "[LOG " + logType + "]" header, then "E=" followed by the event line,
    // then "P=" followed by the period, e.g. "P=56". Since "rw" mode does not truncate, callers
    // delete an existing props file first, as tests 1, 3, 4 and 5 do.
    String body = new String();
    RandomAccessFile rwPropsFile;
    rwPropsFile = new RandomAccessFile(propsFile,"rw");
    rwPropsFile.writeBytes("[LOG "+logType+"]\n");
    rwPropsFile.writeBytes("E="+event+"\n");
    rwPropsFile.writeBytes("P="+period+"\n");
    rwPropsFile.close();
  }
  /**
   * Returns true only when both files exist and have equal length and bytes. A null or missing
   * file prints a message and returns false, and differing lengths return false before any read.
   * Content is compared in 4096-byte blocks, each block from file1 matched by reading the same
   * number of bytes from file2.
   */
  private static boolean filesAreIdentical(File file1, File file2)
  throws IOException {
      if (file1 != null && file1.exists() 
              && file2 != null && file2.exists()) {
          //they're not equal if they don't have the same size
          if (file1.length() != file2.length()) {
              return false;
          }

          // The length check above guarantees that file2 can supply as many bytes as file1, which
          // the inner fill loop relies on.
          FileInputStream is1 = new FileInputStream(file1);
          FileInputStream is2 = new FileInputStream(file2);
          try {
              //both files are assumed to exist, have the same length
              final byte[] buffer1 = new byte[4096];
              final byte[] buffer2 = new byte[buffer1.length];
              int readSize = -1;
              // read returns -1 at end of file, ending the loop; a zero-length file skips the loop
              // entirely and returns true.
              while ((readSize = is1.read(buffer1)) > 0) {
                  //fill buffer2 with as many bytes as were read into buffer1
                  int offset = 0;
                  int readSize2;
                  // A single read may return fewer bytes than asked, so reads repeat until offset
                  // reaches readSize, and the final call with length 0 returns 0 and ends the
                  // loop. Example: readSize 4096, first read 1000, then 3096, then 0.
                  while ((readSize2 = is2.read(buffer2, offset, readSize - offset)) > 0) {
                      offset += readSize2;
                  }
                  // Only the first readSize bytes are compared, since the rest of both buffers may
                  // still hold data from an earlier block.
                  for (int i = 0; i < readSize; i++) {
                      if (buffer1[i] != buffer2[i]) {
                          return false;
                      }
                  }
              }
              return true;
          } finally {
              // Both streams are closed on every return path, including the early false return
              // inside the loop.
              is1.close();
              is2.close();
          }
      } else {
          System.out.println("One of files doesn't exist");
          return false;
      }
  }

}
