/*
 * Exercises both CFG builders of GetWASGroups: each test deletes its output file, feeds one
 * buildCFGFile overload hand-made users, groups and role entries, then compares the result byte
 * for byte with a stored reference file. A test fails when the files differ or either one is
 * missing. Both file names are relative, so they resolve against the working directory.
 */
package com.ibm.tcim.cea.gensub.iwasuis.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Test case for <CODE>GetWASGroups</CODE>.
 */
public class GetWASGroupsTest extends TestCase {

	public static void testGetGroups1() throws Exception {

		// build users list
		List listOfUsers = new ArrayList();
		
		// Each user Map has a "uid" key, so writeItemInfo writes three logonname entries for it,
		// taking the realm from the text after ",o=" in uniqueName.
		Map item = new HashMap();
		item.put("uniqueName", "uid=tcimm,o=defaultWIMFileBasedRealm");
		item.put("cn", "tcimm");
		item.put("sn", "tcimm");
		item.put("principalName", "tcimm");
		item.put("uid", "tcimm");
		listOfUsers.add(item);
		
		item = new HashMap();
		item.put("uniqueName", "uid=tcimo,o=defaultWIMFileBasedRealm");
		item.put("cn", "tcimo");
		item.put("sn", "tcimo");
		item.put("principalName", "tcimo");
		item.put("uid", "tcimo");
		listOfUsers.add(item);
		
		item = new HashMap();
		item.put("uniqueName", "uid=Ivan,o=defaultWIMFileBasedRealm");
		item.put("cn", "Vanya");
		item.put("sn", "Tcarevich");
		item.put("principalName", "Ivan");
		item.put("uid", "Ivan");
		listOfUsers.add(item);		
		
		// build groups list
		List listOfGroups = new ArrayList();
		// A String element sets the current group to the text between "cn=" and the first comma,
		// here "ivantsarevitch". The Map that follows has cn "Vanya", which differs, so one group
		// line and Ivan's entries are written; "zarstvo" goes the same way.
		listOfGroups.add("cn=ivantsarevitch,o=defaultWIMFileBasedRealm");
		listOfGroups.add(item);
		listOfGroups.add("cn=zarstvo,o=defaultWIMFileBasedRealm");
		Map groupItem = new HashMap();
		groupItem.put("uniqueName", "cn=ivantsarevitch,o=defaultWIMFileBasedRealm");
		groupItem.put("cn", "ivantsarevitch");
		listOfGroups.add(item);
		
		// build roles list
		List listOfRoles = new ArrayList();
		listOfRoles.add("role=administrator");
		listOfRoles.add("group=ivantsarevitch");
		listOfRoles.add("role=monitor");
		// Under the "default" realm, "user=tcimm" is matched by value against the user Maps. A
		// name that matches no Map writes nothing.
		listOfRoles.add("user=tcimm");
		
		String tmpCFG = "test1";
		GetWASGroups guwg = new GetWASGroups("", "", "", "");
		
		File f1 = new File(tmpCFG);
		File f2 = new File("original1");
		// Output goes to "test1" and is compared with the reference "original1". Because writes
		// append, the file is deleted first.
		f1.delete();
		guwg.buildCFGFile(tmpCFG, listOfUsers, listOfGroups, listOfRoles);
		if (filesAreIdentical(f1, f2)) {
			System.out.println("test 1: Passed - identical files");
		} else {
			fail("test 1: not identical files");
		}
	}
	
	public void testGetGroups2() throws Exception {

	    List commonList = new ArrayList();
	    
	    List p = new ArrayList();
		// The realm-taking overload treats Strings as users and a List as the groups of the String
		// before it, so "zveryata" and "zoo" are each followed by girafchik's entries.
		commonList.add("girafchik");
		p.add("zveryata");
		p.add("zoo");
		commonList.add((ArrayList)p);
		// This name starts with "realm", so writeUserInfo strips "realm/" and writes "begemotik",
		// while "kaa" becomes "realm/kaa".
		commonList.add("realm/" + "begemotik");
		commonList.add("kaa");
		System.out.println(commonList);
		List listOfRoles = new ArrayList();
		listOfRoles.add("role=administrator");
		listOfRoles.add("group=zveryata");
		listOfRoles.add("role=monitor");
		listOfRoles.add("user=begemotik");
		
		String tmpCFG = "test2";
		GetWASGroups guwg = new GetWASGroups("", "", "","");
		
		File f1 = new File(tmpCFG);
		File f2 = new File("original2");
		f1.delete();
		guwg.buildCFGFile(tmpCFG, commonList, listOfRoles, "realm");

		if (filesAreIdentical(f1, f2)) {
			System.out.println("test 2: Passed - identical files");
		} else {
			fail("test 2: not identical files");
		}
	}	

	public static void testMakeLogs() {
	}
	
	/**
	 * Compares two binary files
	 * @param f1
	 * @param f2
	 * @return true is files are identical
	 * @throws IOException
	 */
	private static boolean filesAreIdentical (File f1, File f2) throws IOException {
        // A missing file counts as a mismatch, so a build that wrote nothing fails the test.
        if(f1 == null || !f1.exists() || f2 == null || !f2.exists()) {
            System.out.println("One of files doesn't exist");
            return false;
        }
        if(f1.length() != f2.length()) {
        	return false;
        }
        FileInputStream fis1 = new FileInputStream(f1);
        FileInputStream fis2 = new FileInputStream(f2);
        try {
            byte[] buf1 = new byte[4096];
            byte[] buf2 = new byte[buf1.length];
            int len1, len2, offset;
            while((len1 = fis1.read(buf1)) > 0) {
                // InputStream.read() isn't guaranteed to read all the bytes
                // at once, so it's necessary to do this inner loop.
                offset = 0;
                // Once offset reaches len1, a zero-length read returns 0 and ends the loop.
                while((len2 = fis2.read(buf2, offset, len1 - offset)) > 0) {
                    offset += len2;
                }
                for(int i = 0; i < len1; i++) {
                    if(buf1[i] != buf2[i]) {
                    	return false;
                    }
                }
            }
            return true;
        } finally {
            fis1.close();
            fis2.close();
        }
	}
}
