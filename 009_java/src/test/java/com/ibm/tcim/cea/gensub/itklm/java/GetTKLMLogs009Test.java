package com.ibm.tcim.cea.gensub.itklm.java;

/** Part 008's job tests, run here on part 009's own GetTKLMLogs, which comes first on the class path. */
public class GetTKLMLogs009Test extends GetTKLMLogsTest {
}
