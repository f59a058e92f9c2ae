/*
 * Unit tests drive ViperGroupingBuilder.BuildCFGFile with in-memory directory search results and
 * compare the file it writes, byte for byte, with a stored expected file. makeResult turns
 * attribute names and value vectors into a SearchResult. ImplNamingEnum serves such results as a
 * NamingEnumeration keyed by entry name, and filesAreIdentical does the comparison. Each test
 * builds its user and optional group enumerations, reusing four scratch vectors by clearing them
 * between entries, then calls the builder, treats a return code of 1 as failure and fails on any
 * exception. Output and expected files are relative paths, so they resolve against the working
 * directory.
 */
package com.ibm.tcim.cea.gensub.db2viper.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;

import junit.framework.TestCase;

public class ViperGroupingBuilderTest extends TestCase{
	
	/**
	 * A NamingEnumeration over search results stored in a Hashtable keyed by getName(). A second
	 * result with the same name replaces the first, and iteration follows Hashtable order rather
	 * than the order in which results were added.
	 */
	private static class ImplNamingEnum implements NamingEnumeration {
			/**
			 * Capacity 11 is only an initial size; the table grows as results are added.
			 */
			transient Hashtable attrs = new Hashtable(11);
			/**
			 * Rebuilt from attrs after every insertion so that it covers all stored results; each
			 * rebuild starts iteration over, so consuming should begin only after the last
			 * addResult call.
			 */
			Enumeration elements;		
			
			public ImplNamingEnum(SearchResult link){
			
				attrs.put(link.getName(),link);
				elements = attrs.elements();			
			}
			
			public void addResult(SearchResult link){
				attrs.put(link.getName(),link);
				elements = attrs.elements();		
			}
			
			public boolean hasMoreElements() {
		    		return elements.hasMoreElements();
			}
			
			public Object nextElement() {
		    		return elements.nextElement();
			}
			
			/**
			 * The NamingEnumeration methods delegate to the Enumeration ones, so hasMore and
			 * hasMoreElements share one cursor and neither throws NamingException in practice.
			 */
			public boolean hasMore() throws NamingException {
		    		return hasMoreElements();
			}
			
			public Object next() throws NamingException {
		    		return nextElement();
			}
			
			/**
			 * Drops the cursor only; the stored results stay in attrs.
			 */
			public void close() throws NamingException {
		    		elements = null;
			}
		    }
	public ViperGroupingBuilderTest(String str) {
		super(str); 
		
	}
	
	
	/**
	 * Builds a SearchResult named name from up to four attribute/value-vector pairs, leaving out
	 * any pair whose field name is null. Values are added to each BasicAttribute at call time, so
	 * callers can clear and reuse the same vectors for the next entry.
	 */
	private static SearchResult makeResult(String name, String field1, Vector vector1,String field2, Vector vector2,
		String field3, Vector vector3, String field4, Vector vector4){
		SearchResult res = null;
		
		javax.naming.directory.BasicAttributes attrs = new BasicAttributes();
		
		if (field1 != null ) {
		BasicAttribute attr1 = new BasicAttribute(field1);
		// A non-null field with an empty vector still yields an attribute, just one with no
		// values, as happens for users without a uid in testBuildCFGFile3.
		if (!vector1.isEmpty()) { 
			for (int i=0;i<vector1.size();i++){
				// A BasicAttribute created with only an id is unordered, so a value repeated in
				// the vector is stored once.
				attr1.add( vector1.elementAt(i));
			}			
		}
		attrs.put(attr1);
		}
		
		if (field2 != null ) {
		BasicAttribute attr2 = new BasicAttribute(field2);
		if (!vector2.isEmpty()) { 
			for (int i=0;i<vector2.size();i++){
				attr2.add( vector2.elementAt(i));
			}			
		}
		attrs.put(attr2);
		}
		
		if (field3 != null ) {
		BasicAttribute attr3 = new BasicAttribute(field3);
		if (!vector3.isEmpty()) { 
			for (int i=0;i<vector3.size();i++){
				attr3.add( vector3.elementAt(i));
			}			
		}
		attrs.put(attr3);
		}
		
		if (field4 != null ) {
		BasicAttribute attr4 = new BasicAttribute(field4);
		if (!vector4.isEmpty()) { 
			for (int i=0;i<vector4.size();i++){
				attr4.add( vector4.elementAt(i));
			}			
		}
		attrs.put(attr4);
		}
		
	
		// No class name is given; only the entry name and attributes are set.
		res = new SearchResult(name,null, attrs);
		
		 return res;
	}
	
	/**
	 * Three group entries and three user entries with cn, sn and uid, with member as the
	 * membership attribute, base o=acmecorp1,c=by and false as the last flag; the expected output
	 * is test2.cfg.
	 */
	public void testBuildCFGFile1() {
		
		NamingEnumeration groups = null;
		NamingEnumeration users = null;
		
		try{
			
			//make groups enum
			
			Vector vector1 = new Vector();
			Vector vector2 = new Vector();
			Vector vector3 = new Vector();
			Vector vector4 = new Vector();
			
			vector1.add("testgrp");
			// Members mix one DN that also appears as a user entry below, DNs under
			// o=acmecorp,c=by, and the group DN cn=nestgrp.
			vector2.add("cn=Test User10,o=acmecorp1,c=by");
			vector2.add("cn=Test User2,o=acmecorp,c=by");
			vector2.add("cn=boris,o=acmecorp,c=by");
			vector2.add("cn=nestgrp,o=acmecorp,c=by");
			ImplNamingEnum groupsEnum = new ImplNamingEnum(makeResult( "cn=testgrp,o=acmecorp,c=by","cn",vector1,"member",vector2,null,vector3,null,vector4) );
	
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("nestgrp");
			vector2.add("cn=ivan");
			groupsEnum.addResult(makeResult( "cn=testgr,o=acmecorp,c=by","cn",vector1,"member",vector2,null,vector3,null,vector4));
			
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("testgrp");
			vector2.add("cn=boris,o=acmecorp,c=by");
			groupsEnum.addResult(makeResult( "cn=nestgrp,o=acmecorp,c=by","cn",vector1,"member",vector2,null,vector3,null,vector4));
			
			groups = groupsEnum;
			
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			//make users enum		

	
			vector1.add("Test User10");
			vector2.add("user10");
			vector3.add("user10");
			ImplNamingEnum usersEnum = new ImplNamingEnum(makeResult( "cn=Test User10,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));						
			
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("Test User11");
			vector2.add("user11");
			vector3.add("user11");			
			usersEnum.addResult(makeResult( "cn=Test User11,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));			
	
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("Test User12");
			vector2.add("user12");
			vector3.add("user12");			
			usersEnum.addResult(makeResult( "cn=Test User12,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));									
			
		    users = usersEnum;
		    
  		    // test BuildCFGFile	    
			ViperGroupingBuilder builder = new ViperGroupingBuilder();				
			String out_file_name = new String("test1.out");
			
		    // A return code of 1 is taken as failure to write the file; any other value goes on to
		    // the content check.
		    int rc = builder.BuildCFGFile(out_file_name,users,groups,"o=acmecorp1,c=by","uid","cn","member",false);  
			if(rc == 1)
				throw new Exception("Couldn't create grouping file "+ out_file_name);
			
			// test results
			File out_file = new File(out_file_name);
			File origin_file = new File("test2.cfg");
			
		    System.out.println(out_file.getAbsolutePath());
		    System.out.println(origin_file.getAbsolutePath());
		    
			// When contents differ, assertFalse with true fails the test and reports the message.
			if (filesAreIdentical(out_file,origin_file))
			   System.out.println("identical");
			else
			   assertFalse("Test 1 fails - files are not identical", true);
			
		}catch (IOException e){
			// Any exception, including the one thrown for rc == 1, ends the test as a failure
			// carrying the exception text.
			fail(e.toString());
		}
		catch (Exception e){
			fail(e.toString());
		}

		
	}
	
	/**
	 * No groups enumeration is passed, so groups stays null; each user instead carries a seeAlso
	 * DN, seeAlso is given as the membership attribute and the last flag is true. The expected
	 * output is test1.cfg.
	 */
	public void testBuildCFGFile2(){

		NamingEnumeration groups = null;
		NamingEnumeration users = null;
		
		try{
			
			Vector vector1 = new Vector();
			Vector vector2 = new Vector();
			Vector vector3 = new Vector();
			Vector vector4 = new Vector();
			
			//make users enum		

			vector1.add("Test User10");
			vector2.add("user10");
			vector3.add("user10");
			vector4.add("cn=testgrp1,o=acmecorp,c=by");
			ImplNamingEnum usersEnum = new ImplNamingEnum(makeResult( "cn=Test User10,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,"seeAlso",vector4));						
			
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("Test User11");
			vector2.add("user11");
			vector3.add("user11");	
			vector4.add("cn=testgrp1,o=acmecorp,c=by");
			usersEnum.addResult(makeResult( "cn=Test User11,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,"seeAlso",vector4));			
	
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("Test User12");
			vector2.add("user12");
			vector3.add("user12");	
			// Two users point at cn=testgrp1 and this one at cn=testgrp12, so two distinct DNs
			// appear in seeAlso.
			vector4.add("cn=testgrp12,o=acmecorp,c=by");
			usersEnum.addResult(makeResult( "cn=Test User12,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,"seeAlso",vector4));									
			
		    users = usersEnum;
		    
  		    // test BuildCFGFile	    
			ViperGroupingBuilder builder = new ViperGroupingBuilder();	
			String out_file_name = new String("test2.out");
		    int rc = builder.BuildCFGFile(out_file_name,users,groups,"o=acmecorp1,c=by","uid","cn","seeAlso",true);  
			if(rc == 1)
				throw new Exception("Couldn't create grouping file "+ out_file_name);
			
			// test results
			File out_file = new File(out_file_name);
			File origin_file = new File("test1.cfg");
			
		    System.out.println(out_file.getAbsolutePath());
		    System.out.println(origin_file.getAbsolutePath());
		    
			if (filesAreIdentical(out_file,origin_file))
				System.out.println("identical");
			else
				assertFalse("Test 2 fails - files are not identical", true);
			
		}catch (IOException e){
			fail(e.toString());
		}
		catch (Exception e){
			fail(e.toString());
		}

		
		
		
	}
	
	/**
	 * Groups as in the first test except the second entry's name, with base o=acmecorp,c=by and
	 * ten users with mixed cn, sn and uid values; the expected output is test.cfg.
	 */
	public void testBuildCFGFile3() {
		
		NamingEnumeration groups = null;
		NamingEnumeration users = null;
		
		try{
			
			//make groups enum
			
			Vector vector1 = new Vector();
			Vector vector2 = new Vector();
			Vector vector3 = new Vector();
			Vector vector4 = new Vector();
			
			vector1.add("testgrp");
			vector2.add("cn=Test User10,o=acmecorp1,c=by");
			vector2.add("cn=Test User2,o=acmecorp,c=by");
			vector2.add("cn=boris,o=acmecorp,c=by");
			vector2.add("cn=nestgrp,o=acmecorp,c=by");
			ImplNamingEnum groupsEnum = new ImplNamingEnum(makeResult( "cn=testgrp,o=acmecorp,c=by","cn",vector1,"member",vector2,null,vector3,null,vector4) );
	
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();

			vector1.add("nestgrp");
			vector2.add("cn=ivan");

			groupsEnum.addResult(makeResult( "cn=testgrp1,o=acmecorp,c=by","cn",vector1,"member",vector2,null,vector3,null,vector4));
			
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("testgrp");
			vector2.add("cn=boris,o=acmecorp,c=by");
			groupsEnum.addResult(makeResult( "cn=nestgrp,o=acmecorp,c=by","cn",vector1,"member",vector2,null,vector3,null,vector4));
			
			groups = groupsEnum;
			
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			//make users enum		

			vector1.add("test user");
			vector2.add("user");
			// User10, User11, User12 and User14 get a uid attribute with no values because vector3
			// is left empty for them; the other six carry one uid each.
			ImplNamingEnum usersEnum = new ImplNamingEnum(makeResult( "cn=Test User10,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));						
			
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("Ivan Petrov");
			vector2.add("Petrov");			
			usersEnum.addResult(makeResult( "cn=Test User11,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));			
	
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("user2");
			vector2.add("user2");		
			usersEnum.addResult(makeResult( "cn=Test User12,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));									
			
			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("boris");
			vector2.add("Sidorov");		
			vector3.add("db2admin");
			usersEnum.addResult(makeResult( "cn=Test User13,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));									

			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("ivan");
			vector2.add("Petrov");	
			usersEnum.addResult(makeResult( "cn=Test User14,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));									

			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("aauser");
			vector2.add("test");		
			vector3.add("aauser");		
			usersEnum.addResult(makeResult( "cn=Test User15,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));									

			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("Test User1");
			vector2.add("user1");	
			vector3.add("user1");	
			usersEnum.addResult(makeResult( "cn=Test User16,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));									

			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("Test User2");
			vector2.add("user2");	
			vector3.add("user2");	
			usersEnum.addResult(makeResult( "cn=Test User17,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));									

			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("Test User3");
			vector2.add("user3");	
			vector3.add("user3");	
			usersEnum.addResult(makeResult( "cn=Test User18,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));									

			vector1.clear();
			vector2.clear();
			vector3.clear();
			vector4.clear();
			
			vector1.add("Test User4");
			vector2.add("user4");	
			vector3.add("user4");	
			usersEnum.addResult(makeResult( "cn=Test User19,o=acmecorp1,c=by","cn",vector1,"sn",vector2,"uid",vector3,null,vector4));									
			
			
		    users = usersEnum;
		    
  		    // test BuildCFGFile	    
			ViperGroupingBuilder builder = new ViperGroupingBuilder();				
			String out_file_name = new String("test3.out");
			
		    // The base here is o=acmecorp,c=by, the suffix of the group entries, while the user
		    // entries sit under o=acmecorp1,c=by.
		    int rc = builder.BuildCFGFile(out_file_name,users,groups,"o=acmecorp,c=by","uid","cn","member",false);  
			if(rc == 1)
				throw new Exception("Couldn't create grouping file "+ out_file_name);
			
			// test results
			File out_file = new File(out_file_name);
			File origin_file = new File("test.cfg");
			
		    System.out.println(out_file.getAbsolutePath());
		    System.out.println(origin_file.getAbsolutePath());
		    
			if (filesAreIdentical(out_file,origin_file))
			   System.out.println("identical");
			else
			   assertFalse("Test 3 fails - files are not identical", true);
			
		}catch (IOException e){
			fail(e.toString());
		}
		catch (Exception e){
			fail(e.toString());
		}

		
	}	
	
	
	/**
	 * Returns true only when both files exist and match in length and every byte; a null or
	 * missing file prints a message and returns false.
	 */
	private static boolean filesAreIdentical(File file1, File file2)
	
	throws IOException {
	
	FileInputStream in1;
	
	FileInputStream in2;
	
	byte buffer1[];
	
	byte buffer2[];
	
	int len;
	
	if (file1 == null || !file1.exists() || file2 == null || !file2.exists()) {
	
	System.out.println("One of files doesn't exist");
	
	return false;
	
	}
	
	// Checking length first rejects files of different size without reading them, and ensures in2
	// has as many bytes left as in1 during the loop below.
	if (file1.length() != file2.length())
	
	return false;
	
	in1 = new FileInputStream(file1);
	
	in2 = new FileInputStream(file2);
	
	try {
	
	buffer1 = new byte[4096];
	
	buffer2 = new byte[buffer1.length];
	
	// Each pass reads a chunk of up to 4096 bytes from in1, then fills buffer2 with exactly that
	// many bytes from in2 before comparing.
	while ((len = in1.read(buffer1)) > 0) {
	
		// Example: if in1 returns 4096 and in2 returns 1000 then 3096, offset reaches 4096; the
		// next read asks for 0 bytes, returns 0, and the fill loop stops with both buffers holding
		// 4096 bytes.
		int offset = 0;
		
		int count = 0;
		
		// fill buffer2 with the same number of bytes as were read into buffer1
		while ((count = in2.read(buffer2, offset, len - offset)) > 0)
			
			offset += count;
		
		// Only the first len bytes are compared; anything past len is left over from an earlier,
		// longer chunk.
		for (offset = 0; offset < len; offset++)
			
			if (buffer1[offset] != buffer2[offset])
				
			return false;
	
		}
		
		// Reached once in1 hits end of file with every chunk matching.
		return true;
	
	} finally {
	
		// Both streams are closed in finally, whether the comparison returns early or a read
		// throws.
		in1.close();
	
		in2.close();
	
	}
	
	}
}
