package com.ibm.tcim.cea.gensub.itdsuis.java;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** Part 007's job test, run here on part 004's own CollectITDSGroups and its -Key?value arguments. */
public class CollectITDSGroups004Test extends CollectITDSGroupsTest {

	protected String[] arguments(String password) {
		return new String[] { "-LDAPHost?localhost", "-LDAPPort?" + server.getListenPort(), "-UserName?cn=admin",
				"-Password?" + password, "-Filename?itds.cfg" };
	}

	/** The password on the command line is wrong; the one read from standard input is used. */
	public void testCollectITDSGroupsWithStdinPassword() throws Exception {
		String[] args = arguments("wrong");
		String[] withStdin = new String[args.length + 1];
		System.arraycopy(args, 0, withStdin, 0, args.length);
		withStdin[args.length] = "-StdinPassword";
		// The original stream is saved and put back in the finally block, so later tests never
		// read this buffer, even when main throws.
		InputStream stdin = System.in;
		System.setIn(new ByteArrayInputStream("secret\n".getBytes("UTF-8")));
		try {
			CollectITDSGroups.main(withStdin);
		} finally {
			System.setIn(stdin);
		}
		assertGroupingFile();
	}
}
