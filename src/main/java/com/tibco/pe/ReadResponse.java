package com.tibco.pe;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class ReadResponse extends Thread {

	public void run() {
		
		System.out.println("--> enter 'q' to quit IM session");
    	// Loops until the line "q" arrives, then exits the process. Read errors are ignored and
    	// the loop goes on.
    	while (true) {
    		try {
    			String response = null;
    			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    			response = in.readLine();
    			if ("q".equals(response)) System.exit(0);
    		} catch (Exception e) {
    		}
    	}
	}
}
