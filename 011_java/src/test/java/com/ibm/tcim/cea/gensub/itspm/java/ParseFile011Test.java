package com.ibm.tcim.cea.gensub.itspm.java;

/** Part 010's job tests, run here on part 011's own ParseFile, which comes first on the class path. */
public class ParseFile011Test extends ParseFileTest {
}
