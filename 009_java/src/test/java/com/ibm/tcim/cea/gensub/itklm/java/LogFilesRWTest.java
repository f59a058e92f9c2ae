/*
 * Checks LogFilesRW against files in the working directory. It writes a string with each
 * writeUtfString overload and reads it back, copies the first 314 bytes of TKLM into OutFile and
 * compares them with OutFile_templ, and looks for a timestamp line in propsFile_templ. Each check
 * reports through System.out and fails with a message on a mismatch.
 */
package com.ibm.tcim.cea.gensub.itklm.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import junit.framework.TestCase;

public class LogFilesRWTest extends TestCase {

	/*
	 * Test method for 'com.ibm.tcim.cea.gensub.itklm.java.LogFilesRW.writeUtfString(File, String)'
	 */
	public static void testWriteReadUtfString() throws Exception {
		// new objects
		LogFilesRW logFilesRW = new LogFilesRW();
		File outFile = new File("OutFileTest");
		// erase the old file, if exists
		if (outFile.exists()){
			outFile.delete();
		}
		String str = "test string";
		String str2 = null;

		// The writeUtfString overloads append to the file, so the deletes before each write keep
		// the first line read back equal to str.
		logFilesRW.writeUtfString(outFile, str);
		str2 = logFilesRW.readUtfString(outFile);
		if (str2.compareTo(str)==0){
			System.out.println("test 1: Passed - identical strings");
		}else{
			System.out.println("test 1: not identical strings");
			assertFalse("Test 1 fails - strings are not identical",true);			
		}		
		
		if (outFile.exists()){
			outFile.delete();
		}		
		logFilesRW.writeUtfString("OutFileTest", str);

		str2 = logFilesRW.readUtfString(outFile);
		if (str2.compareTo(str)==0){
			System.out.println("test 2: Passed - identical strings");
		}else{
			System.out.println("test 2: not identical strings");
			assertFalse("Test 2 fails - strings are not identical",true);			
		}
		
		if (outFile.exists()){
			outFile.delete();
		}		
		// The Windows overload adds "\r\n", and readLine drops that terminator, so the line read
		// back still equals str.
		logFilesRW.writeUtfString(outFile, str,"Windows");		
		str2 = logFilesRW.readUtfString(outFile);
		if (str2.compareTo(str)==0){
			System.out.println("test 3: Passed - identical strings");
		}else{
			System.out.println("test 3: not identical strings");
			assertFalse("Test 3 fails - strings are not identical",true);			
		}
	}

	/*
	 * Test method for 'com.ibm.tcim.cea.gensub.itklm.java.LogFilesRW.readBytesFromFile(File, int, int)'
	 * and 'com.ibm.tcim.cea.gensub.itklm.java.LogFilesRW.writeBytesInFile(File, byte[], boolean)'
	 */
	public static void testProcessLogFile() throws Exception{
			String inFileName = "TKLM";
			String outFileName = "OutFile";
			
			File outFile_templ = new File("OutFile_templ");

			File inputFile = new File(inFileName);
			File outputFile = new File(outFileName);
			LogFilesRW logFilesRW = new LogFilesRW();
			byte[] readFromFile;			
			// Reads at most 314 bytes from offset 0, and fewer if TKLM is shorter; passing true to
			// writeBytesInFile deletes OutFile first, so reruns don't pile up bytes.
			readFromFile = logFilesRW.readBytesFromFile(inputFile,0,314);
			logFilesRW.writeBytesInFile(outputFile,readFromFile,true);
			
			if (compareFiles(outputFile,outFile_templ)){
				System.out.println("test 4: Passed - identical output files");
			}else{
				System.out.println("test 4: not identical output files");
				assertFalse("Test 4 fails - output files are not identical",true);
			}			
			
	}
	
	public static void testReadStringByMask() throws Exception{
		LogFilesRW logFilesRW = new LogFilesRW();
		
		File propFile = new File("propsFile_templ");
		
		// Unlike the pattern in GetTKLMLogs, the zone here is \w+ only, so a zone such as +02:00
		// gives no match.
		String timestampFieldMarker = "\\s*timestamp=\\w+\\s+\\w+\\s+\\d+\\s+\\d+\\:\\d+\\:\\d+\\s+\\w+\\s+\\d+$";
		
		String[] lastTimeStamp = new String[1];
		
		// If the template is absent or has no matching line, the test fails.
		if(logFilesRW.readStringByMask(propFile, timestampFieldMarker,lastTimeStamp)){ // read operation successful
			// readStringByMask returns the whole matched line, including the leading whitespace
			// that \s* allows.
			if (lastTimeStamp[0].compareTo(" timestamp=Thu Jul 09 14:15:37 EEST 2009")==0){
				System.out.println("test 5: Passed - identical strings");
			}else{
				System.out.println("test 5: not identical strings");
				assertFalse("Test 5 fails - strings are not identical",true);
			}
		}else{
			fail("no timestamp line in propsFile_templ");
		}
	}
	
	private static boolean compareFiles(File file1, File file2) {
//		 Compares two files
	    boolean resultOfComparison = true;
	    File auditPostFile = file1;
	    File auditTemplateFile = file2;
	    long templateLength = 0;
	     
	    try {
	    	// fileTemplate reads file1 and fileTested reads file2; the check is symmetric, so the
	    	// order does not change the result.
	    	FileReader fileTemplate = new FileReader(auditPostFile);
	    	FileReader fileTested = new FileReader(auditTemplateFile);
//	 		if (files have different length comparison is failed)) 
			if (auditPostFile.length() != auditTemplateFile.length()){
				return false;
			}else{
				templateLength = auditPostFile.length();
				// The loop runs once per byte of the shared length but reads characters in the
				// default charset; once both readers reach the end they return -1 and still
				// compare equal, and a mismatch never stops the loop early.
				for(int i=1;i <= templateLength;i++){
					if ((fileTemplate.read()) !=(fileTested.read()))resultOfComparison=false; 
				}	// end for
			} // end else templateLength				
		} catch (FileNotFoundException e) {
		      System.out.println("File not found: " + e.getMessage());
		      resultOfComparison=false;
		} catch (IOException e) {
		      System.out.println("Read error: " + e.getMessage());
		      resultOfComparison=false;
		}		
		return resultOfComparison;
	}

}
