/* Stand-in (stubs/) for the access manager's checked exception. */
package com.tivoli.pd.jutil;

public class PDException extends Exception {

	public PDException(String message) {
		super(message);
	}
}
