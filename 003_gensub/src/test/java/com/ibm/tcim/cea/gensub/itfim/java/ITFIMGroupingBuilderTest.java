package com.ibm.tcim.cea.gensub.itfim.java;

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

/** JUnit Test Case. This class includes the methods to test 
 * the functionality of the BuildCFGFile method of the ITFIMGroupingBuilder class. 
 * @see junit.framework.TestCase
 *     
 */
public class ITFIMGroupingBuilderTest extends TestCase {

	/**
	 * NamingEnumeration over an in-memory table of search results keyed by result name, standing
	 * in for directory search output in these tests.
	 */
	private static class ImplNamingEnum implements NamingEnumeration {
		transient Hashtable		attrs = new Hashtable(11);
		Enumeration				elements;

		public ImplNamingEnum(SearchResult result) {
			// Results are keyed by name, so adding a second result with the same name replaces the
			// first instead of adding an entry.
			attrs.put(result.getName(), result);
			// The enumeration is rebuilt after every insert so that it covers all results added so
			// far; Hashtable order, not insertion order, decides the order in which they are
			// returned.
			elements = attrs.elements();
		}

		public void addResult(SearchResult result) {
			attrs.put(result.getName(), result);
			elements = attrs.elements();
		}

		public boolean hasMoreElements() {
			return elements.hasMoreElements();
		}

		public Object nextElement() {
			return elements.nextElement();
		}

		public boolean hasMore() throws NamingException {
			return hasMoreElements();
		}

		public Object next() throws NamingException {
			return nextElement();
		}

		public void close() throws NamingException {
			// After close the enumeration is null, so any later hasMore or next call throws
			// NullPointerException.
			elements = null;
		}
	}

	/** Creates a new instance of <code>ITFIMGroupingBuilderTest</code>.  
	 * @param name name of test case
	 * @see junit.framework.TestCase
	 */
	public ITFIMGroupingBuilderTest(String name) {
		super(name);
	}

	/**
	 * Builds a SearchResult with up to three attributes; a null name skips that attribute, and its
	 * value vector may then be null too.
	 */
	private static SearchResult makeResult(String resultName, String attr1Name,
			Vector attr1Values, String attr2Name, Vector attr2Values,
			String attr3Name, Vector attr3Values) {
		BasicAttributes attrs = new BasicAttributes();
		int i;

		if (attr1Name != null) {
			BasicAttribute attr = new BasicAttribute(attr1Name);
			// An attribute with an empty value vector is still added, with no values, which is how
			// a group with no members is built.
			if (!attr1Values.isEmpty())
				for (i = 0; i < attr1Values.size(); i++)
					attr.add(attr1Values.elementAt(i));
			attrs.put(attr);
		}
		if (attr2Name != null) {
			BasicAttribute attr = new BasicAttribute(attr2Name);
			if (!attr2Values.isEmpty())
				for (i = 0; i < attr2Values.size(); i++)
					attr.add(attr2Values.elementAt(i));
			attrs.put(attr);
		}
		if (attr3Name != null) {
			BasicAttribute attr = new BasicAttribute(attr3Name);
			if (!attr3Values.isEmpty())
				for (i = 0; i < attr3Values.size(); i++)
					attr.add(attr3Values.elementAt(i));
			attrs.put(attr);
		}
		// The attribute values are added one by one into the BasicAttribute, so clearing the
		// vectors afterwards leaves this result unchanged.
		return new SearchResult(resultName, null, attrs);
	}

	/** Tests successfull creation of grouping file. User attribute: cn, group
	 * attribute: member
	 */
	public void testBuildCFGFile1() {

		try {
			Vector v1 = new Vector();
			Vector v2 = new Vector();
			Vector v3 = new Vector();

			// Fill vectors with test values for first user
			v1.add("Ostap");
			v2.add("Bender");
			v3.add("Ostap");

			// Make first user object
			SearchResult u1 = makeResult("cn=Ostap", "cn", v1, "sn", v2, "uid", v3);
			ImplNamingEnum users = new ImplNamingEnum(u1);

			// The vectors are reused for the next object; clearing is safe because makeResult has
			// already copied their elements.
			v1.clear();
			v2.clear();
			v3.clear();

			// Fill vectors with test values for second user
			v1.add("Shura");
			v2.add("Balaganov");
			v3.add("Shura");

			// Make second user object
			SearchResult u2 = makeResult("cn=Shura", "cn", v1, "sn", v2, "uid", v3);
			users.addResult(u2);

			v1.clear();
			v2.clear();
			v3.clear();

			// Fill vectors with test values for first group
			v1.add("Roga");
			v2.add("cn=Ostap,cn=users,dc=com");
			v2.add("cn=Shura,cn=users,dc=com");
			v2.add("cn=Kopyta,cn=groups,dc=com");

			// Make first group object
			SearchResult g1 = makeResult("cn=Roga", "cn", v1, "member", v2, null,
					null);
			ImplNamingEnum groups = new ImplNamingEnum(g1);

			v1.clear();
			v2.clear();

			// Fill vectors with test values for second group
			v1.add("Kopyta");
			v2.add("cn=Ostap,cn=users,dc=com");

			// Make second group object
			SearchResult g2 = makeResult("cn=Kopyta", "cn", v1, "uniquemember", v2,
					null, null);
			groups.addResult(g2);

			v1.clear();
			v2.clear();

			// Prepare parameters for method under test: usersLDAP, usersDB,
			// 	groupsLDAP, groupsDB
			
			NamingEnumeration usersLDAP = users;
			// The same enumeration object is passed as both the directory and the database source,
			// so both arguments share one read position.
			NamingEnumeration usersDB = users;
			NamingEnumeration groupsLDAP = groups;
			NamingEnumeration groupsDB = groups;

			ITFIMGroupingBuilder ITFIMGB = new ITFIMGroupingBuilder();
			String filename = new String("itfim_test1.out");
			
			// Method call
			int result = ITFIMGB.BuildCFGFile(filename, usersLDAP, usersDB,
					groupsLDAP, groupsDB, new String("cn=users,dc=com"),
					new String("cn=groups,dc=com"));

			// The builder reports failure by returning 1.
			if (result == 1)
				throw new Exception("Couldn't create grouping file " + filename);

			// Example of a grouping file
			File createdFile = new File(filename);
			File etalonFile = new File("itfim_test1");

			// Prints files	paths
			System.out.println(createdFile.getAbsolutePath());
			System.out.println(etalonFile.getAbsolutePath());
			// The output must match the reference file byte for byte; the reference file is looked
			// up relative to the working directory.
			if (filesAreIdentical(createdFile, etalonFile))
				System.out.println("identical");
			else
				assertFalse("Test 1 fails - files are not identical", true);
		} catch (IOException e) {
			fail(e.toString());
		} catch (Exception e) {
			fail(e.toString());
		}
	}

	/** Tests successfull creation of grouping file. User attribute: cn, group
	 * attribute: uniquemember
	 */
	public void testBuildCFGFile2() {

		try {
			Vector v1 = new Vector();
			Vector v2 = new Vector();
			Vector v3 = new Vector();

			// Fill vectors with test values for first user
			v1.add("Ostap");
			v2.add("Bender");
			v3.add("Ostap");

			// Make first user object
			SearchResult u1 = makeResult("cn=Ostap", "cn", v1, "sn", v2, "uid", v3);
			ImplNamingEnum users = new ImplNamingEnum(u1);

			v1.clear();
			v2.clear();
			v3.clear();

			// Fill vectors with test values for second user
			v1.add("Shura");
			v2.add("Balaganov");
			v3.add("Shura");

			// Make second user object
			SearchResult u2 = makeResult("cn=Shura", "cn", v1, "sn", v2, "uid", v3);
			users.addResult(u2);

			v1.clear();
			v2.clear();
			v3.clear();

			// Fill vectors with test values for first group
			v1.add("Roga");
			v2.add("cn=Koreiko,cn=users,dc=com");
			v2.add("cn=Panikovsky,cn=users,dc=com");
			v2.add("cn=Kopyta,cn=groups,dc=com");

			// Make first group object
			SearchResult g1 = makeResult("xx=Roga", "xx", v1, "uniquemember", v2,
					null, null);
			ImplNamingEnum groups = new ImplNamingEnum(g1);

			v1.clear();
			v2.clear();

			// Fill vectors with test values for second group (no members)
			v1.add("Kopyta");

			// Make second group object
			SearchResult g2 = makeResult("cn=Kopyta", "cn", v1, "uniquemember",
					v2, null, null);
			groups.addResult(g2);

			v1.clear();
			v2.clear();

			// Prepare parameters for method under test: usersLDAP, usersDB,
			// 	groupsLDAP, groupsDB

			NamingEnumeration usersLDAP = users;
			NamingEnumeration usersDB = users;
			NamingEnumeration groupsLDAP = groups;
			NamingEnumeration groupsDB = groups;

			ITFIMGroupingBuilder ITFIMGB = new ITFIMGroupingBuilder();
			String filename = new String("itfim_test2.out");
			
			// Method call
			int result = ITFIMGB.BuildCFGFile(filename, usersLDAP, usersDB,
					groupsLDAP, groupsDB, new String("cn=users,dc=com"),
					new String("cn=groups,dc=com"));

			if (result == 1)
				throw new Exception("Couldn't create grouping file " + filename);

			// Example of a grouping file
			File createdFile = new File(filename);
			File etalonFile = new File("itfim_test2");

			// Prints files	paths
			System.out.println(createdFile.getAbsolutePath());
			System.out.println(etalonFile.getAbsolutePath());
			if (filesAreIdentical(createdFile, etalonFile))
				System.out.println("identical");
			else
				assertFalse("Test 2 fails - files are not identical", true);
		} catch (IOException e) {
			fail(e.toString());
		} catch (Exception e) {
			fail(e.toString());
		}
	}

	/** Tests successfull creation of grouping file. User attribute: vc, group
	 * attribute: uniquemember, second group has no members
	 */
	public void testBuildCFGFile3() {

		try {
			Vector v1 = new Vector();
			Vector v2 = new Vector();
			Vector v3 = new Vector();

			// Fill vectors with test values for first user
			v1.add("Ostap");
			v2.add("Bender");
			v3.add("Ostap");

			// Make first user object
			SearchResult u1 = makeResult("cn=Ostap", "cn", v1, "vc", v2, "lala", v3);
			ImplNamingEnum users = new ImplNamingEnum(u1);

			v1.clear();
			v2.clear();
			v3.clear();

			// Fill vectors with test values for second user
			v1.add("Shura");
			v2.add("Balaganov");
			v3.add("Shura");

			// Make second user object
			SearchResult u2 = makeResult("xx=Shura", "xx", v1, "vc", v2, "lala", v3);
			users.addResult(u2);

			v1.clear();
			v2.clear();
			v3.clear();

			// Fill vectors with test values for first group
			v1.add("Roga");
			v2.add("cn=Ostap,cn=users,dc=com");
			v2.add("cn=Shura,cn=users,dc=com");
			v2.add("cn=Kopyta,cn=groups,dc=com");

			// Make first group object
			SearchResult g1 = makeResult("cn=Roga", "cn", v1, "uniquemember", v2,
					null, null);
			ImplNamingEnum groups = new ImplNamingEnum(g1);

			v1.clear();
			v2.clear();

			// Fill vectors with test values for second group (no members)
			v1.add("Kopyta");

			// Make second group object
			SearchResult g2 = makeResult("cn=Kopyta", "cn", v1, "uniquemember",
					v2, null, null);
			groups.addResult(g2);

			v1.clear();
			v2.clear();

			// Prepare parameters for method under test: usersLDAP, usersDB,
			// 	groupsLDAP, groupsDB

			NamingEnumeration usersLDAP = users;
			NamingEnumeration usersDB = users;
			NamingEnumeration groupsLDAP = groups;
			NamingEnumeration groupsDB = groups;

			ITFIMGroupingBuilder ITFIMGB = new ITFIMGroupingBuilder();
			String filename = new String("itfim_test3.out");
			// Method call
			int result = ITFIMGB.BuildCFGFile(filename, usersLDAP, usersDB,
					groupsLDAP, groupsDB, new String("cn=users,dc=com"),
					new String("cn=groups,dc=com"));

			if (result == 1)
				throw new Exception("Couldn't create grouping file " + filename);

			// Example of a grouping file
			File createdFile = new File(filename);
			File etalonFile = new File("itfim_test3");

			// Prints files	paths
			System.out.println(createdFile.getAbsolutePath());
			System.out.println(etalonFile.getAbsolutePath());
			if (filesAreIdentical(createdFile, etalonFile))
				System.out.println("identical");
			else
				assertFalse("Test 3 fails - files are not identical", true);
		} catch (IOException e) {
			fail(e.toString());
		} catch (Exception e) {
			fail(e.toString());
		}
	}

	/** Check whether files are identical or not
	 * @param file1 first file to compare
	 * @param file2 second file to compare
	 * @return true if both files exist and have the same content
	 * @throws IOException if reading either file fails
	 */
	private static boolean filesAreIdentical(File file1, File file2) throws IOException {
		// A null or missing file counts as a mismatch rather than an error, so the callers report
		// it as a failed comparison.
		if ((file1 == null) || (!file1.exists()) || (file2 == null)
				|| (!file2.exists())) {
			System.out.println("One of files doesn't exist");
			return false;
		}
		long fileSize1 = file1.length();
		long fileSize2 = file2.length();
		// Files of different length cannot match, which saves reading either of them.
		if (fileSize1 != fileSize2) {
			return false;
		}
		// Both streams are opened only after the size check, so files of different length never
		// open a stream; the finally block below closes both.
		FileInputStream is1 = new FileInputStream(file1);
		FileInputStream is2 = new FileInputStream(file2);
		try {
			byte srcData[] = new byte[4096];
			byte destData[] = new byte[srcData.length];
			int srcCount = srcData.length;
			// Each chunk read from the first file sets how many bytes must be matched from the
			// second; the loop ends when the first file is exhausted.
			while ((srcCount = is1.read(srcData)) > 0) {
				int destCount = 0;
				int totalDestCount = 0;
				// Read the same number of bytes from the second file
				while ((destCount = is2.read(destData, totalDestCount, srcCount
						- totalDestCount)) > 0) {
					totalDestCount += destCount;
				}
				// Only the first srcCount bytes are compared; stale bytes left from an earlier,
				// longer chunk lie beyond that bound and are ignored.
				for (int i = 0; i < srcCount; ++i) {
					if (srcData[i] != destData[i]) {
						return false;
					}
				}
			}
			return true;
		} finally {
			is1.close();
			is2.close();
		}
	}
}
