/* Stand-in (stubs/) for the configuration service interface, with the calls the collectors make. */
package com.ibm.websphere.management.configservice;

import javax.management.ObjectName;

import com.ibm.websphere.management.Session;

public interface ConfigService {

	ObjectName[] resolve(Session session, String containmentPath);

	ObjectName[] resolve(Session session, ObjectName parent, String type);

	Object getAttribute(Session session, ObjectName configObject, String attribute, boolean fetch);
}
