/*
 * Reads every user and group from the Policy Director admin API and writes them as a [Persons]
 * section and a [SourceGroup] section of an output file. main checks the arguments, optionally
 * reads the password from standard input, picks a properties file in the config directory, builds
 * a PDContext and runs both listing loops. writeUtfString appends each text fragment.
 * PDAdmin.initialize runs before the context is created and before any listing, and shutdown runs
 * only when no exception is thrown.
 */
package com.ibm.tcim.cea.gensub.tamuis.java;

import com.tivoli.pd.jadmin.PDAdmin;
import com.tivoli.pd.jadmin.PDGroup;
import com.tivoli.pd.jadmin.PDUser;
import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDException;
import com.tivoli.pd.jutil.PDMessages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/*
 * This program fetches all users and groups defined in TAM and generates an equivalent UIS configuration
 * 
 */


public class gettamgroups
{
	 // The Main function
        public static void main(String[] args) throws MalformedURLException, IOException {
                String outputFile;
                String adminuser;
                String adminpwd;
                String cfgfilePath;
				String enterpwd;

				// Four positional arguments are required: output file, admin user, admin password
				// and config directory; a fifth argument of "yes" replaces the password with a
				// line typed on standard input.
				if (null==args || args.length<4) {
					System.out.println("[FAILURE] TAM UIS - Missed arguments!");
					System.exit(1);
				}
				outputFile = args[0];
                adminuser = args[1];
                adminpwd  = args[2];
                cfgfilePath = args[3];
				// The password prompt flag is optional
				enterpwd = args.length > 4 ? args[4] : null;

                PDMessages messages = new PDMessages();

				
			try {
				if ("yes".equals(enterpwd)) {
					// Read Administrator password
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					// Reads one line from standard input, replacing the password given as the
					// third argument.
					adminpwd = in.readLine();
				}

				/* Initalize the PDAdmin class with the name of the log file */
				PDAdmin.initialize("gettamoslogs", messages);

				/* Create the PDContext object */
				/* Get the defult locale */
				Locale loc = Locale.getDefault();
				
				String urlName = "";
				
				// pdperm.properties takes precedence over PD.properties when both exist.
				if ( new File(cfgfilePath+"/pdperm.properties").exists()) {
					urlName = "file:///" + cfgfilePath + "/pdperm.properties";
				}
				else if (new File(cfgfilePath+"/PD.properties").exists()) {
					urlName = "file:///" + cfgfilePath + "/PD.properties";
				}
				else {
					// Execution continues with urlName still empty, so new URL("") throws
					// MalformedURLException, which the catch below turns into exit status 1.
					System.out.println("[FAILURE] TAM UIS - PD configuration file is not available");
				}
	
				URL urlCfg = new URL(urlName);
				PDContext context = new PDContext(loc, adminuser, adminpwd.toCharArray(), urlCfg);
			
				
				// Each write reopens the file in append mode, so output from an earlier run is
				// kept and this run's output is added after it.
				writeUtfString(outputFile, "[Persons]\n");
	
				List users = PDUser.listUsers(context, "*", 0L, false, messages);
				Iterator it = users.iterator();
				while (it.hasNext()) {
					String strUser = it.next().toString();
					PDUser usr = new PDUser(context, strUser, messages);
					String firstName = usr.getFirstName();
					String lastName = usr.getLastName();
					// Writes a line such as "First" "Last" "0", followed by a block that matches
					// the logon name; quotes inside names are not escaped, and a null name is
					// written as the text null.
					String str = "\"" + firstName + "\" " + "\"" + lastName + "\" " + "\"0\"\n";
					writeUtfString(outputFile, str);
					writeUtfString(outputFile, "{\n");
					writeUtfString(outputFile, "  match logonname \"" + strUser + "\"\n");
					writeUtfString(outputFile, "}\n");
				}
					
				writeUtfString(outputFile, "[SourceGroup]\n");
				
				List groups = PDGroup.listGroups(context, "*", 0L, false, messages);
				Iterator it2 = groups.iterator();
				while (it2.hasNext()) {
					String strGroup = it2.next().toString();
					// Each group gets its quoted name on one line, followed by one match block per
					// member.
					writeUtfString(outputFile, "\"" + strGroup + "\"\n");
	
					PDGroup grp = new PDGroup(context, strGroup, messages);
					List groupusers = grp.getMembers();
					Iterator it3 = groupusers.iterator();
					while (it3.hasNext()) {
						writeUtfString(outputFile, "{\n");
						writeUtfString(outputFile, "  match logonname \"" + it3.next().toString() + "\"\n");
						writeUtfString(outputFile, "}\n");
					}
				}
				
				/* When we are done, make sure to shutdown the PDAdmin framework */
				PDAdmin.shutdown(messages);
			}
			catch(PDException pdae)
			{   
				// Any PD error ends the process with status 1, and PDAdmin.shutdown is then never
				// reached.
				System.out.println("[FAILURE] TAM UIS - PDException occured: ");
				System.out.println(pdae.toString());
				System.exit(1);
			}

			catch (MalformedURLException me) {
				System.out.println("[FAILURE] TAM UIS - MalformedURLException occured: ");
				System.out.println(me.toString());
				System.exit(1);
			}
			catch (IOException ge)
			{
				System.out.println("[FAILURE] TAM UIS - IOException occured: ");
				System.out.println(ge.toString());
				System.exit(1);
			}
			
	}

		 
	/**
	 * Opens the file, writes and closes it on every call, in UTF-8 append mode; an IOException
	 * prints its message and exits with status 1, so callers never see a failure.
	 */
	public static void writeUtfString(String mypath, String mystr)
	{
		try {
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mypath,true),"UTF-8"));
			writer.write(mystr);
			writer.close();
		}
		catch (IOException _exception) {
			System.out.println(_exception.getMessage());
			Runtime.getRuntime().exit(1);
		}
	}
}
