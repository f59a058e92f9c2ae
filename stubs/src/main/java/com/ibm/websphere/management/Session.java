/* Stand-in (stubs/) for an admin session: the collectors only pass it on. */
package com.ibm.websphere.management;

public class Session {
}
