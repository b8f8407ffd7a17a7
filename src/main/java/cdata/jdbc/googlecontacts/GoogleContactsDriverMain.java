/*
 * Command-line entry point that parses the arguments and then checks the node-id, help-URL,
 * version and command-mode options in that order. The first option that is present prints its
 * output or runs its shell, and then main returns, so later options are never looked at. If none
 * of those options is present, no arguments at all open a form, and any other arguments print
 * help. Any exception raised along the way is printed, and the process exits with status -1.
 */
package cdata.jdbc.googlecontacts;

import ZalleTia.ProductInfo;
import ZalleTia.HelpResources;
import ZalleTia.CommandShell;
import ZalleTia.MainForm;
import ZalleTia.ParsedArguments;
import ZalleTia.NodeInfo;
import ZalleTia.ArgumentParser;

import java.io.InputStreamReader;

public class GoogleContactsDriverMain {
	public static void main(String[] args) {
		try {
			ParsedArguments parsedArgs = ArgumentParser.parse(args);

			// check for nodeid request
            if (parsedArgs.hasOption(ArgumentParser.NODE_ID_OPTION)) {
                // The placeholder hostname stays in use if the lookup throws, so a node id is
                // still computed and printed, and the lookup failure is reported after it.
                String hn = "00000000";
                Exception hnEx = null;
                try {
                    hn = NodeInfo.getHostName();
                } catch (Exception ex) {
                    hnEx = ex;
                }
                String nodeId = NodeInfo.getNodeId(hn);
                System.out.println("Hostname: " + hn + "\tNodeId: " + nodeId);
                if (hnEx != null) {
                    System.out.println("Error getting hostname: " + hnEx.getMessage());
                }
                return;
            }

            // check for help url request
            if (parsedArgs.hasOption(ArgumentParser.HELP_URL_OPTION)) {
                String helpUrl = ProductInfo.getProperty("HelpURL");
                String sku = ProductInfo.getProperty("SKU");
                System.out.println("8770\r\nSKU: " + sku + "\r\nHelp URL: " + helpUrl);
                return;
            }

            // check for version request
            if (parsedArgs.hasOption(ArgumentParser.VERSION_OPTION)) {
            	System.out.println("\r\nZentrix JDBC Driver for Google Contacts 2023 (Build: 23.0.8770.0)\r\nCopyright (c) 2024 Zentrix Labs - All rights reserved.");
            	return;
            }

            // check if we should run in command line mode
            if (parsedArgs.hasOption(ArgumentParser.COMMAND_MODE_OPTION)) {
                CommandShell sc = new CommandShell();
                sc.setInput(new InputStreamReader(System.in));
                sc.run();
                return;
            }

            // This tests the raw array and not the parsed options, so any argument that matched
            // none of the options above leads to help instead of the form.
            if((args == null) || (args.length == 0)) {
                MainForm mf = new MainForm("en");
                mf.show();
            } else {
            	// show help for the given arguments
            	ArgumentParser.printHelp(new HelpResources(), parsedArgs, "Zentrix JDBC Driver For Google Contacts 2023");
            }
		} catch(Exception e) {
			System.out.println("Error: " + e.getMessage());
			System.exit(-1);
		}
	}
}
