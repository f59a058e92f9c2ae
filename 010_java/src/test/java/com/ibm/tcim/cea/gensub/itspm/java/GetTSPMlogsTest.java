/*
 * Exercises Cbe and ParseFile through JUnit 3 style tests that read and write files by relative
 * name in the working directory. The field and line tests compare a returned string with an
 * expected literal, while the processCbeFile test compares the two files it writes against
 * template files using compareFiles. Every failure is raised by assertFalse with a true condition,
 * after a message is printed to standard output.
 */
package com.ibm.tcim.cea.gensub.itspm.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import junit.framework.TestCase;

public class GetTSPMlogsTest extends TestCase {
  /**
   * Test method for 'com.ibm.tcim.cea.gensub.itspm.java.Cbe.getFieldFromRecord(String, String)'
   */
  public static void testGetFieldFromRecord() throws Exception {
    // The record is one line in which creationTime is the first attribute, so the first-occurrence
    // lookup finds it: the search skips to the first quote after the name and takes the text up to
    // the next quote, giving the value in test1.
    String logRecord = "<CommonBaseEvent creationTime=\"2009-06-04T12:20:33.851Z\" extensionName=\"TIVOLI_RTSS_AUDIT_ADMIN_COMMAND\" globalInstanceId=\"2b19d89f-74fa-4c0f-bf5f-d378fd612b7b\" msg=\"Tivoli Runtime Security Services has received and processed an administration GETCONFIGCOMP command.\" version=\"1.0.1\"><contextDataElements name=\"transactionId\" type=\"string\"><contextValue>b0f763c9-4267-4196-8f1e-24a6fa483a08</contextValue></contextDataElements><contextDataElements name=\"class\" type=\"string\"><contextValue>com.ibm.tscc.rtss.spif.ServiceCommand</contextValue></contextDataElements><extendedDataElements name=\"AUDIT_SCHEMA_VERSION\" type=\"string\"><values>1.0</values></extendedDataElements><extendedDataElements name=\"adminCommand\" type=\"noValue\"><children name=\"adminCommandComponent\" type=\"string\"><values>com.ibm.tscc.rtss.prefs.Prefs</values></children><children name=\"adminResultDialect\" type=\"string\"><values>http://command.admin.rtss.tscc.ibm.com/AdminCommandPropertiesType</values></children><children name=\"adminResultStatus\" type=\"string\"><values>SUCCESS</values></children><children name=\"adminResultValue\" type=\"string\"><values>[componentProperties: null]</values></children><children name=\"adminResultValueClass\" type=\"string\"><values>org.w3c.dom.Element</values></children><children name=\"command\" type=\"string\"><values>GETCONFIGCOMP</values></children></extendedDataElements><reporterComponentId application=\"IBM Tivoli Runtime Security Services\" component=\"IBM Tivoli Runtime Security Services Policy Decision Point\" componentIdType=\"Application Policy Decision Point\" location=\"host01.corp.example\" locationType=\"hostname\" subComponent=\"IBM Tivoli Runtime Security Services Policy Decision Point @ Host01Node01Cell/Host01Node01/server1\" componentType=\"Policy Decision Point\"/><sourceComponentId application=\"IBM Tivoli Security Policy Manager\" component=\"IBM Tivoli Security Policy Manager\" componentIdType=\"Security Policy Manager Application\" location=\"host01.corp.example\" locationType=\"hostDesignation\" subComponent=\"IBM Tivoli Security Policy Manager @ Host01Node01Cell/Host01Node01/server1\" componentType=\"Security Policy Manager\"/><situation categoryName=\"ReportSituation\"><situationType xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"ReportSituation\" reasoningScope=\"INTERNAL\" reportCategory=\"STATUS\"/></situation></CommonBaseEvent>";
    String test1 = "2009-06-04T12:20:33.851Z";
    String testValue = "";

    Cbe myCbe = new Cbe();
    // getFieldFromRecord is static, so the Cbe instance only serves as the call target.
    testValue = myCbe.getFieldFromRecord(logRecord, "creationTime");
    if (test1.compareTo(testValue) == 0) {
      System.out.println("test 1: Passed - identical strings");
    } else {
      System.out.println("test 1: not identical strings");
      assertFalse("Test 1 fails - strings are not identical", true);
    }
  }
  
  
  /**
   * Test method for 'com.ibm.tcim.cea.gensub.itspm.java.ParseFile.getFirstLine(String, String)'
   */
  public static void testGetFirstLine() throws Exception {
    // Expected first line of the file tspm that ends with the closing CommonBaseEvent tag, the
    // line endMarker selects; readLine strips the line terminator, so the literal has none.
    String test2 = "<CommonBaseEvent creationTime=\"2009-04-09T12:37:26.791Z\" extensionName=\"IBM_TIVOLI_TSPM_POLICY_ADD\" globalInstanceId=\"e0b5aa21-2e74-41f0-b0d6-da86d394139e\" msg=\"CTGVM0300I User defaultWIMFileBasedRealm/wasadmin request to add New Policy policy completed successfully.\" severity=\"10\" version=\"1.0.1\"><contextDataElements name=\"TSPM.Subject\" type=\"string\"><contextValue>TSPM.Principal: defaultWIMFileBasedRealm/wasadmin</contextValue></contextDataElements><extendedDataElements name=\"AUDIT_SCHEMA_VERSION\" type=\"string\"><values>1.0</values></extendedDataElements><sourceComponentId application=\"Tivoli Security Manager\" component=\"TIVOLI SECURITY POLICY MANAGER\" componentIdType=\"ProductName\" location=\"host01.corp.example\" locationType=\"Hostname\" subComponent=\"host01.corp.example@Host01Node01Cell/Host01Node01/server1\" threadId=\"WorkManager.TSPM_WorkManager : 0\" componentType=\"ProductName\"/><situation categoryName=\"ReportSituation\"><situationType xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"ReportSituation\" reasoningScope=\"INTERNAL\" reportCategory=\"STATUS\"/></situation></CommonBaseEvent>";
    String logFileName = "";
    String testString = "";
    ParseFile myParseFile = new ParseFile();
    
    // Resolved against the working directory; if it can't be opened, getFirstLine and getLastLine
    // call Runtime.exit(1), which ends the whole test run rather than failing this test.
    logFileName = "tspm";

    Cbe myCbe = new Cbe();
    testString = myParseFile.getFirstLine(logFileName, myCbe.endMarker);
    if (testString.compareTo(test2) == 0) {
      System.out.println("test 2: Passed - identical strings");
    } else {
      System.out.println("test 2: not identical strings");
      assertFalse("Test 2 fails - strings are not identical", true);

    }
    
  }

  /**
   * Test method for 'com.ibm.tcim.cea.gensub.itspm.java.ParseFile.getLastLine(String, String)'
   */
  public static void testGetLastLine() throws Exception {
    // Expected last line of tspm that begins with the opening CommonBaseEvent tag.
    String test3 = "<CommonBaseEvent creationTime=\"2009-04-10T11:07:02.798Z\" extensionName=\"IBM_TIVOLI_TSPM_POLICY_ADD\" globalInstanceId=\"b0ce21a8-cfbc-42d8-86e7-f2398c52b1f9\" msg=\"CTGVM0300I User defaultWIMFileBasedRealm/wasadmin request to add New policy policy completed successfully.\" severity=\"10\" version=\"1.0.1\"><contextDataElements name=\"TSPM.Subject\" type=\"string\"><contextValue>TSPM.Principal: defaultWIMFileBasedRealm/wasadmin</contextValue></contextDataElements><extendedDataElements name=\"AUDIT_SCHEMA_VERSION\" type=\"string\"><values>1.0</values></extendedDataElements><sourceComponentId application=\"Tivoli Security Manager\" component=\"TIVOLI SECURITY POLICY MANAGER\" componentIdType=\"ProductName\" location=\"host01.corp.example\" locationType=\"Hostname\" subComponent=\"host01.corp.example@Host01Node01Cell/Host01Node01/server1\" threadId=\"WorkManager.TSPM_WorkManager : 0\" componentType=\"ProductName\"/><situation categoryName=\"ReportSituation\"><situationType xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"ReportSituation\" reasoningScope=\"INTERNAL\" reportCategory=\"STATUS\"/></situation></CommonBaseEvent>";
    String logFileName = "";
    String testString = "";
    ParseFile myParseFile = new ParseFile();
    logFileName = "tspm";

    Cbe myCbe = new Cbe();
    // getLastLine seeks one byte further back from the end on each pass and reads to the next line
    // terminator, so startMarker can only match once the position lands exactly on the opening
    // tag; the first such hit is the last line beginning with that tag.
    testString = myParseFile.getLastLine(logFileName, myCbe.startMarker);
    if (testString.compareTo(test3) == 0) {
      System.out.println("test 3: Passed - identical strings");
    } else {
      System.out.println("test 3: not identical strings");
      assertFalse("Test 3 fails - strings are not identical", true);
    }
  }

  /**
   * Test method for 'com.ibm.tcim.cea.gensub.itspm.java.Cbe.processCbeFile(String, String, String, String, String, String)'
   */
  public static void testProcessCbeFile() throws Exception {
    // Slots follow the argument order of ParseFile.main; argv[3], the record type, stays null
    // because processCbeFile is called directly and never needs it.
    String argv[] = new String[7];
    argv[0] = "tspm"; //inputFile
    argv[1] = "outFile"; //outputFile
    // Compared as plain strings with the first and last creationTime values of tspm; for
    // timestamps of this fixed layout and zone, string order equals time order, and if tspm begins
    // and ends with the lines in the tests above, this value falls between
    // 2009-04-09T12:37:26.791Z and 2009-04-10T11:07:02.798Z, so selectRecords runs.
    argv[2] = "2009-04-09T12:38:10.552Z"; //timeStamp for TSPM log file
    argv[4] = "Windows"; //platformType 
    argv[5] = "timeFile"; 
    // Passed as startRecord to selectRecords, which copies only the records that follow the one
    // whose globalInstanceId equals this id.
    argv[6] = "3b3bad06-5ed7-47fc-8258-6e262c302187"; 
    int test4 = 0;

    Cbe myCbe = new  Cbe();
    
    // With platform Windows, outFile gets each copied line plus CRLF, and timeFile is rewritten as
    // timestamp=<last creationTime> and globalId=<last globalInstanceId>, each ended by CRLF.
    test4 = myCbe.processCbeFile(argv[0], argv[1], argv[2], argv[4],argv[5],argv[6]);
    
    // Both output files have to match their templates, so a change in line endings or in the
    // last-record fields fails the test.
    if ((compareFiles("outFile", "outFile_template") ==true)  && (compareFiles("timeFile", "timeFile_template") ==true))   {
      System.out.println("test 4: Passed - identical files");
    } else {
      System.out.println("test 4: not identical files");
      assertFalse("Test 4 fails - files are not identical", true);
    }
    
  }
 
 /**
  *compares two files which have given names
  * @param fileName1 - the name of the first file which must be compared with the second one.
  * @param fileName2 - the name of the second file.
  * @return true if files are identical
  */
  private static boolean compareFiles(String fileName1, String fileName2)
  {
    File file1 = new File(fileName1);
    File file2 = new File(fileName2);
    long countSymbolInFile = 0;
    boolean result = true;
    
    // Try-with-resources closes both readers even when the method returns early from inside the
    // block.
    try (FileReader reader1 = new FileReader(file1); FileReader reader2 = new FileReader(file2))
        {
          
          // A difference in byte length decides the result before any characters are read.
          if (file1.length() != file2.length())  { return false; };
          countSymbolInFile = file1.length();
          
          // Reads as many characters as file1 has bytes; with single-byte text these counts agree,
          // and a read past the end returns -1 from both readers, which still compares equal.
          for (int i=1; i <= countSymbolInFile; i++)
          { 
            // A mismatch only clears result; the loop still reads to the end instead of stopping.
            if( reader1.read() != reader2.read()) 
              { result = false;}
          }
            
        }
        catch (FileNotFoundException e)
        {
            // Either file that can't be opened, such as a template absent from the working
            // directory, makes the comparison false.
            System.out.println("File not found: " + e.getMessage());
          result = false;
        }
        catch (IOException e)
        {
             System.out.println("Read error: " + e.getMessage());
             result = false;
        }
    return result;
  }
}
