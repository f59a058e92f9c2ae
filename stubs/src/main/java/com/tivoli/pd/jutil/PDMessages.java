/* Stand-in (stubs/) for the access manager's message list: the program only passes it on. */
package com.tivoli.pd.jutil;

public class PDMessages {
}
