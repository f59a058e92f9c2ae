package com.ibm.tcim.cea.gensub.itspm.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class gets TSPM record type, date/time and name of TSPM file
 * as parameters and selects records with newer date/time.
 * The results are written to a file provided as parameter.
 */
public class ParseFile {

  public static String inputFile = null; //TSPM log file name
  public static String outputFile = null; //the result file name
  public static String timeStamp = null; //time stamp the records are compared with
  public static String recordType = null; //TSPM log file type
  public static String platformType  = null; //UNIX or Windows format
  /**
   * The file named here is rewritten on every run with the newest timestamp and globalId, for use
   * by the next run.
   */
  public static String timestampGlobalIdFile  = null; //name of file with time stamp and globaId which is saved
                                                      //for the next invocation of gensub  
  public static String globalId = null; //parameter which can be global id
  
  public static int recordTypeNumber = 0; /*to select type of record.
                                            1 -- CBE
                                          */

  public static String lastLine = null; //used in Cbe.java
  /**
   * These static fields carry state between ParseFile and Cbe. Concurrent calls in one JVM would
   * overwrite each other's values.
   */
  public static String firstLine = null; //used in Cbe.java
  public static String lastTimeStamp = null; //used in Cbe.java
  public static String firstTimeStamp = null; //used in Cbe.java
  public static String lastGlobalId = null; //used in Cbe.java
  
  /*method should find and return the first line which matches pattern.
   * The file position initially is set to 0.
   * 
   * @param logFileName of the log file
   * @param endMarker pattern the line has to match
   * @return String first matching line, or an empty string if none is found           
   */
  public static String getFirstLine(String logFileName, String endMarker) {
    String firstLine = "";
    RandomAccessFile myRAFile = null; 
    boolean lineFound = false;
    
    try {
      myRAFile = new RandomAccessFile(logFileName, "r");

      while (lineFound == false) {
      firstLine = myRAFile.readLine();
      
        // At end of file the method returns an empty string. Note that an empty string does not
        // match endMarker.
        if (firstLine == null) {
          lineFound = true;
          firstLine = ""; 
        }
      // String.matches must match the whole line, so endMarker needs its leading ".*" to accept
      // text before the closing tag.
      if (firstLine.matches(endMarker)) {lineFound = true;};
      };
      myRAFile.close();
      
    } catch (FileNotFoundException e) {
      System.out.println("File not found");
      e.printStackTrace();
      Runtime.getRuntime().exit(1);
    } catch (IOException e) {
      e.printStackTrace();
      Runtime.getRuntime().exit(1);
    }
    
    return firstLine;
  }

  /*method should find and return the last line which matches pattern.
   * The file position initially is set to the end of file.
   * So the method should parse the file backward and stop parsing and return line when the first match is found. 
   *  
   * @param logFileName of the log file
   * @param startMarker pattern the line has to match
   * @return String last matching line           
   */
  public static String getLastLine(String logFileName, String startMarker) {
    long myLineNumber = 1;
    String myLastLine = "";
    RandomAccessFile myRAFile = null; 
    boolean lineFound = false;
    try {
      myRAFile = new RandomAccessFile(logFileName, "r");
      long fileLength = myRAFile.length();
      
      while (lineFound == false) {
        // Each seek lands one byte earlier, and readLine returns the text from that byte to the
        // next line end. A line is therefore tested once for every byte offset inside it, and it
        // matches only when the offset is its first character.
        myRAFile.seek(fileLength - myLineNumber); 
        myLastLine = myRAFile.readLine();
        if (myLastLine.matches(startMarker)) {lineFound = true; };
        myLineNumber++;
        // The scan stops once every offset down to 0 has been tried. If nothing matches, the last
        // line read (offset 0) is returned.
        if ((myLineNumber >= fileLength+1)&(lineFound == false)) {lineFound = true;}; 
      }
      myRAFile.close();
      
    } catch (FileNotFoundException e) {
      System.out.println("File not found");
      e.printStackTrace();
      Runtime.getRuntime().exit(1);
    } catch (IOException e) {
     // On a read error the partial line is returned instead of exiting.
     return myLastLine;
    }
    return myLastLine;
  }
  
  public static void main(String[] argv) {
    int exitCode = 0;
  
    Cbe newLog;
    try {
      inputFile = argv[0];
      outputFile = argv[1];
      timeStamp = argv[2];
      recordType = argv[3];
      platformType = argv[4];
      timestampGlobalIdFile = argv[5];
      globalId = argv[6];

      // Only "cbe" is accepted. Any other value leaves recordTypeNumber 0 and reaches default.
      if (recordType.compareTo("cbe") ==0) { recordTypeNumber = 1;};
      
    switch (recordTypeNumber) {
    case 1:
      //check log file size to be greater than 0
      if (new File(inputFile).length() == 0) {
        // An empty log gets code 4 ("do not copy") without being parsed. This also avoids the
        // backward scan over a zero-length file.
        exitCode = 4;
      } else {
        newLog = new Cbe();            
        exitCode = newLog.processCbeFile(inputFile, outputFile, timeStamp, platformType, timestampGlobalIdFile, globalId);
      }
        break;
    default:
      System.out.println("Wrong record type.");
      Runtime.getRuntime().exit(1);
      
    }
    } catch (ArrayIndexOutOfBoundsException e) {
      System.out.println("Invalid input parameter:" + e.getMessage());
      e.printStackTrace();
      Runtime.getRuntime().exit(1);
     }
    // The exit code is the process status, so callers see 0, 1, 2, 3 or 4 as set in
    // processCbeFile.
    Runtime.getRuntime().exit(exitCode);
  }

}
