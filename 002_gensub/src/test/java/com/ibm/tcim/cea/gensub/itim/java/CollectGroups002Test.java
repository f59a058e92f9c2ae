package com.ibm.tcim.cea.gensub.itim.java;

/** Part 001's job tests, run here on part 002's own CollectITIMGroups and CollectViperGroups. */
public class CollectGroups002Test extends CollectGroupsTest {
}
