/*
 * Turns the command-line arguments into a three-element array (command file path, thread count,
 * log level) and passes it to ProcessorPy.main. With no arguments it prints usage and stops. If
 * the first argument names no existing file, it prints an error and stops. The root Log4j level is
 * set from the parsed array before handing off, so the chosen level covers everything that runs
 * afterwards.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;

/**
 * <P>Launcher is a class that serves as a wrapper to call ProcessorPy.
 */
public class Launcher {
	
	
	public static void main(String[] args) {	
		String[] params = getCommandLineArguments(args);
		if ( params == null ) {
			System.out.println( getUsageStatement() );
			return;
		}
		// The file name is left empty when Files.exists rejected the first argument, so an empty
		// entry means the path was not found.
		if ( params[0].isEmpty() ) {
			System.err.println( "ERROR: Command file was not found." 
					+ System.lineSeparator() );
			return;
		}
		
		// This must run before ProcessorPy.main so the new level is already in force for all later
		// logging.
		setLogLevel(params[2]);
		
		ProcessorPy.main( params );
	}
	
	
	private static String getUsageStatement() {
		
		StringBuffer usage = new StringBuffer();
		usage.append(System.lineSeparator());
		usage.append(" Usage: ImuneProcessor.exe commandFilePath [ maxThreads ] [ logLevel ]");
		usage.append(System.lineSeparator());
		usage.append(System.lineSeparator());
		usage.append(" Results and Samples folders will be created if they do not already exist.");
		usage.append(System.lineSeparator());
		usage.append(System.lineSeparator());
		usage.append("   commandFilePath (required) "); 
		usage.append(System.lineSeparator());
		usage.append("       The relative path and file name for the commands file. Data folder");
		usage.append(System.lineSeparator());
		usage.append("       references in the command file can be absolute paths or relative to");
		usage.append(System.lineSeparator());
		usage.append("       to the location of the executable.");
		usage.append(System.lineSeparator());
		usage.append(System.lineSeparator());
		usage.append("   maxThreads (optional) ");
		usage.append(System.lineSeparator());
		usage.append("       The number of processor cores that the program can use to process the ");
		usage.append(System.lineSeparator());
		usage.append("       samples. Default is all cores/2. Maximum is minimum of default or 6.");
		usage.append(System.lineSeparator());
		usage.append(System.lineSeparator());
		usage.append("   logLevel (optional) ");
		usage.append(System.lineSeparator());
		usage.append("       The level of logging requested. The logged information goes to the ");
		usage.append(System.lineSeparator());
		usage.append("       command line and and the log file. Options are debug, info, warn. ");
		usage.append(System.lineSeparator());
		usage.append("       Default is info.");
		usage.append(System.lineSeparator());
		
		return usage.toString();
	}
	

  	/**
  	 * Matching ignores case. Only DEBUG and INFO get their own level; every other accepted name,
  	 * such as "error" or "trace", falls back to WARN.
  	 */
  	private static void setLogLevel( String level ) {
		org.apache.logging.log4j.Level logLevel = org.apache.logging.log4j.Level.WARN;
		switch ( level.toUpperCase() ) {
			case "DEBUG": 
				logLevel = org.apache.logging.log4j.Level.DEBUG; break;
			case "INFO": 
				logLevel = org.apache.logging.log4j.Level.INFO; break;		
		}
		// The cast needs the log4j-core implementation behind LogManager. updateLoggers pushes the
		// new root level to loggers that already exist.
		org.apache.logging.log4j.core.LoggerContext context = 
				(org.apache.logging.log4j.core.LoggerContext) LogManager.getContext(false);
		org.apache.logging.log4j.core.config.LoggerConfig loggerConfig = 
				context.getConfiguration().getRootLogger();
		loggerConfig.setLevel(logLevel);
		context.updateLoggers();
	}
	
	
	private static String[] getCommandLineArguments( String[] params ) {	
		// Result order: commandFile 0, threadMax 1, logLevel 2
		String fileName = "";
		// Stays "0" when no all-digit argument is given.
		String threadMax = "0";
		String logLevel = "info";
		List<String> logLevels = Arrays.asList("ALL","TRACE","DEBUG","INFO","WARN","ERROR","FATAL","OFF");

		if ( params == null || params.length == 0 ) {
			return null;
		}
		
		// A relative path is resolved against the working directory.
		if ( Files.exists(Paths.get(params[0]) ) ) {
			fileName = params[0];
		}			

		// Optional arguments can come in any order, and the last match of each kind wins. For
		// "cmd.txt 4 debug 8" the result is threadMax "8" and logLevel "debug". Negative numbers
		// and unknown words are ignored.
		for ( int i=1; i < params.length; i++ ) {
			if ( params[i].matches("\\d+") ) {
				threadMax = params[i];
			} else if ( logLevels.contains(params[i].toUpperCase()) ) {
				logLevel = params[i];
			}
		}	
		
		return new String[] { fileName, threadMax, logLevel };		
	}
}
