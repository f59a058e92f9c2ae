/*
 * Runs ITIMGroupingBuilder.BuildCFGFile on in-memory directory data and checks the file it writes,
 * byte for byte, against a reference file. Each test builds SearchResult entries with makeResult
 * and gathers them in ImplNamingEnum instances, a NamingEnumeration backed by a Hashtable. It
 * passes these as the builder's enumeration arguments, together with an output name such as
 * test1.out and the base string "ou=consul,dc=com". A returned status of 1 fails the test; any
 * other status leads to filesAreIdentical, which compares the output with the reference file of
 * the same name minus ".out". The tests differ in which enumerations are null and in how much data
 * they carry.
 */
package com.ibm.tcim.cea.gensub.itim.java;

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
 * Uses the JUnit 3 style: the runner finds public methods whose names start with "test" by
 * reflection, and fail and assertFalse come from TestCase.
 */
public class ITIMGroupingBuilderTest extends TestCase {
	/**
	 * Hands the test method name to TestCase, which runs the method of that name when the suite
	 * creates one instance per test.
	 */
	public ITIMGroupingBuilderTest(String s) {
		super(s);
	}

	/**
	 * Gives the builder a fixed set of results without a directory server; the builder reads them
	 * through hasMore/next or hasMoreElements/nextElement.
	 */
	private static class ImplNamingEnum implements NamingEnumeration {
		/**
		 * Keys are the SearchResult names, so adding a result whose name is already present
		 * replaces the earlier entry instead of adding a second one. Test 5 adds the person
		 * 8692384608210590167 twice and ends up with one entry. Iteration follows the Hashtable's
		 * own order, not the order in which results were added.
		 */
		transient Hashtable attrs = new Hashtable(11);
		/**
		 * Holds the enumeration over the table's values and is rebuilt after every put; after
		 * close sets it to null, every iteration method throws NullPointerException.
		 */
		Enumeration elements;

		/**
		 * Because the constructor requires a first result, an instance is never empty; the
		 * elements() call that follows the put makes iteration cover that entry.
		 */
		public ImplNamingEnum(SearchResult newElement) {
			attrs.put(newElement.getName(), newElement);
			elements = attrs.elements();
		}

		/**
		 * Recreating the enumeration after each put starts iteration from the first entry again
		 * and includes the new result, so all adds should come before the builder starts reading.
		 */
		public void addResult(SearchResult newElement) {
			attrs.put(newElement.getName(), newElement);
			elements = attrs.elements();
		}

		/**
		 * Delegates to the Hashtable enumeration; once every value has been returned this is
		 * false, and nextElement then throws NoSuchElementException.
		 */
		@Override
		public boolean hasMoreElements() {
			return elements.hasMoreElements();
		}

		@Override
		public Object nextElement() {
			return elements.nextElement();
		}

		/**
		 * The NamingEnumeration methods just forward to the Enumeration ones, so no
		 * NamingException is ever raised here.
		 */
		@Override
		public boolean hasMore() throws NamingException {
			return hasMoreElements();
		}

		@Override
		public Object next() throws NamingException {
			return nextElement();
		}

		/**
		 * Releases only the enumeration, not the table; the instance cannot be iterated again
		 * until addResult rebuilds elements.
		 */
		@Override
		public void close() throws NamingException {
			elements = null;
		}

	}

	/**
	 * Builds a result with at most two attributes, each named by a string and filled from a
	 * Vector. A null name skips that attribute entirely, which is why callers may then pass null
	 * for its Vector. A non-null name with a null Vector would throw NullPointerException at
	 * isEmpty. Each value is added at call time, so callers can clear and refill v1 and v2 for the
	 * next entry without changing results already built.
	 */
	private static SearchResult makeResult(String name, String attrname1, Vector values1, String attrname2, Vector values2) {
		BasicAttributes attrs = new BasicAttributes();

		// If the name is non-null but the Vector is empty, the attribute is still put, with no
		// values.
		if (attrname1 != null) {
			BasicAttribute a = new BasicAttribute(attrname1);
			if (!values1.isEmpty())
				for (int i = 0; i < values1.size(); i++)
					a.add(values1.elementAt(i));
			attrs.put(a);
		}

		// The second attribute follows the same rules; inferno and shushera in test 5 pass null
		// here and get no erroles attribute at all.
		if (attrname2 != null) {
			BasicAttribute b = new BasicAttribute(attrname2);
			if (!values2.isEmpty()) {
				for (int i = 0; i < values2.size(); i++)
					b.add(values2.elementAt(i));
			}
			attrs.put(b);
		}

		// The bound object is null, so only the name and the attribute set carry data; the name
		// given here is also the key ImplNamingEnum stores the result under.
		SearchResult result = new SearchResult(name, null, attrs);

		return result;
	}

	// accounts, persons and groups are present
	public void testBuildCFGFile1() {
		// Data: two accounts, two persons, two groups, one erparent/ou entry and one top entry.
		// The three enumerations in the sixth, seventh and ninth argument positions are null.
		try {
			// test data
			Vector v1 = new Vector();
			Vector v2 = new Vector();
			// Account values carry the suffix ",ou=consul,dc=com", which is also the base string
			// passed to the builder; the person and group entry names below lack that suffix.
			v1.add("erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			// First account: its owner value names person ...0007 and its erroles value names
			// group ...0003.
			ImplNamingEnum lnamingEnum1 = new ImplNamingEnum(makeResult("eruid=ITIM Manager,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			// v1 and v2 are cleared before each refill; without this, the next entry would also
			// get the previous entry's values.
			v1.clear();
			v2.clear();
			v1.add("erglobalid=8692384608210590167,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			// The second account owns person 8692384608210590167 and holds two roles, so its
			// erroles attribute has two values.
			lnamingEnum1
					.addResult(makeResult("eruid=peter,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			// This is an alias, not a copy: lnamingEnumAccountStatus and lnamingEnum1 are the same
			// object.
			ImplNamingEnum lnamingEnumAccountStatus = lnamingEnum1;
			v1.clear();
			v2.clear();

			// Person ...0007 has "*" as its cn value; what the builder writes for it is checked
			// only through the reference file.
			v1.add("*");
			ImplNamingEnum persons = new ImplNamingEnum(makeResult(
					"erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));
			v1.clear();
			v1.add("peter sample");
			persons.addResult(makeResult("erglobalid=8692384608210590167,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));
			ImplNamingEnum lnamingEnumPersons = persons;
			v1.clear();

			// v2 has been empty since the clear before the persons block, so the first group gets
			// exactly one errolename value.
			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Administrator");
			// Group names match the accounts' role values once the base suffix is removed. The
			// Administrator group's erparent is the top entry, and the Shu01 group's erparent is
			// the entry 8683913580547330917 built next.
			ImplNamingEnum groups = new ImplNamingEnum(makeResult(
					"erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));
			v1.clear();
			v2.clear();

			v1.add("erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Shu01");
			groups.addResult(makeResult("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			ImplNamingEnum lnamingEnumGroups = groups;
			v1.clear();
			v2.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Administrator");
			// This is the only entry in this enumeration; its name is the parent DN of the Shu01
			// group minus the base suffix.
			ImplNamingEnum organizationalUnit = new ImplNamingEnum(makeResult(
					"erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000", "erparent", v1, "ou", v2));
			v1.clear();
			v2.clear();

			v1.add("consul");
			// The top entry has only an o attribute; the null second name and Vector skip the
			// second attribute.
			ImplNamingEnum topOrganization = new ImplNamingEnum(makeResult("erglobalid=00000000000000000000", "o",
					v1, null, null));

			// These three are passed in the sixth, seventh and ninth positions; test 5 passes
			// populated enumerations in the same places.
			NamingEnumeration namingEnumServiceNames=null;
			NamingEnumeration namingEnumERFormTemplate=null;
			NamingEnumeration namingEnumPasswordPolicies=null;
			
			ITIMGroupingBuilder blder = new ITIMGroupingBuilder();
			String cfgname = new String("test1.out");
			// The arguments are the file name, accounts, persons, groups, top entries, null, null,
			// the erparent/ou entries, null and the base string.
			int status = blder.BuildCFGFile(cfgname, lnamingEnumAccountStatus, lnamingEnumPersons, lnamingEnumGroups, topOrganization, namingEnumERFormTemplate,
					namingEnumServiceNames, organizationalUnit, namingEnumPasswordPolicies, new String("ou=consul,dc=com"));

			// Only status 1 counts as failure here; any other value goes on to the comparison. The
			// thrown Exception is caught below and turned into fail with this message.
			if (status == 1)
				throw new Exception("Couldn't create grouping file " + cfgname);
			else {
				// Both paths are relative and resolve against the working directory; printing the
				// absolute paths shows which files were compared.
				File first = new File(cfgname);
				File second = new File("test1");
				System.out.println(first.getAbsolutePath());
				System.out.println(second.getAbsolutePath());

				// assertFalse with a constant true always fails. The AssertionFailedError it
				// throws is an Error, not an Exception, so neither catch clause below swallows it.
				if (filesAreIdentical(first, second))
					System.out.println("identical");
				else {
					// test is failed
					assertFalse("Test 1 fails - files are not identical", true);
				}
			}

		} catch (IOException e) {
			// An IOException can only come from filesAreIdentical here; both catch clauses report
			// the exception text through fail.
			fail(e.toString());
		}

		catch (Exception e) {
			fail(e.toString());
		}
	}

	// persons are empty
	public void testBuildCFGFile2() {
		// Uses the same accounts, groups, erparent/ou entry and top entry as test 1, but the
		// persons argument is null, so the accounts' owner values have no person entries to match.
		try {
			// test data
			Vector v1 = new Vector();
			Vector v2 = new Vector();
			v1.add("erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			ImplNamingEnum lnamingEnum1 = new ImplNamingEnum(makeResult("eruid=ITIM Manager,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=8692384608210590167,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnum1.addResult(makeResult("eruid=peter,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			ImplNamingEnum lnamingEnumAccountStatus = lnamingEnum1;
			v1.clear();
			v2.clear();

			// Declared as NamingEnumeration so that null can be passed in the persons position;
			// the clears right after it repeat the ones above and have no effect.
			NamingEnumeration persons = null;
			v1.clear();
			v2.clear();
			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Administrator");
			ImplNamingEnum groups = new ImplNamingEnum(makeResult(
					"erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));
			v1.clear();
			v2.clear();

			v1.add("erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Shu01");
			groups.addResult(makeResult("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			ImplNamingEnum lnamingEnumGroups = groups;
			v1.clear();
			v2.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Administrator");
			ImplNamingEnum organizationalUnit = new ImplNamingEnum(makeResult(
					"erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000", "erparent", v1, "ou", v2));
			v1.clear();
			v2.clear();

			v1.add("consul");
			ImplNamingEnum topOrganization = new ImplNamingEnum(makeResult("erglobalid=00000000000000000000", "o",
					v1, null, null));

			NamingEnumeration namingEnumServiceNames=null;
			NamingEnumeration namingEnumERFormTemplate=null;
			NamingEnumeration namingEnumPasswordPolicies=null;
			
			ITIMGroupingBuilder blder = new ITIMGroupingBuilder();
			String cfgname = new String("test2.out");
			// The output goes to test2.out and is compared with the reference file test2.
			int status = blder.BuildCFGFile(cfgname, lnamingEnumAccountStatus, persons, lnamingEnumGroups, topOrganization, namingEnumERFormTemplate,
					namingEnumServiceNames, organizationalUnit, namingEnumPasswordPolicies, new String("ou=consul,dc=com"));

			if (status == 1)
				throw new Exception("Couldn't create grouping file " + cfgname);
			else {
				File first = new File(cfgname);
				File second = new File("test2");
				System.out.println(first.getAbsolutePath());
				System.out.println(second.getAbsolutePath());

				if (filesAreIdentical(first, second))
					System.out.println("identical");
				else {
					// test is failed
					assertFalse("Test 2 fails - files are not identical", true);
				}
			}

		} catch (IOException e) {
			fail(e.toString());
		}

		catch (Exception e) {
			fail(e.toString());
		}
	}

	// groups are empty
	public void testBuildCFGFile3() {
		// The same data as test 1 except that the groups argument is null, so the roles named in
		// the accounts' erroles values have no group entries.
		try {
			// test data
			Vector v1 = new Vector();
			Vector v2 = new Vector();
			v1.add("erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			ImplNamingEnum lnamingEnum1 = new ImplNamingEnum(makeResult("eruid=ITIM Manager,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=8692384608210590167,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnum1
					.addResult(makeResult("eruid=peter,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			ImplNamingEnum lnamingEnumAccountStatus = lnamingEnum1;
			v1.clear();
			v2.clear();

			v1.add("*");
			ImplNamingEnum persons = new ImplNamingEnum(makeResult(
					"erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));
			v1.clear();
			v1.add("peter sample");
			persons.addResult(makeResult("erglobalid=8692384608210590167,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));
			ImplNamingEnum lnamingEnumPersons = persons;

			// Passed in the groups position; the persons block above is identical to the one in
			// test 1.
			NamingEnumeration groups = null;

			v1.clear();
			v2.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Administrator");
			ImplNamingEnum organizationalUnit = new ImplNamingEnum(makeResult(
					"erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000", "erparent", v1, "ou", v2));
			v1.clear();
			v2.clear();

			v1.add("consul");
			ImplNamingEnum topOrganization = new ImplNamingEnum(makeResult("erglobalid=00000000000000000000", "o",
					v1, null, null));

			NamingEnumeration namingEnumServiceNames=null;
			NamingEnumeration namingEnumERFormTemplate=null;
			NamingEnumeration namingEnumPasswordPolicies=null;
			
			ITIMGroupingBuilder blder = new ITIMGroupingBuilder();
			String cfgname = new String("test3.out");
			int status = blder.BuildCFGFile(cfgname, lnamingEnumAccountStatus, lnamingEnumPersons, groups, topOrganization, namingEnumERFormTemplate,
					namingEnumServiceNames, organizationalUnit, namingEnumPasswordPolicies, new String("ou=consul,dc=com"));

			if (status == 1)
				throw new Exception("Couldn't create grouping file " + cfgname);
			else {
				File first = new File(cfgname);
				File second = new File("test3");
				System.out.println(first.getAbsolutePath());
				System.out.println(second.getAbsolutePath());

				if (filesAreIdentical(first, second))
					System.out.println("identical");
				else {
					// test is failed
					assertFalse("Test 3 fails - files are not identical", true);
				}
			}

		} catch (IOException e) {
			fail(e.toString());
		}

		catch (Exception e) {
			fail(e.toString());
		}
	}

	// persons and groups are empty
	public void testBuildCFGFile4() {
		// Both persons and groups are null. Only the accounts, the single erparent/ou entry and
		// the top entry reach the builder.
		try {
			// test data
			Vector v1 = new Vector();
			Vector v2 = new Vector();
			v1.add("erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			ImplNamingEnum lnamingEnum1 = new ImplNamingEnum(makeResult("eruid=ITIM Manager,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=8692384608210590167,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnum1
					.addResult(makeResult("eruid=peter,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			ImplNamingEnum lnamingEnumAccountStatus = lnamingEnum1;
			v1.clear();
			v2.clear();

			// The two null enumerations take the second and third enumeration positions; the other
			// enumeration arguments match tests 2 and 3.
			NamingEnumeration persons = null;

			NamingEnumeration groups = null;

			v1.clear();
			v2.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Administrator");
			ImplNamingEnum organizationalUnit = new ImplNamingEnum(makeResult(
					"erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000", "erparent", v1, "ou", v2));
			v1.clear();
			v2.clear();

			v1.add("consul");
			ImplNamingEnum topOrganization = new ImplNamingEnum(makeResult("erglobalid=00000000000000000000", "o",
					v1, null, null));

			NamingEnumeration namingEnumServiceNames=null;
			NamingEnumeration namingEnumERFormTemplate=null;
			NamingEnumeration namingEnumPasswordPolicies=null;
			
			ITIMGroupingBuilder blder = new ITIMGroupingBuilder();
			String cfgname = new String("test4.out");

			int status = blder.BuildCFGFile(cfgname, lnamingEnumAccountStatus, persons, groups, topOrganization, namingEnumERFormTemplate,
					namingEnumServiceNames, organizationalUnit, namingEnumPasswordPolicies, new String("ou=consul,dc=com"));
			if (status == 1)
				throw new Exception("Couldn't create grouping file " + cfgname);
			else {
				File first = new File(cfgname);
				File second = new File("test4");
				System.out.println(first.getAbsolutePath());
				System.out.println(second.getAbsolutePath());

				if (filesAreIdentical(first, second))
					System.out.println("identical");
				else {
					// test is failed
					assertFalse("Test 4 fails - files are not identical", true);
				}
			}

		} catch (IOException e) {
			fail(e.toString());
		}

		catch (Exception e) {
			fail(e.toString());
		}
	}

	/**
	 * This method is static, unlike the other tests; the runner calls it all the same, as it takes
	 * every public void test method.
	 */
	public static void testBuildCFGFile5() {
		// The largest data set. It has twelve accounts, nine person adds that leave eight distinct
		// names, eleven groups, three top entries, two erparent/ou entries, seven location
		// entries, seven ou entries and three partner entries. Every enumeration argument is
		// non-null.
		try {
			// test data
			Vector v1 = new Vector();
			Vector v2 = new Vector();
			v1.add("erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			ImplNamingEnum lnamingEnum1 = new ImplNamingEnum(makeResult("eruid=ITIM Manager,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=8692384608210590167,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnum1
					.addResult(makeResult("eruid=peter,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=8685427685744953980,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			// Vasja, Vasja1 and shu-user have names under ou=recycleBin instead of ou=systemUser;
			// Vasja and Vasja1 share the same owner and role.
			lnamingEnum1.addResult(makeResult("eruid=Vasja,ou=recycleBin,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=8685427685744953980,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnum1.addResult(makeResult("eruid=Vasja1,ou=recycleBin,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=8689017646595843196,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			// shu-user and shu-user1 have the same owner and the same two roles but different name
			// suffixes.
			lnamingEnum1
					.addResult(makeResult("eruid=shu-user,ou=recycleBin,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=8689017646595843196,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnum1.addResult(makeResult("eruid=shu-user1,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=8689017646595843196,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnum1
					.addResult(makeResult("eruid=shu-user2,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=2479507003202357989,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnum1
					.addResult(makeResult("eruid=shuhuhuhu,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			// inferno and shushera pass null for the second attribute, so they have an owner but
			// no erroles attribute, rather than an empty one.
			lnamingEnum1.addResult(makeResult("eruid=inferno,ou=systemUser,ou=itim", "owner", v1, null, null));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnum1.addResult(makeResult("eruid=shushera,ou=systemUser,ou=itim", "owner", v1, null, null));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=2479507003202357989,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=2740797813730902858,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=2740887678430850111,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=2742287395050748777,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			// AAdministrator holds five roles, the most of any account here; every one of them has
			// a group entry below.
			lnamingEnum1
					.addResult(makeResult("eruid=AAdministrator,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=2479390166522967710,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			// qwerty's owner 2479390166522967710 matches the person whose cn is "Full Name".
			lnamingEnum1
					.addResult(makeResult("eruid=qwerty,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			// This is an alias of lnamingEnum1, which by now holds twelve distinct names.
			ImplNamingEnum lnamingEnumAccountStatus = lnamingEnum1;
			v1.clear();
			v2.clear();

			v1.add("*");
			ImplNamingEnum persons = new ImplNamingEnum(makeResult(
					"erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));
			v1.clear();
			v1.add("peter sample");
			persons.addResult(makeResult("erglobalid=8692384608210590167,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));

			v1.clear();
			v1.add("shu-user");
			persons.addResult(makeResult("erglobalid=8689017646595843196,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));

			v1.clear();
			v1.add("peter sample");
			// This has the same name and cn as the entry added two steps earlier, so the Hashtable
			// replaces that entry and still holds one.
			persons.addResult(makeResult("erglobalid=8692384608210590167,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));

			v1.clear();
			v1.add("Vasja Pupkin");
			// This person's name ends in ou=recycleBin,ou=itim, while the owner values of Vasja
			// and Vasja1 name 8685427685744953980 under ou=0,ou=people, so the two strings differ
			// beyond the erglobalid part.
			persons.addResult(makeResult("erglobalid=8685427685744953980,ou=recycleBin,ou=itim", "cn", v1, null,
					null));

			v1.clear();
			v1.add("Full Name");
			persons.addResult(makeResult("erglobalid=2479390166522967710,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));

			// No account's owner names 6875104939593163274, 2734650916636385262 or
			// 6504937866268041069, so these three persons own no account in this data.
			v1.clear();
			v1.add("fsdfsfs");
			persons.addResult(makeResult("erglobalid=6875104939593163274,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));

			v1.clear();
			v1.add("sdg");
			persons.addResult(makeResult("erglobalid=2734650916636385262,ou=recycleBin,ou=itim", "cn", v1, null,
					null));

			v1.clear();
			v1.add("dfgdfdfgdfg");
			persons.addResult(makeResult("erglobalid=6504937866268041069,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));

			// This is an alias; eight distinct person names reach the builder.
			ImplNamingEnum lnamingEnumPersons = persons;

			v1.clear();
			v2.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Administrator");
			ImplNamingEnum groups = new ImplNamingEnum(makeResult(
					"erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));
			v1.clear();
			v2.clear();

			v1.add("erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Shu01");
			groups.addResult(makeResult("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			v1.clear();
			v2.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("sample01");
			// This group's name sits under ou=recycleBin,ou=itim rather than under the 0000 entry.
			groups.addResult(makeResult("erglobalid=9079678861254263970,ou=recycleBin,ou=itim", "erparent", v1, "errolename", v2));

			v1.clear();
			v2.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("New ITIM Groups");
			groups.addResult(makeResult("erglobalid=2479507003202357989,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			v1.clear();
			v2.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("role001");
			groups.addResult(makeResult("erglobalid=2483114525093400322,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			v1.clear();
			v2.clear();

			v1.add("erglobalid=8968030357169549724,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("role001");
			// role001 appears on two groups with different names and parents, and TIM_GROUP1 does
			// the same below; since the keys are names, not role names, both copies are kept.
			groups.addResult(makeResult("erglobalid=2483254317270808367,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			v1.clear();
			v2.clear();

			v1.add("erglobalid=8689418692504612138,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("TIM_GROUP1");
			groups.addResult(makeResult("erglobalid=2740797813730902858,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			v1.clear();
			v2.clear();

			v1.add("erglobalid=2740252336866331914,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("TIM_GROUP1");
			groups.addResult(makeResult("erglobalid=2740887678430850111,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			v1.clear();
			v2.clear();

			v1.add("erglobalid=8689418692504612138,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("TIM_GROUP12");
			// TIM_GROUP12 and TIM_GROUP1 share the parent 8689418692504612138, which is the Unit01
			// entry in the ou enumeration.
			groups.addResult(makeResult("erglobalid=2742216124772069676,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			v1.clear();
			v2.clear();

			v1.add("erglobalid=2740252336866331914,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("TIM_GROUP13");
			groups.addResult(makeResult("erglobalid=2742287395050748777,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			v1.clear();
			v2.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("helpdesc");
			// None of the groups 9079678861254263970, 2483114525093400322, 2483254317270808367,
			// 2742216124772069676 and 3837025717380503259 appears in any account's erroles.
			groups.addResult(makeResult("erglobalid=3837025717380503259,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			ImplNamingEnum lnamingEnumGroups = groups;

			v1.clear();
			v2.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Administrator");
			ImplNamingEnum organizationalUnit = new ImplNamingEnum(makeResult(
					"erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000", "erparent", v1, "ou", v2));
			v1.clear();
			v2.clear();

			v1.add("erglobalid=2488298659467063742,ou=orgChart,erglobalid=2488009147630667013,ou=consul,dc=com");
			v2.add("dfdsgfdfgd");
			// Both the name and the erparent of this second entry sit under
			// erglobalid=2488009147630667013, one of the top entries, instead of the 0000 entry.
			organizationalUnit.addResult(makeResult("erglobalid=2488968953565906840,ou=orgChart,erglobalid=2488009147630667013", "erparent", v1, "ou",
					v2));

			ImplNamingEnum lnamingEnumOrganizationalUnit = organizationalUnit;

			v1.clear();
			v2.clear();

			v1.add("consul");
			ImplNamingEnum topOrganization = new ImplNamingEnum(makeResult("erglobalid=00000000000000000000", "o", v1, null, null));

			v1.clear();
			v2.clear();

			v1.add("consul2");
			// There are three top entries. 2488009147630667013 repeats the o value "consul" of the
			// 0000 entry under a different name, so both are kept.
			topOrganization.addResult(makeResult("erglobalid=2487938413622813408", "o", v1, null, null));

			v1.clear();
			v2.clear();
			v1.add("consul");
			topOrganization.addResult(makeResult("erglobalid=2488009147630667013", "o", v1, null, null));

			ImplNamingEnum lnamingEnumTopOrganization = topOrganization;

			v1.clear();
			v2.clear();
			v1.add("Lacation01");
			v2.add("erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			// In location entries l carries the name and erparent the parent DN. "Lacation01" and
			// "Location01" are different strings, and Location01 appears on three entries with
			// distinct names.
			ImplNamingEnum locations = new ImplNamingEnum(makeResult(
					"erglobalid=8688398019158540899,ou=orgChart,erglobalid=00000000000000000000", "l", v1, "erparent", v2));
			v1.clear();
			v2.clear();

			v1.add("location");
			v2.add("erglobalid=2488009147630667013,ou=consul,dc=com");
			locations.addResult(makeResult("erglobalid=2488178867649821838,ou=orgChart,erglobalid=2488009147630667013", "l", v1, "erparent", v2));

			v1.clear();
			v2.clear();
			v1.add("location");
			v2.add("erglobalid=2488009147630667013,ou=consul,dc=com");
			locations.addResult(makeResult("erglobalid=2488214572373285136,ou=orgChart,erglobalid=2488009147630667013", "l", v1, "erparent", v2));

			v1.clear();
			v2.clear();

			v1.add("Location01");
			v2.add("erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			// This location's name sits under ou=orgChart,ou=itim, with no erglobalid parent in
			// the name.
			locations.addResult(makeResult("erglobalid=2736866554240525569,ou=orgChart,ou=itim", "l", v1, "erparent", v2));

			v1.clear();
			v2.clear();

			v1.add("Location01");
			v2.add("erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			locations.addResult(makeResult("erglobalid=2739925712774049942,ou=orgChart,erglobalid=00000000000000000000", "l", v1, "erparent", v2));

			v1.clear();
			v2.clear();

			v1.add("Location01");
			v2.add("erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			locations.addResult(makeResult("erglobalid=2739980207201375325,ou=orgChart,erglobalid=00000000000000000000", "l", v1, "erparent", v2));

			v1.clear();
			v2.clear();

			v1.add("Location02");
			v2.add("erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			locations.addResult(makeResult("erglobalid=2740037651618737351,ou=orgChart,erglobalid=00000000000000000000", "l", v1, "erparent", v2));

			ImplNamingEnum lnamingEnumLocations = locations;

			v1.clear();
			v2.clear();

			v1.add("Unit01");
			v2.add("erglobalid=8688398019158540899,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			// In these seven entries the ou value comes first and erparent second. For example,
			// Unit01 8689418692504612138 has the location 8688398019158540899 as its parent.
			ImplNamingEnum lnamingEnumOrganizationalUnits = new ImplNamingEnum(makeResult(
					"erglobalid=8689418692504612138,ou=orgChart,erglobalid=00000000000000000000", "ou", v1, "erparent", v2));

			v1.clear();
			v2.clear();

			v1.add("Unit02");
			v2.add("erglobalid=8688398019158540899,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnumOrganizationalUnits.addResult(makeResult("erglobalid=8968030357169549724,ou=orgChart,erglobalid=00000000000000000000",
					"ou", v1, "erparent", v2));

			v1.clear();
			v2.clear();

			v1.add("orgunit");
			v2.add("erglobalid=2488178867649821838,ou=orgChart,erglobalid=2488009147630667013,ou=consul,dc=com");
			lnamingEnumOrganizationalUnits.addResult(makeResult(
					"erglobalid=2488298659467063742,ou=orgChart,erglobalid=2488009147630667013", "ou", v1, "erparent", v2));

			v1.clear();
			v2.clear();
			v1.add("orgunit");
			v2.add("erglobalid=2488178867649821838,ou=orgChart,erglobalid=2488009147630667013,ou=consul,dc=com");
			lnamingEnumOrganizationalUnits.addResult(makeResult(
					"erglobalid=2488335302856284462,ou=orgChart,erglobalid=2488009147630667013", "ou", v1, "erparent", v2));

			v1.clear();
			v2.clear();

			v1.add("Unit01");
			v2.add("erglobalid=2739925712774049942,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnumOrganizationalUnits.addResult(makeResult(
					"erglobalid=2740252336866331914,ou=orgChart,erglobalid=00000000000000000000", "ou", v1, "erparent", v2));

			v1.clear();
			v2.clear();

			v1.add("Unit02");
			v2.add("erglobalid=2739925712774049942,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnumOrganizationalUnits.addResult(makeResult(
					"erglobalid=2740317972882721106,ou=orgChart,erglobalid=00000000000000000000", "ou", v1, "erparent", v2));

			v1.clear();
			v2.clear();

			v1.add("rt");
			v2.add("erglobalid=8689418692504612138,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			// rt's parent is the Unit01 entry 8689418692504612138, so the chain runs from a
			// location to a unit to rt.
			lnamingEnumOrganizationalUnits.addResult(makeResult("erglobalid=2486568821750402077,ou=orgChart,ou=itim",
					"ou", v1, "erparent", v2));

			v1.clear();
			v2.clear();

			v1.add("Partner01");
			v2.add("erglobalid=8689418692504612138,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			// Partner01's parent is Unit01, gfdgf's parent is rt and business's parent is the 0000
			// top entry.
			ImplNamingEnum partners = new ImplNamingEnum(makeResult("erglobalid=8689668274435149870,ou=orgChart,ou=itim",
					"ou", v1, "erparent", v2));
			v1.clear();
			v2.clear();

			v1.add("gfdgf");
			v2.add("erglobalid=2486568821750402077,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			partners.addResult(makeResult("erglobalid=2487527162632206187,ou=orgChart,ou=itim", "ou", v1, "erparent",
					v2));

			v1.clear();
			v2.clear();

			v1.add("business");
			v2.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			partners.addResult(makeResult("erglobalid=4570746344065246594,ou=orgChart,erglobalid=00000000000000000000",
					"ou", v1, "erparent", v2));

			ImplNamingEnum lnamingEnumPartners = partners;

			ITIMGroupingBuilder blder = new ITIMGroupingBuilder();
			String cfgname = new String("test5.out");
			// In order, the fifth to ninth positions get the top entries, the seven ou entries,
			// the locations, the two erparent/ou entries and the partners.
			int status = blder.BuildCFGFile(cfgname, lnamingEnumAccountStatus, lnamingEnumPersons, lnamingEnumGroups, lnamingEnumTopOrganization,
					lnamingEnumOrganizationalUnits, lnamingEnumLocations, lnamingEnumOrganizationalUnit, lnamingEnumPartners, new String("ou=consul,dc=com"));

			if (status == 1)
				throw new Exception("Couldn't create grouping file " + cfgname);
			else {
				File first = new File(cfgname);
				File second = new File("test5");
				System.out.println(first.getAbsolutePath());
				System.out.println(second.getAbsolutePath());

				if (filesAreIdentical(first, second))
					System.out.println("identical");
				else {
					// test is failed
					assertFalse("Test 5 fails - files are not identical", true);
				}
			}

		} catch (IOException e) {
			fail(e.toString());
		}

		catch (Exception e) {
			fail(e.toString());
		}
	}

	// another form of user name
	public void testBuildCFGFile6() {
		// The ITIM Manager account carries an eruid attribute holding its user name instead of an
		// owner attribute. Everything else matches test 1, and the output is compared with the
		// reference file test6.
		try {
			// test data
			Vector v1 = new Vector();
			Vector v2 = new Vector();
			v1.add("ITIM Manager");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			// The first attribute name passed is "eruid", so this result has eruid and erroles but
			// no owner.
			ImplNamingEnum lnamingEnum1 = new ImplNamingEnum(makeResult("eruid=ITIM Manager,ou=systemUser,ou=itim", "eruid", v1, "erroles", v2));

			v1.clear();
			v2.clear();
			v1.add("erglobalid=8692384608210590167,ou=0,ou=people,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000,ou=consul,dc=com");
			lnamingEnum1
					.addResult(makeResult("eruid=peter,ou=systemUser,ou=itim", "owner", v1, "erroles", v2));

			ImplNamingEnum lnamingEnumAccountStatus = lnamingEnum1;
			v1.clear();
			v2.clear();

			v1.add("*");
			ImplNamingEnum persons = new ImplNamingEnum(makeResult(
					"erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));
			v1.clear();
			v1.add("peter sample");
			persons.addResult(makeResult("erglobalid=8692384608210590167,ou=0,ou=people,erglobalid=00000000000000000000", "cn", v1, null,
					null));
			ImplNamingEnum lnamingEnumPersons = persons;
			v1.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Administrator");
			ImplNamingEnum groups = new ImplNamingEnum(makeResult(
					"erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));
			v1.clear();
			v2.clear();

			v1.add("erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Shu01");
			groups.addResult(makeResult("erglobalid=8684420986818188708,ou=sysRoles,erglobalid=00000000000000000000", "erparent", v1, "errolename", v2));

			ImplNamingEnum lnamingEnumGroups = groups;
			v1.clear();
			v2.clear();

			v1.add("erglobalid=00000000000000000000,ou=consul,dc=com");
			v2.add("Administrator");
			ImplNamingEnum organizationalUnit = new ImplNamingEnum(makeResult(
					"erglobalid=8683913580547330917,ou=orgChart,erglobalid=00000000000000000000", "erparent", v1, "ou", v2));
			v1.clear();
			v2.clear();

			v1.add("consul");
			ImplNamingEnum topOrganization = new ImplNamingEnum(makeResult("erglobalid=00000000000000000000", "o",
					v1, null, null));

			NamingEnumeration namingEnumServiceNames=null;
			NamingEnumeration namingEnumERFormTemplate=null;
			NamingEnumeration namingEnumPasswordPolicies=null;
			

			ITIMGroupingBuilder blder = new ITIMGroupingBuilder();
			String cfgname = new String("test6.out");
			// The arguments match test 1, so differences between test1.out and test6.out come only
			// from the first account.
			int status = blder.BuildCFGFile(cfgname, lnamingEnumAccountStatus, lnamingEnumPersons, lnamingEnumGroups, topOrganization, namingEnumERFormTemplate,
					namingEnumServiceNames, organizationalUnit, namingEnumPasswordPolicies, new String("ou=consul,dc=com"));

			if (status == 1)
				throw new Exception("Couldn't create grouping file " + cfgname);
			else {
				File first = new File(cfgname);
				File second = new File("test6");
				System.out.println(first.getAbsolutePath());
				System.out.println(second.getAbsolutePath());

				if (filesAreIdentical(first, second))
					System.out.println("identical");
				else {
					// test is failed
					assertFalse("Test 6 fails - files are not identical", true);
				}
			}

		} catch (IOException e) {
			fail(e.toString());
		}

		catch (Exception e) {
			fail(e.toString());
		}
	}

	/**
	 * Returns true only when both files exist, have equal length and match byte for byte; any
	 * difference returns false, and read errors propagate as IOException.
	 */
	private static boolean filesAreIdentical(File one, File two) throws IOException {
		// both files must exist and have equal lengths
		if ((one == null) || !one.exists() || (two == null) || !two.exists()) {
			System.out.println("One of files doesn't exist");
			return false;
		} else if (one.length() != two.length()) {
			return false;
		} else {
			// Both streams stay open for the whole comparison, and the finally block closes them
			// on every exit, including an early return false.
			FileInputStream streamOne = new FileInputStream(one);
			FileInputStream streamTwo = new FileInputStream(two);
			try {
				// Reads in 4 KB chunks; bufferTwo has the same length, so a chunk read from the
				// first file always fits.
				byte[] bufferOne = new byte[4 * 1024];
				byte[] bufferTwo = new byte[bufferOne.length];
				int bytesReadOne, bytesReadTwo;
				// read returns -1 at the end of the file. Since the lengths matched, finishing the
				// first file with no mismatch leads to return true.
				while ((bytesReadOne = streamOne.read(bufferOne)) > 0) {
					// fill the second buffer with as many bytes as were read from the first file
					bytesReadTwo = 0;
					int bytesReadTwoRaw;
					// read may return fewer bytes than requested, so it is called again with the
					// offset advanced. For example, if 4096 bytes come from the first file and the
					// second gives 3000 then 1096, bytesReadTwo reaches 4096. The next request is
					// for 0 bytes, read returns 0 and the loop ends.
					while ((bytesReadTwoRaw = streamTwo.read(bufferTwo, bytesReadTwo, bytesReadOne - bytesReadTwo)) > 0)
						bytesReadTwo += bytesReadTwoRaw;

					// Only the first bytesReadOne positions are compared; beyond them, each buffer
					// may still hold bytes from an earlier chunk.
					for (int k = 0; k < bytesReadOne; ++k)
						if (bufferOne[k] != bufferTwo[k])
							return false;

				} // while
			} // try
			finally {
				// streamOne is closed before streamTwo; an exception from the first close would
				// skip the second.
				streamOne.close();
				streamTwo.close();
			}
			// Reached only after every chunk matched, which with equal lengths means the contents
			// are identical.
			return true;
		} // else
	}
}
