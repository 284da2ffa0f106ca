/*
 * Reads a BW engine trace log, pairs each activity's call line with its return line per job, and
 * writes a timing table for every engine run. process reads lines one by one, can copy them into
 * size-limited split files and a filter file, and hands engine-start, call and return lines to
 * startRun, processCall and processReturn. Pending calls wait in started, keyed by activity name
 * plus job, and move to invokes once they return; printStats writes both lists. When one input
 * file ends, reading carries on into the next numbered file, and each new engine run after
 * completed work starts a new numbered output file.
 */
package com.tibco.pe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
* trc file formatter/extractor.
*/
public class BWTraceFormatter {
	/**
	 * File to read in.
	 */
	private String inputFile;
	/**
	 * File to write out.
	 */
	private String outputFile = "trace.txt";
	/**
	 * Counter that startRun puts into the next output file name; the first extra file gets 1.
	 */
	private int outputFiles = 1;
	BufferedReader in;
	PrintWriter out;
	PrintWriter filterOut;
	PrintWriter splitInput;
	boolean eof = false;
	/**
	 * Calls seen but not yet finished, keyed by the activity name followed directly by the job id.
	 */
	Hashtable started = new Hashtable();
	/**
	 * Finished invocations of the current run, in the order of their final return.
	 */
	List invokes = new ArrayList();
	/**
	 * Time of the current run's start line; all stored times are relative to it.
	 */
	private long runStartTime = 0;
	/**
	 * Count of unmatched call or return lines in the current run.
	 */
	int errors = 0;
	/**
	 * -split limit in characters; 0 turns splitting off.
	 */
	long splitSize = 0;
	/**
	 * Characters written to the current split file, not counting line ends.
	 */
	long currentSplitSize = 0;
	/**
	 * Number suffix of the current input.txt split file.
	 */
	int currentSplitNum = 1;
	/**
	 * -filter text; lines containing it are copied to filter.txt.
	 */
	String filter = null;
	/**
	 * String signifying start of a BW engine run.
	 */
	static String engineStart = "BWENGINE-300001";
	/**
	 * String signifying the trace of a process or activity entry.
	 */
	static String traceCall = "=>";
	/**
	 * String signifying the trace of exiting from process or activity entry.
	 */
	static String traceReturn = "<=";
	/**
	 * String signifying the trace of exiting from process or activity entry.
	 */
	static String traceReturn2 = "[BW-Core]  <=";

	/**
	 * Files are opened in the order input, output, split, filter. A failure prints a trace and
	 * skips the rest, yet formatting complete is still printed. printStats runs after process, so
	 * the last run's table goes to whichever output file is open at that time.
	 */
	public BWTraceFormatter(String[] argv) {
		try {
			handleArgs(argv);
			in = new BufferedReader(new FileReader(inputFile));
			out = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
			if (splitSize > 0) {
			    splitInput = new PrintWriter(new BufferedWriter(new FileWriter("input.txt." + currentSplitNum)));
			}
			if (filter != null) {
			    filterOut = new PrintWriter(new BufferedWriter(new FileWriter("filter.txt")));
			}
			process();
			if (splitInput != null)
			    splitInput.close();
			if (filterOut != null)
			    filterOut.close();
			if (in != null)
			    in.close();
			printStats();
			if (out != null)
			    out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("formatting complete");
	}

	/**
	 * Main loop.
	 */
	void process() {
		String line = null;
		// The outer loop runs once per input file and ends when nextFile finds no successor or
		// reading fails.
		while (!eof) {
			try {
				line = in.readLine();
				while (line != null) {
				    if (splitSize > 0) writeInput(line);
				    // Every line is copied and filtered before it is classified, so the split and
				    // filter files see all input lines.
				    if (filterOut != null && line.indexOf(filter) > -1) {
				        filterOut.println(line);
				    }
				    try {
				    // The checks run in this order: an engine start line is never treated as a
				    // call, and a line with both arrows counts as a call. Return lines are
				    // recognised only with the [BW-Core] prefix.
				    if (line.indexOf(engineStart) > -1) {
					    startRun(line);
					} else if (line.indexOf(traceCall) > -1) {
						processCall(line);
					} else if (line.indexOf(traceReturn2) > -1) {
						processReturn(line);
					}
				    } catch (RuntimeException ex) {
				        // A malformed line only prints a trace; processing continues with the next
				        // line.
				        ex.printStackTrace();
				    }
					line = in.readLine();
				}
				if (nextFile())
				    eof = false; // keep going
				else
				    eof = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				eof = true;
			}
		}
	}

    void writeInput(String line) {
        try {
            // The size check comes before the write, so a file ends with the first line that
            // pushes it past the limit. With a limit of 100 and 60-character lines, each file
            // holds two lines (120 characters).
            if (currentSplitSize > splitSize) {
                splitInput.close();
                splitInput = new PrintWriter(new BufferedWriter(new FileWriter("input.txt." + (++currentSplitNum))));
                currentSplitSize = 0;
            } 
            currentSplitSize += line.length();
            splitInput.println(line);                        
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	/**
	 * Builds the next name by adding one to a numeric extension, or by appending .1 when the
	 * extension is not numeric, so trace.log leads to trace.log.1 and then trace.log.2. A name
	 * with no dot, or whose only dot is its first character, has no successor. Returns false when
	 * the next file does not exist.
	 */
	boolean nextFile() {
	    String nextFileName = null;
	    int index = inputFile.lastIndexOf('.');
	    if (index > 0) {
	        String extension = inputFile.substring(index+1);
	        try {
	            int n = Integer.parseInt(extension);
	            nextFileName = inputFile.substring(0,index+1)+(n+1);
	        } catch(NumberFormatException ex) {
	            nextFileName = inputFile + ".1";
	        }
	    }
	    if (nextFileName != null) {
	        File f = new File(nextFileName);
	        if (f.exists()) {
	            try {
	                in.close();
	                inputFile = nextFileName;
	                in = new BufferedReader(new FileReader(inputFile));
	                return true;
	            } catch(Exception ex) {
	                ex.printStackTrace();
	                return false;
	            }
	        }
	    }
	    return false;
	}
	
	void startRun(String line) {
	    // A new output file is opened only when the previous run finished at least one invocation;
	    // otherwise output continues in the same file and pending calls are kept.
	    if (invokes.size() > 0) {
	        printStats();
	        started.clear();
	        invokes.clear();
	        errors = 0;
	        out.close();
	        // The counter goes before the extension, so trace.txt becomes trace1.txt and then
	        // trace2.txt; a name without a dot gets the counter appended.
	        int index = outputFile.lastIndexOf('.');
	        String newFileName;
	        if (index > 0) {
	            newFileName = outputFile.substring(0,index)+
	                String.valueOf(outputFiles++)+outputFile.substring(index);
	        } else {
	            newFileName = outputFile+outputFiles++;
	        }
	        System.out.println(newFileName+" -> "+line);
	        try {
	            out = new PrintWriter(new BufferedWriter(new FileWriter(newFileName)));
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    else
	        System.out.println(outputFile+" -> "+line);
	    // Later call and return times are measured from this line's timestamp.
	    runStartTime = extractTime(line);
	}

	/**
	 * Entry is being invoked.
	 */
	void processCall(String line) {
		// Takes the timestamp before the arrow and skips the arrow plus one more character. For
		// example, T => Proc.Act.eval(Job-7) gives activity Proc.Act, job Job-7 and eval true.
		// Dropping the last dotted part lets the eval and postEval lines of one activity share a
		// key.
		int marker = line.indexOf(traceCall);
		String timePart = line.substring(0, marker);
		long time = extractTime(timePart);
		String lastPart = line.substring(marker+3).trim();
		int index = lastPart.lastIndexOf('(');
		String activityName = lastPart.substring(0,index); lastPart = lastPart.substring(index+1);
		boolean eval = activityName.endsWith("eval");
		index = activityName.lastIndexOf('.');
		activityName = activityName.substring(0,index);
		index = lastPart.indexOf(')');
		String job = lastPart.substring(0,index);
		// A non-eval call must follow an eval call for the same key, and it records when that
		// later phase started; without one it is counted as an error.
		if (!eval) {
			activityInvocation invoke = (activityInvocation)started.get(activityName + job);
			if (invoke == null) {
				out.println("*** "+job+" postEval with no matching eval: "+activityName);
				errors++;
			} else {
				invoke.postEvalStartTime = time - runStartTime;
			}
		} else {
			// An eval call always starts a new entry and replaces any pending entry with the same
			// key.
			started.put(activityName+job, new activityInvocation(time - runStartTime, activityName, job));
		}
	}

	/**
	 * Entry is returning.
	 */
	void processReturn(String line) {
		// Parsed like processCall, and the word after the last space following the '(' is the
		// return code, so Proc.Act.eval(Job-7) OK gives the code OK.
		int marker = line.indexOf(traceReturn);
		String timePart = line.substring(0, marker);
		long time = extractTime(timePart);
		String lastPart = line.substring(marker+3).trim();
		int index = lastPart.lastIndexOf('(');
		String activityName = lastPart.substring(0,index); lastPart = lastPart.substring(index+1);
		boolean eval = activityName.endsWith("eval");
		index = activityName.lastIndexOf('.');
		activityName = activityName.substring(0,index);
		index = lastPart.indexOf(')');
		String job = lastPart.substring(0,index);
		index = lastPart.lastIndexOf(' ');
		String returnCode = lastPart.substring(index+1);
		activityInvocation invoke = (activityInvocation)started.remove(activityName+job);
		if (invoke != null) {
			invoke.invokeFinished(time - runStartTime, returnCode, eval);
			// STAY_HERE keeps the entry pending so that a later return for the same key can finish
			// it; any other code completes it.
			if ("STAY_HERE".equals(returnCode)) {
				started.put(activityName+job, invoke);
			} else {
				invokes.add(invoke);
			}
		} else {
			out.println("*** "+job+" return, but no call: "+activityName);
			errors++;
		}
	}
	/**
	 * Extract the time in milliseconds from the time stamp.
	 */
	private long extractTime(String timePart) {
		// Tokens split on spaces and colons must be year, month name, day, hour, minute, second
		// and milliseconds. A month not matched by February to December stays 0 (January).
		// Matching is by prefix in this order, so Ju resolves to June. A milliseconds token of 345
		// becomes 345000000 nanoseconds. Callers use only differences from runStartTime.
		String delim = " :";
		StringTokenizer tokenizer = new StringTokenizer(timePart,delim,false);
		int i = 0;
		String[] tokens = new String[tokenizer.countTokens()];
		while (tokenizer.hasMoreTokens()) {
			tokens[i++] = tokenizer.nextToken();
		}
		int year = Integer.parseInt(tokens[0]);
		String mo = tokens[1]; 
		int month = 0;
		if ("February".startsWith(mo))
		{
			month = 1;
		} else if ("March".startsWith(mo)) {
			month = 2;
		} else if ("April".startsWith(mo)) {
			month = 3;
		} else if ("May".startsWith(mo)) {
			month = 4;
		} else if ("June".startsWith(mo)) {
			month = 5;
		} else if ("July".startsWith(mo)) {
			month = 6;
		} else if ("August".startsWith(mo)) {
			month = 7;
		} else if ("September".startsWith(mo)) {
			month = 8;
		} else if ("October".startsWith(mo)) {
			month = 9;
		} else if ("November".startsWith(mo)) {
			month = 10;
		} else if ("December".startsWith(mo)) {
			month = 11;
		}
		int date = Integer.parseInt(tokens[2]);
		int hour = Integer.parseInt(tokens[3]);
		int min = Integer.parseInt(tokens[4]);
		int sec = Integer.parseInt(tokens[5]);
		int nano = Integer.parseInt(tokens[6]);
		nano = 1000000 * nano;
		Timestamp timeStamp = new java.sql.Timestamp(year, month, date, hour, min, sec, nano);
		return timeStamp.getTime();
	}

	/**
	 * Writes completed invocations, then pending ones with elapsedTime set to -1 to mark them
	 * unfinished; the counts of errors and pending entries go to the console. The lists are not
	 * cleared here.
	 */
	void printStats() {
		activityInvocation.printHeader(out);
		Iterator it = invokes.iterator();
		while (it.hasNext()) {
			activityInvocation invoke = (activityInvocation)it.next();
			if (invoke != null)
				invoke.list(out);
		}
		if (errors > 0) {
			System.out.println("*** "+errors+" missing entries ***");
		}
		if (started.size() > 0) {
			System.out.println("*** "+started.size()+" uncompleted entries ***");
			it = started.values().iterator();
			while (it.hasNext()) {
				activityInvocation invoke = (activityInvocation)it.next();
				if (invoke != null) {
					invoke.elapsedTime = -1;
					invoke.list(out);
				}
			}
		}
	}

	/**
	 * scanTo - reads lines until one contains this token and returns that line.
	 */
	String scanTo(String token) {
		try {
			String line = in.readLine();
			while (line != null) {
				if (line.indexOf(token) > -1) {
					return line;
				}
				line = in.readLine();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		eof = true;
		return null;
	}


	/**
	 * Command line entry point.
	 */
	public static void main(String[] argv) {
	    try {
	        new BWTraceFormatter(argv);
	    } catch (Throwable e) {
	        e.printStackTrace();
	        System.exit(-1);
	    }
	}

	/**
	 * handleArgs - handle arguments passed by command line.
	 */
	private void handleArgs(String[] argv) {
		if (argv != null) {
			int index = 0;
			String a = null;
			int cnt = argv.length;
			try {
				// checkOption returns the index of the last argument it used, and the loop's
				// increment moves past it. The first plain word is the input file. A second plain
				// word, an unknown option, a missing option value or a bad -split number ends in
				// usage, which exits.
				for (int i=0; i<cnt; i++) {
					a = argv[i];
					if (a.startsWith("-")) {
						index = checkOption(a, argv, i);
						if (index >= 0)
							i = index;
						else
							throw new Exception("parse error");
					} else if (inputFile == null) {
						inputFile = a;
					} else
						throw new Exception("parse error");
				}
			} catch (Exception e) {
				System.out.println("*** invalid parameter or wrong number of parameters: "+a);
				System.out.println("");
				usage();
			}
		}
		// usage exits, so a missing input file stops the program here.
		if (inputFile == null) {
			System.out.println(" trace file not specified");
			usage();
		}
	}

    /**
     * Returns -1 for an unknown option; -h and --help exit through usage.
     */
    protected int checkOption(String option, String[] argv, int index) throws Exception {
        if ("-h".equals(option) || "--help".equals(option)) {
			usage();
		} else if ("-o".equals(option)) {
			outputFile = argv[++index];
		} else if ("-split".equals(option)) {
		    splitSize = Long.parseLong(argv[++index]);
		} else if ("-filter".equals(option)) {
		    filter = argv[++index];
        } else {
            return -1; // unknown option
        }
        return index;
    }


    static final String usageStr = 
        "format [-h][-o <output file>][-split <size>][-filter <string>] <input trace file>\n"+
        "  -h                   help (this message())\n" +
        "  -o <output file>     location of generated output\n" +
        "  -split <size>        split input in to this multiple files of this size\n"+
        "  -filter <string>     create separate file with text lines containing this string\n";
        
        
    protected void usage() {
		System.out.println(usageStr);
		System.exit(0);
	}
}
