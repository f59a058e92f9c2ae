/*
 * Drives ITDSGroupingBuilder.BuildCFGFile with in-memory LDAP search results and checks the file
 * it writes, byte for byte, against a stored expected file. makeResult builds a SearchResult with
 * up to two multi-valued attributes. ImplNamingEnum wraps one or more such results as the
 * NamingEnumeration the builder reads. Each test builds root, administrator, supplier and user
 * enumerations, writes testN.out, then compares it with the file testN, both resolved against the
 * working directory. Scratch vectors are cleared and reused between calls, which works because
 * makeResult copies their values into the attributes.
 */
package com.ibm.tcim.cea.gensub.itdsuis.java;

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

/**
 * Tests for GroupingBuilder for ITDS 
 * 
 */
public class ITDSGroupingBuilderTest extends TestCase{
	

    
    /**
     * Create a test case with the specified name.
     *
     * @param name  the name of the test case.
     */
    public ITDSGroupingBuilderTest(String name) {
        super(name);
    }
	
	
    /**
     * Constructs a test SearchResult
     * @param stName       String name of searchresult
     * @param stFirstAtr   String name of first attribute of search result
     * @param FirstAtr     Vector first attribute values
     * @param stSecondAtr  String name of second attribute of search result
     * @param IST          Vector second attribute values
     * @return SearchResult
     */
    private static SearchResult makeResult(String stName, String stFirstAtr, Vector<String> FirstAtr, String stSecondAtr,Vector<String> IST){
    	// An attribute is added only when its name is non-null, and its value vector must then be
    	// non-null, since isEmpty is called on it. An empty vector yields an attribute with no
    	// values. Values are copied one at a time, so callers may clear and reuse the vectors
    	// afterwards, as every test does.
    	BasicAttributes atrs;
        BasicAttribute   atr;
        atrs = new BasicAttributes();
        
        if(stFirstAtr != null){
	        atr = new BasicAttribute(stFirstAtr);
	        String value;
	        if(!FirstAtr.isEmpty()){
		        for(int i = 0; i < FirstAtr.size(); i++){
		        	value = FirstAtr.elementAt(i);
		        	atr.add(value);
		        }
	        }
	        atrs.put(atr);
        }
        if(stSecondAtr != null){
        	atr = new BasicAttribute(stSecondAtr);
        	if(!IST.isEmpty()){
        		String value;
        		for(int i = 0; i < IST.size(); i++){
        			value = IST.elementAt(i);
        			atr.add(value);
        		}
        	}
        	atrs.put(atr);
        }
        // The bound object is null and the name is passed unchanged, so getName later returns
        // stName, which ImplNamingEnum uses as its Hashtable key.
        return new SearchResult(stName, null, atrs);
    }
    
    
    
    
    /**
     * NamingEnumeration from SearchResults elements
     *
     */
    private static  class ImplNamingEnum implements NamingEnumeration{
    	/**
	     * Search results keyed by name
	     */
	    transient Hashtable<String, SearchResult> attrs;
	    /** enumeration of attrs.elements 
	     *  @see java.util.Enumeration
	     */
	    Enumeration elements;
	    /**
         * 
         * @param sr first search result
         */
        public ImplNamingEnum(SearchResult sr){
        	// Results are keyed by name, so a later result with the same name replaces an earlier
        	// one. Iteration follows Hashtable order, not insertion order.
        	attrs = new Hashtable(11);
        	attrs.put(sr.getName(), sr);
        	// The enumeration is taken after the put so that it covers the first result.
        	elements = attrs.elements();
        }
        /**
         * Add a search result to the enumeration
         * @param sr search result
         */
        public void addResult(SearchResult sr){
        	// A fresh enumeration is taken after each put, which restarts iteration from the
        	// start, so results should all be added before the builder begins reading.
        	attrs.put(sr.getName(), sr);
        	elements = attrs.elements();
        }

        /**
         * has more results
         */
        public boolean hasMoreElements() {
            return elements.hasMoreElements();
        }
        
        /**
         * next element of enum
         */
        public Object nextElement() {
            return elements.nextElement();
        }
        
        /**
         * has more elements
         * @return bool
         * @throws NamingException
         */
        public boolean hasMore() throws NamingException {
            // The NamingEnumeration methods delegate to the plain Enumeration methods, so both
            // views advance one shared cursor.
            return hasMoreElements();
        }
        
        /**
         * next element
         * @return SearchResult
         * @throws NamingException
         */
        public Object next() throws NamingException {
            return nextElement();
        }
        
        /**
         * nullify elements
         * @throws NamingException
         */
        public void close() throws NamingException {
        	// Close drops only the cursor; the stored results stay in the Hashtable.
        	elements = null;
        }
        
    }
    
    
    /**
     * Test 1
     * - correct case with 1 root and admin group 
     * - output test1.out is compared with test1
     */
    public void testBuildCFGFile1(){
    	try{
	    	Vector<String> dns = new Vector<String>();
	    	Vector<String> trash = new Vector<String>();
	    	dns.add("cn=root");
	    	// Root holds one result whose ibm-slapdAdminDN attribute has the single value cn=root.
	    	// The second attribute is skipped because its name is null.
	    	ImplNamingEnum root = new ImplNamingEnum(makeResult("cn=root", "ibm-slapdAdminDN", dns, null, trash));
	    	dns.clear();
	    	dns.add("cn=lulkin");
	    	// Administrators gets two results under distinct names, so neither replaces the other
	    	// in the Hashtable.
	    	ImplNamingEnum administrators = new ImplNamingEnum(makeResult("Administrator", "ibm-slapdAdminDN", dns, null, trash));
	    	dns.clear();
	    	dns.add("cn=ivanov");
	    	administrators.addResult(makeResult("Administrator 2", "ibm-slapdAdminDN", dns, null, trash));
	    	dns.add("Kopyta");
	    	dns.clear();
	    	// The supplier, user, other, ignore and parts lists stay empty in this test, so only
	    	// root and administrator data feed the output.
	    	Vector<ImplNamingEnum> suppliers = new Vector<ImplNamingEnum>();
	    	Vector<ImplNamingEnum> users = new Vector<ImplNamingEnum>();
	    	Vector<ImplNamingEnum> other = new Vector<ImplNamingEnum>();
	    	Vector<ImplNamingEnum> toIgnore = new Vector<ImplNamingEnum>();
	    	Vector<String> parts = new Vector<String>();
	    	ITDSGroupingBuilder gb = new ITDSGroupingBuilder ();
	    	String stFileName = new String("test1.out");
	    	// A return value of 1 means the builder could not write the file, and the test fails.
	    	if(gb.BuildCFGFile(stFileName, root, administrators, suppliers ,users, other, toIgnore, parts) == 1)
	    		throw new Exception("Couldn't create grouping file " + stFileName);
	    	// Both files are looked up by relative name, so printing the absolute paths shows
	    	// which directory they were resolved in.
	    	File tstFile = new File(stFileName);
	    	File corFile = new File("test1");
	    	System.out.println(tstFile.getAbsolutePath());
	    	System.out.println(corFile.getAbsolutePath());
	    	// assertFalse with a true condition always fails, so a mismatch ends the test with
	    	// this message.
	    	if(filesAreIdentical(tstFile, corFile))
	    		System.out.println("identical");
	    	else
	    		assertFalse("Test 1 fails - files are not identical", true);
	    	
	    	
    	}catch(IOException e)
    	{
    		// Any exception, including the one thrown when the builder returns 1, becomes a test
    		// failure carrying the exception text.
    		fail(e.toString());
    	}
    	catch(Exception e)
    	{
    		fail(e.toString());
    	}
    }
    
    /**
     * Test 2
     * - correct case 1 supplier and 2 users present
     * - output test2.out is compared with test2
     */
	public void testBuildCFGFile2(){
		try{
			Vector<String> dns = new Vector<String>();
			Vector<String> trash = new Vector<String>();
			Vector<ImplNamingEnum> suppliers = new Vector<ImplNamingEnum>();
			Vector<ImplNamingEnum> users = new Vector<ImplNamingEnum>();
	    	Vector<ImplNamingEnum> other = new Vector<ImplNamingEnum>();
	    	Vector<ImplNamingEnum> toIgnore = new Vector<ImplNamingEnum>();
	    	Vector<String> parts = new Vector<String>();
	    	dns.add("cn=root");
	    	ImplNamingEnum root = new ImplNamingEnum(makeResult("cn=root", "ibm-slapdAdminDN", dns, null, trash));
	    	dns.clear();
	    	dns.add("cn=lulkin");
	    	ImplNamingEnum administrators = new ImplNamingEnum(makeResult("Administrator", "ibm-slapdAdminDN", dns, null, trash));
	    	dns.clear();
	    	dns.add("cn=ivanov");
	    	administrators.addResult(makeResult("Administrator 2", "ibm-slapdAdminDN", dns, null, trash));
	    	dns.add("Kopyta");
	    	dns.clear();
	    	// Each user result carries a cn and an sn attribute. Its DN is also added to parts, so
	    	// parts lists the two user DNs in the order the users were added.
	    	String user1 = "cn=vasya,cn=ibmpolicies";
	    	String user2 = "cn=vova,cn=ibmpolicies";
	    	dns.add("vasya");
	    	trash.add("Pupkin");
	    	ImplNamingEnum user = new ImplNamingEnum(makeResult(user1, "cn", dns, "sn", trash));
	    	dns.clear();
	    	trash.clear();
	    	users.add(user);
	    	parts.add(user1);
	    	dns.add("vova");
	    	trash.add("Sidorov");
	    	user = new ImplNamingEnum(makeResult(user2, "cn", dns, "sn", trash));
	    	dns.clear();
	    	trash.clear();
	    	users.add(user);
	    	parts.add(user2);
	    	dns.add("Supplier");
	    	trash.add("cn=sup");
	    	// The supplier reuses user2's name but sits in its own enumeration, so no key clash
	    	// occurs. Its ibm-slapdmasterdn value is cn=sup.
	    	ImplNamingEnum supplier = new ImplNamingEnum(makeResult(user2, "cn", dns, "ibm-slapdmasterdn", trash));
	    	dns.clear();
	    	trash.clear();
	    	suppliers.add(supplier);
	    	ITDSGroupingBuilder gb = new ITDSGroupingBuilder ();
	    	String stFileName = new String("test2.out");
	    	if(gb.BuildCFGFile(stFileName, root, administrators, suppliers ,users, other, toIgnore, parts) == 1)
	    		throw new Exception("Couldn't create grouping file " + stFileName);
	    	File tstFile = new File(stFileName);
	    	File corFile = new File("test2");
	    	System.out.println(tstFile.getAbsolutePath());
	    	System.out.println(corFile.getAbsolutePath());
	    	if(filesAreIdentical(tstFile, corFile))
	    		System.out.println("identical");
	    	else
	    		assertFalse("Test 2 fails - files are not identical", true);
		}catch(IOException e)
    	{
    		fail(e.toString());
    	}
    	catch(Exception e)
    	{
    		fail(e.toString());
    	}
	}
	
	
	/**
	 * test 3
	 * - incorrect values queried from ITDS - strings doesn't contain key word
	 * - output test3.out is compared with test3
	 */
	public void testBuildCFGFile3(){
		try{
			Vector<String> dns = new Vector<String>();
			Vector<String> trash = new Vector<String>();
			Vector<ImplNamingEnum> suppliers = new Vector<ImplNamingEnum>();
			Vector<ImplNamingEnum> users = new Vector<ImplNamingEnum>();
	    	Vector<ImplNamingEnum> other = new Vector<ImplNamingEnum>();
	    	Vector<ImplNamingEnum> toIgnore = new Vector<ImplNamingEnum>();
	    	Vector<String> parts = new Vector<String>();
	    	dns.add("cn=root");
	    	// The attribute names here (ibm-slapdAdminDN1, ibm-slap, ibm-, cns, sns,
	    	// slapdmasterdn) differ from those in the earlier tests, so test3 records the output
	    	// for results that lack the names used there.
	    	ImplNamingEnum root = new ImplNamingEnum(makeResult("cn=root", "ibm-slapdAdminDN1", dns, null, trash));
	    	dns.clear();
	    	dns.add("cn=lulkin");
	    	ImplNamingEnum administrators = new ImplNamingEnum(makeResult("Administrator", "ibm-slap", dns, null, trash));
	    	dns.clear();
	    	dns.add("cn=ivanov");
	    	administrators.addResult(makeResult("Administrator 2", "ibm-", dns, null, trash));
	    	dns.clear();
	    	// Both user results share the name location. This is harmless because each result is
	    	// wrapped in a separate enumeration, and parts receives the same string twice.
	    	String user1 = "location";
	    	String user2 = "location";
	    	dns.add("vasya");
	    	trash.add("Pupkin");
	    	ImplNamingEnum user = new ImplNamingEnum(makeResult(user1, "cns", dns, "sns", trash));
	    	dns.clear();
	    	trash.clear();
	    	users.add(user);
	    	parts.add(user1);
	    	dns.add("vova");
	    	trash.add("Sidorov");
	    	user = new ImplNamingEnum(makeResult(user2, "cns", dns, "sns", trash));
	    	dns.clear();
	    	trash.clear();
	    	users.add(user);
	    	parts.add(user2);
	    	dns.add("Supplier");
	    	trash.add("cn=sup");
	    	ImplNamingEnum supplier = new ImplNamingEnum(makeResult(user2, "cns", dns, "slapdmasterdn", trash));
	    	dns.clear();
	    	trash.clear();
	    	suppliers.add(supplier);
	    	ITDSGroupingBuilder gb = new ITDSGroupingBuilder ();
	    	String stFileName = new String("test3.out");
	    	if(gb.BuildCFGFile(stFileName, root, administrators, suppliers ,users, other, toIgnore, parts) == 1)
	    		throw new Exception("Couldn't create grouping file " + stFileName);
	    	File tstFile = new File(stFileName);
	    	File corFile = new File("test3");
	    	System.out.println(tstFile.getAbsolutePath());
	    	System.out.println(corFile.getAbsolutePath());
	    	if(filesAreIdentical(tstFile, corFile))
	    		System.out.println("identical");
	    	else
	    		assertFalse("Test 3 fails - files are not identical", true);
			
		}catch(IOException e)
    	{
    		fail(e.toString());
    	}
    	catch(Exception e)
    	{
    		fail(e.toString());
    	}
	}
	
	/**
	 * Equality test for two files, based on byte comparsion of files
	 * @param file1
	 * @param file2
	 * @return
	 * @throws IOException
	 */
	private static boolean filesAreIdentical(final File file1, final File file2) throws IOException {
		// A null or missing file counts as a difference instead of raising an exception.
		if(file1 == null || !file1.exists() || file2 == null || !file2.exists()) {
			System.out.println("One of files doesn't exist");
			return false;
		}

		// Lengths are compared first, so the chunk loop can rely on file2 having at least as many
		// bytes as file1 at each step.
		if(file1.length() != file2.length())
			return false;

		FileInputStream fis1 = new FileInputStream(file1);
		FileInputStream fis2 = new FileInputStream(file2);
		try {
			byte[] fileData1 = new byte[4096];
			byte[] fileData2 = new byte[fileData1.length];
			int fis1BytesRead;
			// file1 is read in chunks of up to 4096 bytes until read returns -1 at end of file.
			while((fis1BytesRead = fis1.read(fileData1)) > 0) {
				int fis2BytesRead = 0;
				int totalFis2BytesRead = 0;
				// read may return fewer bytes than requested, so file2 is read into the same
				// buffer at growing offsets until it matches the file1 chunk. For example, a
				// 4096-byte chunk might arrive as 3000 bytes and then 1096. The remaining length
				// is then 0, read returns 0, and the loop ends.
				while(((fis2BytesRead = fis2.read(fileData2, totalFis2BytesRead, fis1BytesRead-totalFis2BytesRead)) > 0)) {
					totalFis2BytesRead = totalFis2BytesRead+fis2BytesRead;
				}
				// Only the first fis1BytesRead bytes are compared, because any bytes past that
				// point are left over from earlier chunks.
				for(int i = 0; i < fis1BytesRead; i++) {
					if(fileData1[i] != fileData2[i]) {
						return false;
					}
				}
			}
			// Reaching here means every chunk matched, and the length check ensures neither file
			// has extra bytes.
			return true;
		} finally {
			// Closing in finally releases both streams whether the comparison returns early or
			// throws.
			fis1.close();
			fis2.close();
		}
	}
	
}
