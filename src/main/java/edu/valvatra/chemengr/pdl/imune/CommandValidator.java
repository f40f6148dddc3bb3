package edu.valvatra.chemengr.pdl.imune;

import edu.valvatra.chemengr.pdl.imune.validator.FieldValidation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The CommandValidator class checks each of the items on a command file.
 * The Run Name and declared samples are checked against folders that already exist.
 */
class CommandValidator {
	
	/**
	 * Each entry is "project classification name" joined by single spaces, with spaces inside a
	 * part made underscores as in the sample folders. Sample lines elsewhere must match this text
	 * exactly, and sampleFoldersExists splits it back into three folder names.
	 */
	private final List<String> samples = new ArrayList<>();
	/**
	 * Holds location and name joined as a path string, used to reject duplicate File Declarations.
	 * validateReprocessFiles refuses to run alongside any entry here, so validateNgsFiles must run
	 * first.
	 */
	private final List<String> ngsFiles = new ArrayList<>();
	/**
	 * Holds the location and name paths of accepted Reprocessing Declarations, used to reject
	 * duplicates.
	 */
	private final List<String> reprocessFiles = new ArrayList<>();
	/**
	 * Lowest declared minimum sequence length, capped at 100 by this starting value. The 25%
	 * mutation rule in validateSamples therefore never allows more than 25.
	 */
	int minSequenceLength = 100;
	/**
	 * Set by validateMutations and read by validateSamples, so that call must come first or the
	 * limit is checked against 0.
	 */
	int mutations = 0;
	
	/**
	 * This method checks that the command file has enough lines in it for to be a valid IMUNE command file.
	 * @param useLines the String[] storing the command file
	 * @return the FieldValidation with the statement about the number of lines in the command file
	 */
	FieldValidation validateFile(String[] useLines) {
		FieldValidation field = new FieldValidation("File");
		// More than 13 lines means at least 14. The other validators read fixed positions such as
		// useLines[9] without length checks of their own, so this result should be valid before
		// they run.
		if (useLines.length > 13) {
			field.setValid(true);
		}
		else {
			field.setValue("The command file cannot be found or doesn't have enough lines: " + useLines.length);
		}
		return field;
	}
	
	/**
	 * Line 1 must say "Processing Commands"
	 * @param useLines the array storing the command file
	 * @return the FieldValidation with the statement about line 1
	 */
	FieldValidation validateCommandType(String[] useLines) {
		FieldValidation field = new FieldValidation("Processing Commands");
		// The match ignores case but not surrounding spaces.
		if ("Processing Commands".equalsIgnoreCase(useLines[0])) {
			field.setValid(true);
		}
		else {
			field.setValue("'Processing Commands' must be the first line");
		}
		return field;
	}
	
	/**
	 * Line 2 must say "Name: " followed by a single-word run name
	 * @param useLines is the command file
	 * @return the FieldValidation with the statement about line 2
	 */
	FieldValidation validateRunName(String[] useLines) {
		FieldValidation field = new FieldValidation("Run Name");
		// Split on single spaces, so "Name: Run1" gives two parts. "Name:Run1", a double space or
		// a multiword name gives a different count and fails.
		String[] parts = useLines[1].split(" ");
		if (parts.length == 2 && "Name:".equalsIgnoreCase(parts[0])) {
			field.setValid(true);
			// The run name becomes the value passed to validateResultsFolder.
			field.setValue(parts[1]);
		}
		else {
			field.setValue("Line 2 must specify a run name");
		}
		return field;
	}
	
	/**
	 * This directory should not already exist.  The subscriber will need to pick a different name
	 * @param runName is the name of the run
	 * @return the FieldValidation with the statement about the Results folder name
	 */
	FieldValidation validateResultsFolder(String runName) {
		FieldValidation field = new FieldValidation("Run Folder");
		// Relative to the working directory. For example, run "Run1" gives
		// Results/Processing/Run1, and the value carries a trailing separator.
		Path folder = Paths.get("Results", "Processing", runName);
		field.setValue(folder.toString() + File.separator);
		if (!Files.exists(folder)) {
			field.setValid(true);
		}
		else {
			// On failure the path value is replaced by the message.
			field.setValue("Results folder already exists");
		}
		return field;
	}
	
	/**
	 * Line 3 says how many mutations to allow when looking for barcode, annealing, and construct sequences
	 * @param useLines is the command file
	 * @return the FieldValidation with the statement about mutations between sequences
	 */
	FieldValidation validateMutations(String[] useLines) {
		FieldValidation field = new FieldValidation("Mutations");
		String line = useLines[2].toLowerCase();
		// The prefix test uses the lowercased line, but parts keeps the original case, so the
		// eighth word must start with a lowercase "mutation". For example, "Combine sequences with
		// no more than 2 mutations" has eight words and sets 2. Only digits pass, so a negative
		// number is rejected.
		String[] parts = useLines[2].split(" ");
		if (parts.length == 8 && line.startsWith("combine sequences with no more than") && parts[7].startsWith("mutation") && parts[6].matches("\\d+")) {
			field.setValid(true);
			field.setValue(parts[6]);
			mutations = Integer.valueOf(parts[6]);
		}
		else {
			field.setValue("Line 3 must specify a mutation number not less than 0");
		}
		return field;
	}
	
	/** Lines 4 through 10 declare the first sample:
	 * Sample Declaration, Name, Project, Classification, Sequence Type,
	 * Minimum Sequence Length and Maximum Sequence Length.
	 * Optional descriptive commands and further Sample Declarations may follow.
	 * @param useLines is the command file
	 * @return the FieldValidation with the statement about samples
	 */
	FieldValidation validateSamples(String[] useLines) {
		// Indexes 3 to 9 are fixed. On failure that message is returned unchanged.
		FieldValidation field = validateFirstSample(useLines);
		if (!field.isValid()) {
			return field;
		}
		// any number of optional fields in any order
		String[] optionalCommands = {"peptide display library", "selection method", 
				"who performed the selection", "ng sequencing system", 
				"date of ngs completion", "who processed the samples in imune", 
				"date of imune processing", "additional comments"};
		// Optional descriptive commands, matched by the lowercased text before the first colon.
		List<String> validCommands = Arrays.asList(optionalCommands);
		// Per-sample commands allowed after a later Sample Declaration. Any of them may be
		// omitted.
		String[] moreCommands = {"project", "classification", "sequence type", 
				"minimum sequence length", "maximum sequence length"};
		List<String> moreValidCommands = Arrays.asList(moreCommands);
		// process multiple samples
		for (int index = verifyCommands(validCommands, useLines, 10); 
				index < useLines.length && useLines[index++].equalsIgnoreCase("Sample Declaration");
				index = verifyCommands(moreValidCommands, useLines, index), index = verifyCommands(validCommands, useLines, index)) {
			// The loop first skips optional commands from index 10. Each "Sample Declaration"
			// header moves index onto its Name: line, checked here. The update step then lets
			// verifyCommands read the per-sample commands and record the sample, then skips
			// further optional commands. The first other line ends the loop. After the increment,
			// index is the 1-based number of the name line.
			if (!useLines[index++].toLowerCase().startsWith("name:")) {
				field.setValue("Line " + index + " must be a sample name");
				field.setValid(false);
				break;
			}
		}
		if (field.isValid()) {
			if (samples.isEmpty()) {
				field.setValue("At least one sample must be declared");
				field.setValid(false);
			}
			else if (sampleFoldersExists(field)) {// error message set in method
				field.setValid(false);
			}
			else if (minSequenceLength < 0) {// a later minimum that is not a number, set in verifyCommands
				field.setValue("Each minimum sequence length must be a number greater than 0");
				field.setValid(false);
			}
			else if (mutations > (int)(minSequenceLength * 0.25 + 0.00001)) {
				field.setValue("The mutation number may not exceed 25% of the shortest sequence length");
				field.setValid(false);
			}
			else {
				field.setValue(samples.size() + " sample" + (samples.size() == 1 ? "" : "s") + " declared");
			}
		}
		
		return field;
	}
	
	/**
	 * List each the details about each sample file
	 * @param useLines is the command file
	 * @return FieldValidation with the statement about file declarations
	 */
	FieldValidation validateNgsFiles(String[] useLines) {
		FieldValidation field = new FieldValidation("File Declaration");
		// Scans every line from index 10, including sample sections, for File Declaration headers.
		for (int index = 10; index < useLines.length; index++) {
			while (index < useLines.length && useLines[index].equalsIgnoreCase("File Declaration")) {
				index++;
				// validateNgsFile returns the index after the section's last tested line. The
				// while then tests that line for a directly following header before the for
				// increment moves on.
				index = validateNgsFile(useLines, field, index);
				if (!field.isValid()) {
					// The first bad section stops the scan with its message.
					return field;
				}
			}
		}
		if (field.isValid()) {
			field.setValue(ngsFiles.size() + " file" + (ngsFiles.size() == 1 ? "" : "s") + " declared");
		}
		else {// no File Declaration was found
			field.setValue("Must have at least one File Declaration or Reprocessing Declaration");
		}
		return field;
	}
	
	/**
	 * List each the details about each IMUNE file to be reprocessed
	 * @param useLines is the command file
	 * @return FieldValidation with the statement about reprocessing declarations
	 */
	FieldValidation validateReprocessFiles(String[] useLines) {
		FieldValidation field = new FieldValidation("Reprocessing Declaration");
		// process multiple files
		for (int index = 10; index < useLines.length; ) {
			if (!useLines[index++].equalsIgnoreCase("Reprocessing Declaration")) {
				continue;
			}
			// Cleared first so an earlier valid declaration cannot leave this one valid when it fails.
			field.setValid(false);
			if (!useLines[index++].toLowerCase().startsWith("name:")) {
				field.setValue("Line " + index + " must be a file name");
			}
			else if (!useLines[index++].toLowerCase().startsWith("location:")) {
				field.setValue("Line " + index + " must be a file location");
			}
			else if (!Files.exists(Paths.get(useLines[index-1].split(":", 2)[1].trim(), useLines[index-2].split(":", 2)[1].trim()))) {
				String location = useLines[index-1].split(":", 2)[1].trim();
				String path = Paths.get(location, useLines[index-2].split(":", 2)[1].trim()).toString();
				field.setValue("Lines " + (index-1) + " and " + index +
						" file not found at " + path);
			}
			else if (!useLines[index++].toLowerCase().startsWith("sample ")) {
				field.setValue("Line " + index + " must start with sample");
			}
			else if (!samples.contains(useLines[index-1].split(" ", 2)[1])) {
				field.setValue("Line " + index + " must match a declared sample");
			}
			else if (ngsFiles.size() > 0) {
				field.setValue("IMUNE cannot process NGS files and reprocess "
						+ "IMUNE1.x sequence files in the same run");
			} else if (reprocessFiles.contains(Paths.get(useLines[index-2].split(":", 2)[1].trim(),
					useLines[index-3].split(":", 2)[1].trim()).toString())) {
				field.setValue("Duplicate file: " + Paths.get(useLines[index-2].split(":", 2)[1].trim(),
						useLines[index-3].split(":", 2)[1].trim()).toString());
			} else {
				String name = useLines[index-3].split(":", 2)[1].trim();
				String location = useLines[index-2].split(":", 2)[1].trim();
				reprocessFiles.add(Paths.get(location, name).toString());
				field.setValid(true);
			}
			// Back up onto the first Sample line so the loop below rechecks it together with any
			// further Sample lines for the same file.
			index--;
			while (index < useLines.length && useLines[index++].toLowerCase().startsWith("sample ")) {
				if (!samples.contains(useLines[index-1].split(" ", 2)[1])) {
					field.setValue("Line " + index + " must match a declared sample");
					field.setValid(false);
				}
			}
			// Back onto the line that ended the Sample lines, so a directly following declaration is read.
			index--;
			if (!field.isValid()) {
				break;
			}
		}
		
		// At least one declaration of either kind is required overall.
		if (ngsFiles.size() + reprocessFiles.size() == 0 && field.getValue().isEmpty()) {
			field.setValue("Must have at least one File Declaration or Reprocessing Declaration");
			field.setValid(false);
		} else if (!field.isValid() && field.getValue().isEmpty()) {
			field.setValid(true);
		}
		return field;
	}
	
	/**
	 * Sets several of the class level variables as matching lines are found.
	 * @param validCommands is a List<String> that contains the valid command patterns
	 * @param useLines is the command file
	 * @param index is the start location for searching
	 * @return is the end location for searching
	 */
	private int verifyCommands(List<String> validCommands, String[] useLines, int index) {
		// Holds the project, classification and name of the sample being declared.
		String[] sample = new String[3];
		// Containing "project" marks per-sample mode. The new sample inherits project and
		// classification from the last recorded one, so both may be omitted. Its name comes from
		// the line before index, the Name: line.
		if (validCommands.contains("project")) {
			// samples is never empty here: validateSamples only reaches this mode after
			// validateFirstSample recorded one.
			String[] lastSample = samples.get(samples.size()-1).split(" ");
			sample[0] = lastSample[0];
			sample[1] = lastSample[1];
			if (useLines[index-1].toLowerCase().startsWith("name:")) {
				sample[2] = useLines[index-1].split(":")[1].trim().replace(' ', '_');
			}
		}
		int i;
		for (i=index; i<useLines.length; i++) {
			// Takes the lowercased text before the first colon, so "Project: X" gives "project".
			// Commands may come in any order and repeat, and a later value overwrites an earlier
			// one.
			String command = useLines[i].toLowerCase().split(":")[0];
			if (validCommands.contains(command)) {
				if (validCommands.contains("project")) {
					if (useLines[i].toLowerCase().startsWith("project:")) {
						// split(":")[1] takes only the text up to a second colon.
						sample[0] = useLines[i].split(":")[1].trim().replace(' ', '_');
					}
					else if (useLines[i].toLowerCase().startsWith("classification:")) {
					sample[1] = useLines[i].split(":")[1].trim().replace(' ', '_');
					}
					else if (useLines[i].toLowerCase().startsWith("minimum sequence length:")) {
						// Only minimum lengths feed the class-wide minimum. Other per-sample
						// values are accepted without checks. A value that is not a number gives -1,
						// which validateSamples refuses.
						String minimum = useLines[i].split(":", -1)[1].trim();
						minSequenceLength = Math.min(minSequenceLength, 
								minimum.matches("\\d+") ? Integer.valueOf(minimum) : -1);
					}
				}
				continue;
			}
			break;
		}
		if (sample[2] != null) {// end of Sample Declaration
			samples.add(sample[0] + " " + sample[1] + " " + sample[2]);
		}
		// Returns the first index whose command is not in the list, or useLines.length.
		return i;
	}
	
	/**
	 * Tests the first sample.  Sample commands must appear in the following order 
	 * and none is optional. The class level minimum sequence length is updated
	 * and the sample is recorded if everything is successful. 
	 * Sample Declaration
	 * Name: 
	 * Project: 
	 * Classification: 
	 * Sequence Type: (Amino Acid, DNA, RNA)
	 * Minimum Sequence Length: 
	 * Maximum Sequence Length:
	 * @param useLines is the command file
	 * @return the FieldValidation associated with the first sample
	 */
	private FieldValidation validateFirstSample(String[] useLines) {
		FieldValidation field = new FieldValidation("Sample Declaration");
		// compare lowercase values of sequence types
		String[] seqTypeArray = {"amino acid", "amino acids", "amino", "aa", "dna", "rna"};
		List<String> seqTypes = Arrays.asList(seqTypeArray);
		// Index 3 is line 4. Each check post-increments i, so i is then the 1-based number of the
		// line just tested, as used in the messages.
		int i = 3;
		if (!useLines[i++].equalsIgnoreCase("Sample Declaration")) {
			field.setValue("Line " + i + " must be Sample Declaration");
		}
		else if (!useLines[i++].toLowerCase().startsWith("name:")) {
			field.setValue("Line " + i + " must be a sample name");
		}
		else if (!useLines[i++].toLowerCase().startsWith("project:")) {
			field.setValue("Line " + i + " must be a sample project");
		}
		else if (!useLines[i++].toLowerCase().startsWith("classification:")) {
			field.setValue("Line " + i + " must be a sample classification");
		}
		else if (!useLines[i++].toLowerCase().startsWith("sequence type:")) {
			field.setValue("Line " + i + " must be a sample sequence type");
		}
		else if (!seqTypes.contains(useLines[i-1].toLowerCase().split(":", -1)[1].trim())) {
			field.setValue("Line " + i + " is not a supported sequence type: " + useLines[i-1].toLowerCase().split(":", -1)[1].trim());
		}
		else if (!useLines[i++].toLowerCase().startsWith("minimum sequence length:")) {
			field.setValue("Line " + i + " must be a sample minimum sequence length");
		}
		else if (!useLines[i-1].split(":", -1)[1].trim().matches("\\d+") ||
				useLines[i-1].split(":")[1].trim().equals("0")) {
			field.setValue("Line " + i + " must be a number greater than 0");
		}
		else if (!useLines[i++].toLowerCase().startsWith("maximum sequence length:")) {
			field.setValue("Line " + i + " must be a sample maximum sequence length");
		}
		else if (!useLines[i-1].split(":", -1)[1].trim().matches("\\d+") ||
				useLines[i-1].split(":")[1].trim().equals("0")) {
			field.setValue("Line " + i + " must be a number greater than 0");
		}
		else if (Integer.valueOf(useLines[i-1].split(":")[1].trim()) < Integer.valueOf(useLines[i-2].split(":")[1].trim())) {
			field.setValue("Line " + i + " must be a number greater than the minimum sequence length");
		}
		else {
			// i is 10 here: i-6 is the name, i-5 the project, i-4 the classification and i-2 the
			// minimum. The stored order is project classification name.
			minSequenceLength = Math.min(minSequenceLength, Integer.valueOf(useLines[i-2].split(":")[1].trim()));
			samples.add(useLines[i-5].split(":")[1].trim().replace(' ', '_') + " " + useLines[i-4].split(":")[1].trim().replace(' ', '_') +
					" " + useLines[i-6].split(":")[1].trim().replace(' ', '_'));
			field.setValid(true);
		}
		return field;
	}
	
	/**
	 * Checks whether any of the declared sample folders already exists in the Samples folder.
	 * @param field is the FieldValidation to update with a message if a folder exists
	 * @return true when a sample folder already exists
	 */
	private boolean sampleFoldersExists(FieldValidation field) {
		boolean foldersExists = false;
		for (String sample: samples) {
			String[] parts = sample.split(" ");
			// Builds Samples/project/classification/name relative to the working directory. Only
			// the first existing folder is reported.
			Path folder = Paths.get("Samples", parts[0], parts[1], parts[2]);
			if (Files.exists(folder)) {
				field.setValue("Sample folder already exists at " + folder.toString());
				foldersExists = true;
				break;
			}
		}
		return foldersExists;
	}
	
	/**
	 * This is the validation for one file section of the command file.
	 * @param useLines is the command file
	 * @param field is the FieldValidation to update with a message if something is wrong
	 * @param index is the current location in the command file
	 * @return the current location in the command file at the end of the validation
	 */
	private int validateNgsFile(String[] useLines, FieldValidation field, int index) {
		// compare lowercase values of what to do
		String[] useArray = {"use the reverse complement of the identified sequences",
				"use the reverse of the identified sequences",
				"use the complement of the identified sequences",
				"use the identified sequences"};
		List<String> useTypes = Arrays.asList(useArray);
		// Cleared first so an earlier valid section cannot leave this one valid when it fails.
		field.setValid(false);
		// Section order: Name, Location, Sample, Use, Construct Components, Component Sequences.
		// The returned i is past the last line tested, whether it failed or not.
		int i = index;
		if (!useLines[i++].toLowerCase().startsWith("name:")) {
			field.setValue("Line " + i + " must be a file name");
		}
		else if (!useLines[i++].toLowerCase().startsWith("location:")) {
			field.setValue("Line " + i + " must be a file location");
		}
		else if (!Files.isReadable(Paths.get(useLines[i-1].split(":", 2)[1].trim(), useLines[i-2].split(":", 2)[1].trim()))) {
			String path = Paths.get(useLines[i-1].split(":", 2)[1].trim(), 
					useLines[i-2].split(":", 2)[1].trim()).toString();
			field.setValue("Lines " + (i-1) + " and " + i + 
					" file not found or not readable at " + path);
		}
		else if (!useLines[i++].toLowerCase().startsWith("sample ")) {
			field.setValue("Line " + i + " must start with sample");
		}
		else if (!samples.contains(useLines[i-1].split(" ", 2)[1])) {
			field.setValue("Line " + i + " must match a declared sample: " + useLines[i-1].split(" ", 2)[1] + ": " + samples);
		}
		else if (!useLines[i++].toLowerCase().startsWith("use ")) {
			field.setValue("Line " + i + " must start with use");
		}
		else if (!useTypes.contains(useLines[i-1].toLowerCase())) {
			field.setValue("Line " + i + " does not specify what to do with identified sequences");
		}
		else if (!useLines[i++].toLowerCase().startsWith("construct components:")) {
			field.setValue("Line " + i + " must be a file construct components");
		}
		else if (getFrequency(useLines[i-1].split(":")[1], "sequence") != 1) {
			field.setValue("Line " + i + " does not specify exactly one sequence position in the DNA construct");
		}
		else if (!isValidConstructs(useLines[i-1].split(":")[1])) {
			field.setValue("Line " + i + " is an unrecognized DNA construct component");
		}
		else if (!useLines[i++].toLowerCase().startsWith("component sequences:")) {
			field.setValue("Line " + i + " must be a file component sequences");
		}
		else if (!hasSameSequenceIndex(useLines[i-1].split(":")[1], useLines[i-2].split(":")[1])) {
			field.setValue("Lines " + (i-1) + " and " + i + " do not have 'sequence' in matching positions");
		}
		else if (!isValidComponents(useLines[i-1].split(":")[1])) {
			field.setValue("Line " + i + " is a non-DNA sequence");
		}
		else if (ngsFiles.contains(Paths.get(useLines[i-5].split(":", 2)[1].trim(),
				useLines[i-6].split(":", 2)[1].trim()).toString())) {
			field.setValue("Duplicate file: " + Paths.get(useLines[i-5].split(":", 2)[1].trim(),
					useLines[i-6].split(":", 2)[1].trim()).toString());
		}
		else {
			ngsFiles.add(Paths.get(useLines[i-5].split(":", 2)[1].trim(),
					useLines[i-6].split(":", 2)[1].trim()).toString());
			field.setValid(true);
		}
		return i;
	}
	
	/**
	 * Component Sequences should only contain A,C,G,T or "sequence"
	 * @param components is the value given to Component Sequences:
	 * @return false when value is something other than A,C,G,T and not "sequence"
	 */
	private boolean isValidComponents(String components) {
		// Splits on single spaces, so an empty token from a double space fails. Apart from
		// "sequence", each token must be only a, c, g or t after lowercasing.
		List<String> componentList = Arrays.asList(components.trim().toLowerCase().split(" "));
		for (String component: componentList) {
			if (! (component.matches("(a|c|g|t)+") || component.equals("sequence"))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Construct Components: barcode annealing sequence
	 * Constructs should only contain "barcode", "annealing" or "sequence"
	 * @param constructs is the value given to Construct Components:
	 * @return false when value is something other than "barcode", "annealing" or "sequence"
	 */
	private boolean isValidConstructs(String constructs) {
		// Splits on single spaces, so an empty token from a double space fails.
		List<String> constructList = Arrays.asList(constructs.trim().toLowerCase().split(" "));
		for (String construct: constructList) {
			if (!(construct.equals("barcode") || construct.equals("annealing") ||
					construct.equals("sequence"))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Construct Components: barcode annealing sequence
	 * Components should have the value "sequence" at the same index position as does
	 * Construct Components:
	 * @param constructs
	 * @param components
	 * @return false when the "sequence" text is in different index positions
	 */
	private boolean hasSameSequenceIndex(String constructs, String components) {
		List<String> constructList = Arrays.asList(constructs.trim().toLowerCase().split(" "));
		List<String> componentList = Arrays.asList(components.trim().toLowerCase().split(" "));
		// validateNgsFile first ensures the constructs hold exactly one "sequence", so equality
		// means the components have it at the same position.
		if (constructList.indexOf("sequence") == componentList.indexOf("sequence")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the frequency that toCheck appears in spaceSeparated.
	 * @param spaceSeparated is a space separated String
	 * @param toCheck is the String to count in spaceSeparated
	 * @return the frequency that toCheck appears in spaceSeparated
	 */
	private int getFrequency(String spaceSeparated, String toCheck) {
		List<String> data = Arrays.asList(spaceSeparated.trim().toLowerCase().split(" "));
		// Counts exact tokens, ignoring case.
		return Collections.frequency(data, toCheck.trim().toLowerCase());
	}
}
