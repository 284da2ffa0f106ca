package com.tibco.pe;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class ReadResponse extends Thread {

	public void run() {
		
		System.out.println("--> enter 'q' to quit IM session");
    	// Loops until the line "q" arrives, then exits the process. Read errors are ignored and
    	// the loop goes on; at end of input the prompt stops and the engine keeps running.
    	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    	while (true) {
    		try {
    			String response = null;
    			response = in.readLine();
    			if (response == null) return;
    			if ("q".equals(response)) System.exit(0);
    		} catch (Exception e) {
    		}
    	}
	}
}
