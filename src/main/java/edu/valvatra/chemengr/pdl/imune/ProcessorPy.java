/*
 * Parses the command-line arguments into a command file path and a thread count, validates the
 * command file, and hands its usable lines to MainMethodsPyx.processing_run only when every
 * recorded field is valid. validate reads the file's lines and treats the file as a reprocessing
 * run if any line is "Reprocessing Declaration". It records the file check first and runs the
 * remaining field checks only if that check leaves the results valid. When validation fails, run
 * prints each invalid field's name and value to standard error and returns without processing
 * anything.
 */
package edu.valvatra.chemengr.pdl.imune;

import edu.valvatra.chemengr.pdl.imune.validator.CommandValidation;
import edu.valvatra.chemengr.pdl.imune.validator.FieldValidation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessorPy {
	private static final Logger logger = LogManager.getRootLogger();

	public static void main(String[] args) {
		// transfer from processor command line arguments to call of processor method
		String[] input = TextMethodsPy.process_command_line_arguments(args);
		// input[0] is the command file; input[1] must parse as an int, or Integer.valueOf throws
		// NumberFormatException.
		new ProcessorPy().run(input[0], Integer.valueOf(input[1]));
	}

	public void run(String commandFile) {
		// A request of 0 is passed on unchanged, and get_thread_request_number decides the actual
		// maximum.
		run(commandFile, 0);
	}

	public void run(String commandFile, int threads) {
		logger.info("IMUNE Processor starting");
		logger.info("Input: commandFile={}; threadMax={}", commandFile, threads);
		int threadMax = MainMethodsPyx.get_thread_request_number(threads);
		logger.info("Maximum threads to use: {}", threadMax);
		
		//validate the input
		CommandValidation validation = validate(commandFile);
		if (!validation.isValid()) {
			String message = "";
			for (FieldValidation field : validation.getFields()) {
				if (!field.isValid()) {
					message += "ERROR: At " + field.getName() + ", " + field.getValue() + System.lineSeparator();
				}
			}
			System.err.println(message);
			return;
		}
		
		// The command file is read again here, because validate does not return the lines it read.
		String[] useLines = TextMethodsPy.get_command_file_lines(commandFile);
		logger.debug("Usable lines in the command file: {}", useLines.length);
		MainMethodsPyx.processing_run(useLines, commandFile, threadMax);
		logger.info("IMUNE Processor finished");
	}

	public CommandValidation validate(String commandFile) {
		CommandValidation results = new CommandValidation();
		CommandValidator validator = new CommandValidator();
		String[] useLines = TextMethodsPy.get_command_file_lines(commandFile);
		
		//determine what type of file it is
		boolean doReprocess = false;
		for (String line : useLines) {
			// Matching ignores case and surrounding whitespace, and the search stops at the first
			// matching line.
			if (line.trim().equalsIgnoreCase("Reprocessing Declaration")) {
				doReprocess = true;
				break;
			}
		}
		
		//check if the file is readable, if so populate the data
		results.addField(validator.validateFile(useLines));
		if (results.isValid()) {
			results.addField(validator.validateCommandType(useLines));
			results.addField(validator.validateRunName(useLines));
			// This check reads the Run Name value already stored in results, so it must come after
			// validateRunName.
			results.addField(validator.validateResultsFolder(results.getFieldValue("Run Name")));
			results.addField(validator.validateMutations(useLines));
			results.addField(validator.validateSamples(useLines));

			//validate the input files for the kind of run
			if (doReprocess) {
				// Fills the NGS file list that validateReprocessFiles checks against.
				validator.validateNgsFiles(useLines);
				results.addField(validator.validateReprocessFiles(useLines));
			} else {
				results.addField(validator.validateNgsFiles(useLines));
			}
		}
		
		return results;
	}
}
