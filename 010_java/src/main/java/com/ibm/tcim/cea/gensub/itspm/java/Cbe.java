package com.ibm.tcim.cea.gensub.itspm.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class contains the methods for parsing TSPM log file records of CBE type.
 * 1. processCbeFile() - read log file and extract the timestamps from first and last records and globalInstanceId from
 *  the last record.
 */

public class Cbe {

  /**
   * A record starts on a line that begins with the opening CommonBaseEvent tag. getLastLine scans
   * backward for such a line, so lastLine is the start of the newest record.
   */
  public static String  startMarker = "^<CommonBaseEvent.*";
  /**
   * A record ends on a line that ends with the closing tag. getFirstLine scans forward for such a
   * line, so a record that fits on one line is returned whole.
   */
  public static String  endMarker = "^.*</CommonBaseEvent>$";
  /**
   * @param inputFile file name
   * @param outputFile file name
   * @param timeStamp string
   * @param platformType string
   * @param timestampGlobalIdFile string
   * @param globalId string
   * @return 0 means success, otherwise error code
   */
  public int processCbeFile(String inputFile, String outputFile, String timeStamp, String platformType, String timestampGlobalIdFile, String globalId) {
    int exitCode = 0;
    String textToWrite = null;
    File TSPMtimestampGlobalIdFile = new File(timestampGlobalIdFile);
    ParseFile.firstLine = ParseFile.getFirstLine(inputFile, endMarker);
    ParseFile.firstTimeStamp = getFieldFromRecord(ParseFile.firstLine, "creationTime");
    
    ParseFile.lastLine = ParseFile.getLastLine(inputFile, startMarker);
    ParseFile.lastTimeStamp = getFieldFromRecord(ParseFile.lastLine, "creationTime");
    ParseFile.lastGlobalId = getFieldFromRecord(ParseFile.lastLine, "globalInstanceId");
 
    // Timestamps are compared as strings, so they must share one fixed-width, zero-padded format
    // for lexical order to match time order.
    if (timeStamp.compareTo(ParseFile.firstTimeStamp) < 0) {
      
      exitCode = 2;
      System.out.println("Log file \"" + inputFile + "\"" + " should be copied to the resulting chunk.");
    };
    // Equal to the last timestamp counts as "nothing newer". Code 4 replaces any 2 set above,
    // because these checks run in sequence.
    if ((timeStamp.compareTo(ParseFile.lastTimeStamp) > 0) | (timeStamp.compareTo(ParseFile.lastTimeStamp) == 0)) {
      exitCode = 4;
      System.out.println("Log file \"" + inputFile + "\"" + " should not be copied to the resulting chunk.");
    }
    // This range is disjoint from the two tests above. firstTimeStamp <= timeStamp < lastTimeStamp
    // means only part of the file is newer.
    if ((timeStamp.compareTo(ParseFile.firstTimeStamp) >= 0) & (timeStamp.compareTo(ParseFile.lastTimeStamp) < 0)) {
      // Here globalId is passed as startRecord, so either a matching id or the value
      // "firstcollect" decides where copying begins.
      if (selectRecords(inputFile, outputFile, globalId, platformType, timeStamp) == 0) {
        exitCode = 3;
        System.out.println("Log file \"" + inputFile + "\"" + " should be copied partly to the resulting chunk.");
      } else {
        exitCode = 1;
        System.out.println("Error: Log file \"" + inputFile + "\"" + " cannot be parsed correctly.");
      }
    } ;
    
    //write globalId and timeStamp from last Record to the file
    if (TSPMtimestampGlobalIdFile.exists()) {
      // The old file is deleted first because a "rw" RandomAccessFile does not truncate. A shorter
      // new content would otherwise leave stale trailing bytes.
      TSPMtimestampGlobalIdFile.delete();
    }
    textToWrite = "timestamp=" + ParseFile.lastTimeStamp;

    // A platformType other than "Windows" or "UNIX" adds no separator, so both values would be
    // written on one line.
    if (platformType.compareTo("Windows") == 0) {
      textToWrite = textToWrite + "\r\n";
    }
    if (platformType.compareTo("UNIX") == 0) {
      textToWrite = textToWrite + "\n";
    }

    textToWrite = textToWrite + "globalId=" + ParseFile.lastGlobalId;

    if (platformType.compareTo("Windows") == 0) {
      textToWrite = textToWrite + "\r\n";
    }
    if (platformType.compareTo("UNIX") == 0) {
      textToWrite = textToWrite + "\n";
    }

    RandomAccessFile myTimeStampGlobalIdFile;
    try {
      myTimeStampGlobalIdFile = new RandomAccessFile(TSPMtimestampGlobalIdFile, "rw");
      // writeBytes keeps only the low byte of each char, so the output is correct only for
      // single-byte characters.
      myTimeStampGlobalIdFile.writeBytes(textToWrite);
      myTimeStampGlobalIdFile.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      exitCode = 1;
    } catch (IOException e) {
      e.printStackTrace();
      exitCode = 1;
    }
    
    // This status file is rewritten even when the exit code is 2 or 4, so the next run always gets
    // the newest timestamp and id.
    return exitCode;
  }
  
  /**
   * This method copies all records to the outputFile which are placed after the record whose globalInstanceId
   * equals startRecord; 
   * or copies all records created after timeStamp to the outputFile if startRecord equals to "firstcollect" 
   * @param inputFile file name
   * @param outputFile file name
   * @param startRecord string
   * @param platformType string
   * @param timeStamp string
   * @return 0 means success, otherwise error code
   */
  public static int selectRecords(String inputFile, String outputFile, String startRecord, String platformType, String timeStamp) {
    RandomAccessFile myTspmFile = null;
    RandomAccessFile myOutputFile;
    int startCopyRecord = 0;
    int exitCode = 0;
    String lineFromInputFile = null;
    String textToWrite = null;
    try {
        myTspmFile = new RandomAccessFile(inputFile, "r");
        File newOutputFile = new File(outputFile);
        if (newOutputFile.exists()) {
          newOutputFile.delete();
        }
        myOutputFile = new RandomAccessFile(newOutputFile, "rw");
        // RandomAccessFile.readLine strips the line terminator, which is why one is appended again
        // for each copied line.
        while ((lineFromInputFile = myTspmFile.readLine()) != null) {
          if (startCopyRecord == 0 ) {
            if (startRecord.compareTo("firstcollect") == 0) {
              // In first-collect mode the first record newer than timeStamp is written, and every
              // later line follows without being checked.
              if ((getFieldFromRecord(lineFromInputFile, "creationTime")).compareTo(timeStamp) > 0 ) {
                startCopyRecord = 1;
                textToWrite = lineFromInputFile;               
                if (platformType.compareTo("Windows") == 0) {
                  textToWrite =textToWrite +  "\r\n"; 
                } 
                if (platformType.compareTo("UNIX") == 0) {
                  textToWrite =textToWrite +  "\n";
                } 
                  myOutputFile.writeBytes(textToWrite);
              }
            } else {
              if ((getFieldFromRecord(lineFromInputFile, "globalInstanceId")).compareTo(startRecord) == 0 ) {
                // In id mode the matching record is not written. Copying starts with the line
                // after it.
                startCopyRecord = 1;
              } 
            }
          } else {
            textToWrite = lineFromInputFile;               
          if (platformType.compareTo("Windows") == 0) {
            textToWrite =textToWrite +  "\r\n"; 
          } 
          if (platformType.compareTo("UNIX") == 0) {
            textToWrite =textToWrite +  "\n";
          } 
            myOutputFile.writeBytes(textToWrite);
          }
        }; 
        // If no record matches, the output file exists but is empty, and the method still returns
        // 0.
        myOutputFile.close();
        myTspmFile.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      exitCode = 1;
    } catch (IOException e) {
      e.printStackTrace();
      exitCode = 1;
    }
     return exitCode;
  }
  
  //This method gets "value"  of the property "name" from the string of format: property="value".
  public static String getFieldFromRecord(String record, String name) {
    int tspmNamePosition = 0;
    int valueStart = 0;
    String textForCut = "";
    String value = "";
    
    // The first occurrence of name wins, even if it appears inside another attribute's value. A
    // line without name, such as an XML header, gives "".
    tspmNamePosition = record.indexOf(name);
    if (tspmNamePosition < 0) {
      return value;
    }
    textForCut = record.substring(tspmNamePosition, record.length());
    // The value is taken between the first two quotes after name. For
    // creationTime="2009-06-04T12:20:33.851Z" this gives 2009-06-04T12:20:33.851Z.
    valueStart = textForCut.indexOf("\"") + 1;
    textForCut = textForCut.substring(valueStart, textForCut.length());
    value = textForCut.substring(0, textForCut.indexOf("\"")); 
    
    return value;
  }
}
