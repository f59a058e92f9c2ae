/* Stand-in (stubs/) for the access manager's admin API framework: there is nothing to start or stop. */
package com.tivoli.pd.jadmin;

import com.tivoli.pd.jutil.PDException;
import com.tivoli.pd.jutil.PDMessages;

public class PDAdmin {

	public static void initialize(String programName, PDMessages messages) throws PDException {
	}

	public static void shutdown(PDMessages messages) throws PDException {
	}
}
