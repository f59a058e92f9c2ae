/*
 * Stand-in (stubs/) for the server's naming service, the initial-context factory that the stubs
 * jar's jndi.properties names. It answers only at the connected server's BOOTSTRAP_ADDRESS
 * (corbaloc:iiop:1.0@<host>:<port>/NameService) and binds only UserRegistry, when the cell file
 * (see Cell) has a registry.realm.
 */
package com.ibm.websphere.security;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import com.ibm.websphere.management.Cell;

public class RegistryContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		final Cell cell;
		try {
			cell = Cell.load();
		} catch (IOException e) {
			throw new CommunicationException(e.getMessage());
		}
		String url = "corbaloc:iiop:1.0@" + cell.get("host") + ":"
				+ cell.endPointPort(cell.connectedServer(), "BOOTSTRAP_ADDRESS") + "/NameService";
		if (!url.equals(environment.get(Context.PROVIDER_URL)))
			throw new CommunicationException("no naming service at " + environment.get(Context.PROVIDER_URL));
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
				(proxy, method, args) -> {
					if (method.getName().equals("close"))
						return null;
					if (!method.getName().equals("lookup"))
						throw new OperationNotSupportedException(method.getName());
					if (!String.valueOf(args[0]).equals("UserRegistry") || cell.get("registry.realm").length() == 0)
						throw new NameNotFoundException(String.valueOf(args[0]));
					return new UserRegistry(cell);
				});
	}
}
