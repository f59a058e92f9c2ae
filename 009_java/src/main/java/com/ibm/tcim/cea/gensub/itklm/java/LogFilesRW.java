package com.ibm.tcim.cea.gensub.itklm.java;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class LogFilesRW {
	
	public void writeUtfString(File file, String str, String platformType)
		throws UnsupportedEncodingException,FileNotFoundException,IOException	{
		// Opens in append mode, so callers that need a fresh file must delete it first.
		BufferedWriter bw=
		new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,true),"UTF-8")); 
		// Any platform value other than Windows or UNIX writes the string with no line ending.
		if (platformType.compareTo("Windows")==0){
		    str = str + "\r\n";
		}
		if (platformType.compareTo("UNIX")==0){
		    str = str + "\n"; 
		}
		bw.write(str); 
		bw.close();  
	}
	public void writeUtfString(File file, String str)
		throws UnsupportedEncodingException,FileNotFoundException,IOException	{
		BufferedWriter bw=
		new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,true),"UTF-8")); 
		bw.write(str); 
		bw.close();  
	}	
	
	public String readUtfString(File file)
		throws UnsupportedEncodingException,FileNotFoundException,IOException
	{
		String out = "";
		BufferedReader br=
		new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
		// Returns only the first line; null if the file is empty.
		out = br.readLine();    
		br.close();  
		return out;
	}
	// search line with provided regexp pattern and in the case of success returns line in out string array	
	public boolean readStringByMask(File file, String regexPattern, String[] out)
		throws UnsupportedEncodingException,FileNotFoundException,IOException
	{
		String lineOfFile = "";
		boolean lineFound = false;		
		if (file.exists()){			
		
			BufferedReader br=
				new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
			// browsing through all file lines in search of pattern
			while ( ((lineOfFile = br.readLine())!=null)&&!lineFound ){
				if (lineOfFile.matches(regexPattern)){
					 lineFound=true;
					 out[0] = lineOfFile;
				}
			}
			br.close();
		}
		return lineFound;
	}
	
	public void writeUtfString(String fileName, String str)
		throws UnsupportedEncodingException,FileNotFoundException,IOException	{
		BufferedWriter bw=
		new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName,true),"UTF-8")); 
		bw.write(str); 
		bw.close();  
	}
	
	public byte[] readBytesFromFile(File inputFile, int startPoint, int number_of_bytes)
		 throws UnsupportedEncodingException,FileNotFoundException,IOException 
	{
		byte[] bytefromFile = new byte[number_of_bytes];
		// Opened read-only, so a missing input is an error.
		RandomAccessFile rand = new RandomAccessFile (inputFile,"r");			   			
		rand.seek(startPoint);
		// A read at or past end of file returns null; a short read returns only the bytes read.
		int bytesRead = rand.read(bytefromFile,0,number_of_bytes);
		if (bytesRead==-1){
			rand.close();
			return null;
		}else{
			rand.close();
			return java.util.Arrays.copyOf(bytefromFile, bytesRead);
		}
	}

	public void writeBytesInFile(File outputFile,
			byte[] bytefromFile, boolean overwrite)
			throws UnsupportedEncodingException, FileNotFoundException,
			IOException {
		if (overwrite)
			outputFile.delete();

		// In append mode, writing starts at the current end of the file.
		RandomAccessFile rand2 = new RandomAccessFile(outputFile, "rw");
		if (!overwrite)
			rand2.seek(rand2.length());
		rand2.write(bytefromFile);
		rand2.close();
	}	

	/**
	 * Precondition: inputFile and outputFile are not null
	 * PostCondition: Returns true if the bytes of the inputFile between startEventIndex
	 * and endEventIndex were appended into the outputFile.
	 */
	public boolean processLogFile(File inputFile, File outputFile, long startEventIndex, long endEventIndex) 
			throws UnsupportedEncodingException,FileNotFoundException,IOException 
	{
		boolean success = false;
		
		byte[] bytefromFile;			
		// Offsets are cast to int, so files of 2 GB or more overflow here; for example, 100 to 350
		// reads 250 bytes.
		bytefromFile = readBytesFromFile(inputFile,(int) startEventIndex,(int)(endEventIndex - startEventIndex));
		if (bytefromFile!=null){
			writeBytesInFile(outputFile,bytefromFile,false);
			success= true;
		}
		return success;
	}	
	
}
