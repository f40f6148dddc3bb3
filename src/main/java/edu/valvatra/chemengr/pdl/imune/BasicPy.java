package edu.valvatra.chemengr.pdl.imune;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Has methods that are shared/sharable among various classes, though the functionality may be implemented by overriding methods.
 * 
 */
class BasicPy {
	private static final Logger logger = LogManager.getRootLogger();

	String commandFile; // optional input tasks and parameters
	String summaryFile; // calculations summary record
	String observationSummaryFile; // observations summary record, named after the summary file

	final List<String> summaryLines = new ArrayList<>(); // collects the report lines written to the summary file

	/**
	 * Case-insensitive: "dna" gives 2, "rna" gives 3, and any other text, including unknown types,
	 * gives 1.
	 */
	static int integer_sequence_type(String type) {
		switch(type.toLowerCase()) {
		case "dna": return 2;
		case "rna": return 3;
		default: return 1; // protein
		}
	}

	/**
	 * Inverse of integer_sequence_type; any code other than 2 or 3 is reported as "Amino Acid".
	 */
	static String string_sequence_type(int int_type) {
		switch(int_type) {
		case 2: return "DNA";
		case 3: return "RNA";
		default: return "Amino Acid";
		}
	}

	/**
	 * The stop symbol "*" can only be added to the amino acid alphabet; the DNA and RNA alphabets
	 * never include it.
	 */
	static String get_letters(int int_type, boolean star_included) {
		switch(int_type) {
		case 2: return "ACGT";
		case 3: return "ACGU";
		default: return "ACDEFGHIKLMNPQRSTVWY" + (star_included? "*" : "");
		}
	}

	static String get_date_and_time() { // returns time and date in US format
		return String.format(" on %1$tm/%1$td/%1$tY at %1$tH:%1$tM:%1$tS", Calendar.getInstance());
	}

	BasicPy(String commandFile, String summaryFile) {
		this.commandFile = commandFile;
		this.summaryFile = summaryFile;
		// If the summary name lacks "_Calculations_", both names are equal and observation lines
		// go into the summary file.
		observationSummaryFile = summaryFile.replace("_Calculations_", "_Observations_");
	}

	void make_run_folder(String folder_path, String folderAndFileTag) {
		try {
			// create the folders and keep a copy of the command file in them
			Files.createDirectories(Paths.get(folder_path));
			// Without REPLACE_EXISTING this throws if the copy already exists, and then the
			// summary files are not initialized.
			Files.copy(Paths.get(commandFile), Paths.get(folder_path, folderAndFileTag + "_Commands.txt")); // copy of custom commands for reference
			initializeSummaryFiles();
		}
		catch(IOException e) {
			logger.error("Trying to make folders and copy the command file ({}).", commandFile);
			logger.catching(e);
		}
	}

	private void initializeSummaryFiles() {
		final String startedMessage = "Calculations started" + get_date_and_time();
		summaryLines.add(startedMessage);
		summary_update(startedMessage);
		observationSummaryUpdate("Project Classification Sample Loaded Unique MutantsCombinedUnique StopCondonsRemovedUnique Total");
	} // initializeSummaryFiles()

	void summary_update(String... messages) { // writes the messages to the summary file, stores them in the list, and logs the non-empty ones
		writeToFile(summaryFile, Arrays.asList(messages));
		summaryLines.addAll(Arrays.asList(messages));
		// Empty messages are still written as blank lines, but only non-empty ones reach the log.
		for(String message: messages) if(!message.isEmpty()) logger.info(message);
	} // summary_update(String... messages)

	void observationSummaryUpdate(final String message) { // writes a line into the observations file
		writeToFile(observationSummaryFile, message);
	}

	/**
	 * Each record ends with an extra blank line, so ["a", "b"] is written as "a", "b", then an
	 * empty line.
	 */
	static void writeToFile(String pathToFile, List<String> lines) { // write a record with a line separator after each line
		String contents = "";
		for(String line:lines) contents += line + System.lineSeparator();
		contents += System.lineSeparator(); // concatenate all lines, adding a blank line at the end
		// False, because the record is already terminated.
		writeToFile(pathToFile, contents, false); // write assembled record containing one or more messages
	} // writeToFile(List)

	static void writeToFile(String pathToFile, String contents) {
		writeToFile(pathToFile, contents, true);
	}

	/**
	 * CREATE with APPEND makes the file on first use and appends afterwards. Write errors are
	 * logged, not thrown, so callers never see them.
	 */
	static void writeToFile(String pathToFile, String contents, boolean addNewLine) { // append the record, optionally followed by a line separator
		try {
			contents += addNewLine? System.lineSeparator() : "";
			Files.write(Paths.get(pathToFile), contents.getBytes(), StandardOpenOption.APPEND, StandardOpenOption.CREATE);
		}
		catch(IOException e) {
			logger.error("Trying to write to a file ({}).", pathToFile);
			logger.catching(e);
		}
	} // writeToFile(String)
	
} // BasicPy.java
