package com.ibm.tcim.cea.gensub.itspmuis.java;

import com.ibm.tcim.cea.gensub.iwasuis.java.GetWASGroupsJobTest;

/** Part 014's job tests, run on GetTSPMGroups, which takes the same arguments. */
public class GetTSPMGroupsTest extends GetWASGroupsJobTest {

	/**
	 * Only the launched class changes. The arguments and expected results come from the inherited
	 * tests.
	 */
	protected String mainClass() {
		return GetTSPMGroups.class.getName();
	}
}
