/*
 * Reads and appends files for the collector: UTF-8 text lines for the props file and raw byte
 * ranges for the output log. Each writer opens its file in append mode, so a caller that wants to
 * replace content deletes the file first or passes clean=true.
 */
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

public class LogFilesRW
{
	public LogFilesRW()
	{
	}

	/**
	 * Adds "\r\n" only when platformType is exactly "Windows" and "\n" only when it is exactly
	 * "UNIX"; any other value writes no line end.
	 */
	public void writeUtfString(File outputFile, String str, String platformType) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		BufferedWriter w = new BufferedWriter(
				new OutputStreamWriter(
						new FileOutputStream(outputFile,true),"UTF-8"));
		String outputString = str;

		if (platformType.compareTo("Windows")==0)
		{
			outputString += "\r\n";
		}
		if (platformType.compareTo("UNIX")==0)
		{
			outputString += "\n";
		}

		w.write(outputString);
		w.close();
	}

	/**
	 * Appends str as is, with no line end.
	 */
	public void writeUtfString(File outputFile, String str) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		String enc = "UTF-8";

		BufferedWriter w = new BufferedWriter(
				new OutputStreamWriter(
						new FileOutputStream(outputFile,true),enc));
		String outputString = str;

		w.write(outputString);
		w.close();
	}

	/**
	 * Returns only the first line, without its terminator, or null for an empty file.
	 */
	public String readUtfString(File inputFile) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		String enc = "UTF-8";

		BufferedReader r = new BufferedReader(
				new InputStreamReader(
						new FileInputStream(inputFile),enc));

		String inputString = r.readLine();

		r.close();

		return inputString;
	}

	/**
	 * Puts the first line that matches patternStr as a whole, per String.matches, into
	 * outputStr[0] and returns true; a missing file or no match returns false and leaves outputStr
	 * unchanged.
	 */
	public boolean readStringByMask(File inputFile, String patternStr, String[] outputStr) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		String inputString = "";
		String enc = "UTF-8";
		boolean foundString = false;

		if (inputFile.exists())
		{
			BufferedReader r = new BufferedReader(
					new InputStreamReader(
							new FileInputStream(inputFile),enc));

			while (((inputString = r.readLine()) != null)&&(!foundString))
			{
				if (inputString.matches(patternStr))
				{
			    	foundString = true;
			    	outputStr[0] = inputString;
				}
			}

			r.close();
		}

		return foundString;
	}

	/**
	 * Same as the File overload, addressed by path name.
	 */
	public void writeUtfString(String outputFileName, String str) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		String enc = "UTF-8";

		BufferedWriter w = new BufferedWriter(
				new OutputStreamWriter(
						new FileOutputStream(outputFileName,true),enc));
		String outputString = str;

		w.write(outputString);
		w.close();
	}


	/**
	 * Offsets are int, so positions past 2 GB cannot be reached. The file is opened read-only, so a
	 * missing file is an error. A short read returns only the bytes read.
	 */
	public byte[] readBytesFromFile(File inputFile, int startPoint, int bytesAmount) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		byte[] b = new byte[bytesAmount];
		
		RandomAccessFile r = new RandomAccessFile(inputFile, "r");
		r.seek(startPoint);
		int bytesRead = r.read(b, 0, bytesAmount);
		if (bytesRead == -1)
		{
			r.close();
			return null;
		}
		r.close();

		return java.util.Arrays.copyOf(b, bytesRead);
	}

	/**
	 * With clean true the file is deleted and written from offset 0; otherwise the pointer moves
	 * to the current length so data is appended.
	 */
	public void writeBytesInFile(File outputFile, byte[] data, boolean clean) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		if (clean)
			outputFile.delete();

		RandomAccessFile w = new RandomAccessFile(outputFile, "rw");
		if (!clean)
		{
			long l = w.length();
			w.seek(l);
		}
		w.write(data);
		w.close();
	}

	/**
	 * Copies the byte range [startOffset, endOffset). Returns false only when the start is at or
	 * past EOF.
	 */
	public boolean processLogFile(File inputFile, File outputFile, long startOffset, long endOffset) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		boolean f = false;
		byte[] b = null;

		// For offsets 100 and 250, 150 bytes are read starting at byte 100 and appended to
		// outputFile.
		b = this.readBytesFromFile(inputFile, (int)startOffset, (int)(endOffset - startOffset) );

		if (null != b)
		{
			this.writeBytesInFile(outputFile, b, false);
			f = true;
		}
		return f;
	}
}
