/* Stand-in (stubs/) for the list of names a user registry answers with. */
package com.ibm.websphere.security;

import java.util.List;

public class Result {

	private final List list;

	Result(List list) {
		this.list = list;
	}

	public List getList() {
		return list;
	}
}
