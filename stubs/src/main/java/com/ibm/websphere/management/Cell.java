/*
 * Stand-in (stubs/) for the application server's cell: it is read from the Java properties file
 * that the system property websphere.standin names. See README.md for its keys.
 */
package com.ibm.websphere.management;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cell {

	private static final Pattern VARIABLE = Pattern.compile("\\$[({]([^)}]+)[)}]");

	private final Properties props = new Properties();

	private Cell() {
	}

	public static Cell load() throws IOException {
		String file = System.getProperty("websphere.standin");
		if (file == null)
			throw new IOException("the system property websphere.standin names no cell file");
		Cell cell = new Cell();
		InputStream in = new FileInputStream(file);
		try {
			cell.props.load(in);
		} finally {
			in.close();
		}
		return cell;
	}

	public String get(String key) {
		return props.getProperty(key, "");
	}

	/** A comma-separated list, empty when the key is missing. */
	public List<String> list(String key) {
		List<String> items = new ArrayList<String>();
		for (String item : get(key).split(","))
			if (item.trim().length() > 0)
				items.add(item.trim());
		return items;
	}

	public List<String> servers() {
		return list("servers");
	}

	/** The server the admin client is connected to: the first of the cell. */
	public String connectedServer() {
		return servers().get(0);
	}

	/** The port of a server's named endpoint, listed as NAME:port in server.S.endpoints. */
	public String endPointPort(String server, String endPoint) {
		for (String item : list("server." + server + ".endpoints"))
			if (item.startsWith(endPoint + ":"))
				return item.substring(endPoint.length() + 1);
		throw new IllegalArgumentException("no endpoint " + endPoint + " for " + server);
	}

	/** Whether a name matches a pattern in which * stands for any text. */
	public static boolean matches(String name, String pattern) {
		return name.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
	}

	/** The server's configuration path, cells/C/nodes/N/servers/S. */
	public String configPath(String server) {
		return "cells/" + get("cell") + "/nodes/" + get("server." + server + ".node") + "/servers/" + server;
	}

	/** The server whose configuration path a configuration id (path|document#id) starts with. */
	public String serverOf(String configId) {
		for (String server : servers())
			if (configId.startsWith(configPath(server) + "|"))
				return server;
		throw new IllegalArgumentException("no server in the cell for " + configId);
	}

	/** Replaces each ${NAME} or $(NAME) with the cell variable NAME, itself expanded. */
	public String expand(String text) {
		Matcher matcher = VARIABLE.matcher(text);
		StringBuffer expanded = new StringBuffer();
		while (matcher.find()) {
			String value = props.getProperty("variable." + matcher.group(1));
			if (value == null)
				throw new IllegalArgumentException("unknown variable " + matcher.group());
			matcher.appendReplacement(expanded, Matcher.quoteReplacement(expand(value)));
		}
		matcher.appendTail(expanded);
		return expanded.toString();
	}
}
