/*
 * JUnit 3 checks of the file helpers: text written by each writeUtfString overload must read back
 * unchanged, a byte range copied from a fixture must equal a template file, and readStringByMask
 * must find the expected timestamp line in a props fixture. The fixture files are opened by
 * relative name in the working directory.
 */
package com.ibm.tcim.cea.gensub.itklm.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import junit.framework.TestCase;

public class LogFilesRWTest extends TestCase {

    public static void testWriteReadUtfString() throws Exception
    {
    	LogFilesRW lfrw = new LogFilesRW();
    	File f = new File("OutFileTest");
    	
    	// Deleted first because every writer appends; a leftover file would make readUtfString
    	// return an older first line.
    	if (f.exists())
    	{
    		f.delete();
    	}

    	String inputStr = "test string";
    	String result = null;
    	
    	lfrw.writeUtfString(f,inputStr);
    	if (lfrw.readUtfString(f).compareTo(inputStr) == 0)
    		System.out.println("test 1: Passed - identical strings");
    	else 
    	{
    		System.out.println("test 1: not identical strings");
    		assertFalse("Test 1 fails - strings are not identical", true);
    	}

    	if (f.exists())
    	{
    		f.delete();
    	}

    	lfrw.writeUtfString("OutFileTest",inputStr);
    	if (lfrw.readUtfString(f).compareTo(inputStr) == 0)
    		System.out.println("test 2: Passed - identical strings");
    	else 
    	{
    		System.out.println("test 2: not identical strings");
    		assertFalse("Test 2 fails - strings are not identical", true);
    	}
    	
    	if (f.exists())
    	{
    		f.delete();
    	}
   	
    	String platformType = "Windows";
    	// The Windows variant appends "\r\n", which readLine strips, so the read-back still equals
    	// inputStr.
    	lfrw.writeUtfString(f,inputStr,platformType);
    	if (lfrw.readUtfString(f).compareTo(inputStr) == 0)
    		System.out.println("test 3: Passed - identical strings");
    	else 
    	{
    		System.out.println("test 3: not identical strings");
    		assertFalse("Test 3 fails - strings are not identical", true);
    	}
    }

    public static void testProcessLogFile() throws Exception
    {
    	String inputFileStr = "TKLM";
    	String outputFileStr = "OutFile";
    	File fnetalone = new File("OutFile_templ");
    	
    	File inputFile = new File(inputFileStr);
    	File outputFile = new File(outputFileStr);

    	byte[] b = null;
    	LogFilesRW lfrw = new LogFilesRW();
    	
    	// Takes that many bytes from offset 0; clean=true makes the output hold only this copy, so
    	// earlier runs do not affect the comparison.
    	b = lfrw.readBytesFromFile(inputFile,0,314);
    	lfrw.writeBytesInFile(outputFile,b,true);
    	if (compareFiles(outputFile,fnetalone))
    	{
    		System.out.println("test 4: Passed - identical output files");
    	}
    	else
    	{
    		System.out.println("test 4: not identical output files");
    		assertFalse("Test 4 fails - output files are not identical", true);
    	}
    }
 
    public static void testReadStringByMask() throws Exception 
    {
    	String inputFileStr = "propsFile_templ";
    	File inputFile = new File(inputFileStr);

    	LogFilesRW lfrw = new LogFilesRW();

    	// Unlike the pattern main uses, the zone part here is \w+ only, so a numeric zone such as
    	// +02:00 would not match; the leading \s* lets the expected line keep its leading space.
    	String patternStr = "\\s*timestamp=\\w+\\s+\\w+\\s+\\d+\\s+\\d+\\:\\d+\\:\\d+\\s+\\w+\\s+\\d+$";
    	String[] line = new String[1];

    	// If no line matches, the test fails.
    	if (lfrw.readStringByMask(inputFile, patternStr, line))
        {
    		if (line[0].compareTo(" timestamp=Thu Jul 09 14:15:37 EEST 2009") == 0)
    		{
                System.out.println("test 5: Passed - identical strings");
    		}
    		else
    		{
    			System.out.println("test 5: not identical strings");
    			assertFalse("Test 5 fails - strings are not identical", true);
    		}
        }
    	else
    		fail("no timestamp line in " + inputFileStr);
    }

	/**
	 * Returns false when either file is missing or their byte lengths differ; otherwise reads both
	 * as characters in the platform charset and reports false on any differing pair, and once the
	 * text ends read returns -1 on both sides.
	 */
	private static boolean compareFiles(File file1, File file2)
	{
		FileReader f1, f2;
		File ff1, ff2;
		long len = 0;
		boolean ret = true;
		
		try
		{
			f1 = new FileReader(file1);
			f2 = new FileReader(file2);
			ff1 = file1;
			ff2 = file2;

			if (ff1.length() != ff2.length())
				return false;

			for (int i =1; i<=ff1.length();i++)
				if (f1.read() != f2.read())
					ret = false;
		}
		catch (FileNotFoundException ex)
		{
			System.out.println("File not found: " + ex.getMessage());
			ret = false;
		}
		catch (IOException ex)
		{
			System.out.println("Read error: " + ex.getMessage());
			ret = false;
		}

		return ret;
	}

}
