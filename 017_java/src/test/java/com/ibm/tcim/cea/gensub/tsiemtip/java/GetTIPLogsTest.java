package com.ibm.tcim.cea.gensub.tsiemtip.java;

import java.util.ArrayList;
import java.util.List;

import com.ibm.tcim.cea.gensub.iwas.java.GetWASLogsJobTest;

/** Part 013's job tests, run on GetTIPLogs, whose arguments add -trustfile and -keyfile. */
public class GetTIPLogsTest extends GetWASLogsJobTest {

	protected String mainClass() {
		return GetTIPLogs.class.getName();
	}

	protected List<String> arguments() throws Exception {
		// A copy, so the insertion works even when the parent's list cannot be changed.
		List<String> arguments = new ArrayList<String>(super.arguments());
		// Goes in after the parent's first eight arguments; a shorter list throws
		// IndexOutOfBoundsException.
		arguments.addAll(8, List.of("-trustfile", "trust.p12", "-keyfile", "key.p12"));
		return arguments;
	}
}
