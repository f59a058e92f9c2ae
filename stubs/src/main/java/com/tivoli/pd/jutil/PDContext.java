/*
 * Stand-in (stubs/) for a sign-in to the access manager's policy server, which can not be had here.
 * It reads the configuration file that the URL names, as UTF-8 Java properties: admin.user and
 * admin.password are the only sign-in it accepts; users, user.<name>.firstName/lastName, groups
 * and group.<name>.members hold the registry it answers from.
 */
package com.tivoli.pd.jutil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class PDContext {

	private final Properties registry = new Properties();

	public PDContext(Locale locale, String user, char[] password, URL configuration) throws PDException {
		try {
			Reader in = new InputStreamReader(configuration.openStream(), "UTF-8");
			try {
				registry.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new PDException("can not read " + configuration + ": " + e.getMessage());
		}
		if (!user.equals(registry.getProperty("admin.user"))
				|| !new String(password).equals(registry.getProperty("admin.password")))
			throw new PDException("authentication failed for " + user);
	}

	/** A registry value; PDException when the key is missing. */
	public String get(String key) throws PDException {
		String value = registry.getProperty(key);
		if (value == null)
			throw new PDException("not found: " + key);
		return value;
	}

	/** The names of a comma-separated registry list that match a pattern in which * is any text. */
	public List<String> list(String key, String pattern) throws PDException {
		List<String> names = new ArrayList<String>();
		for (String name : get(key).split(","))
			if (name.trim().length() > 0 && name.trim().matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q")))
				names.add(name.trim());
		return names;
	}
}
