/*
 * Tests the command file validator against one valid file and a table of single faults. The valid
 * text comes from Runs.commands. After that text and a two-project variant pass, the test rewrites
 * validate.txt once per case, replacing fault[0] with fault[1]. It then validates the file, joins
 * the values of the failing fields and expects the case's message at the front. Each Runs.write
 * first deletes the Valid run and ValidP project folders left by earlier builds.
 */
package edu.valvatra.chemengr.pdl.imune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import edu.valvatra.chemengr.pdl.imune.validator.CommandValidation;
import edu.valvatra.chemengr.pdl.imune.validator.FieldValidation;

/** Each check of the command file, through ProcessorPy.validate on a file that fails it. */
class CommandValidatorTest {

	/**
	 * Declares the same file name and location as the valid File Declaration. One copy turns a run
	 * into a mixed NGS and reprocessing run, and two copies name a duplicate file.
	 */
	private static final String REPROCESS = "Reprocessing Declaration\nName: valid_reads.txt\nLocation: data\n";

	/** Each case replaces text of a valid command file and names the message it then gets. */
	private static final String[][] CASES = {
		{"File Declaration\nName: valid_reads.txt\nLocation: data\nSample ValidP C1 S1\n", "",
			"The command file cannot be found or doesn't have enough lines: 13"},
		{"Processing Commands", "Processing Command", "'Processing Commands' must be the first line"},
		{"Name: Valid\n", "Name: Valid run\n", "Line 2 must specify a run name"},
		{"Name: Valid\n", "Name: Existing\n", "Results folder already exists"},
		{"1 mutations", "1 changes", "Line 3 must specify a mutation number not less than 0"},
		{"Name: S1\nProject: ValidP", "Project: ValidP\nName: S1", "Line 5 must be a sample name"},
		{"Type: DNA", "Type: Protein", "Line 8 is not a supported sequence type: protein"},
		{"Type: DNA", "Type:", "Line 8 is not a supported sequence type: \n"},
		{"Minimum Sequence Length: 8", "Minimum Sequence Length: 0", "Line 9 must be a number greater than 0"},
		{"Maximum Sequence Length: 10", "Maximum Sequence Length: 7",
			"Line 10 must be a number greater than the minimum sequence length"},
		{"1 mutations", "3 mutations", "The mutation number may not exceed 25% of the shortest sequence length"},
		{"File Declaration", "Sample Declaration\nProject: P2\nFile Declaration", "Line 12 must be a sample name"},
		{"File Declaration", "Sample Declaration\nName: S2\nMinimum Sequence Length: eight\nFile Declaration",
			"Each minimum sequence length must be a number greater than 0"},
		{"File Declaration\nName: valid_reads.txt\nLocation: data\nSample ValidP C1 S1\nUse the identified sequences\n"
			+ Runs.BORDERS, "Selection Method: a\nSelection Method: b\nSelection Method: c\nSelection Method: d\n",
			"Must have at least one File Declaration or Reprocessing Declaration"},
		{"ValidP", "ExistingP", "Sample folder already exists at Samples/ExistingP/C1/S1"},
		{"Name: valid_reads.txt", "Name: none.txt", "Lines 12 and 13 file not found or not readable at data/none.txt"},
		{"Sample ValidP C1 S1", "Sample ValidP C1 S2", "Line 14 must match a declared sample"},
		{"Use the identified", "Use all identified", "Line 15 does not specify what to do with identified sequences"},
		{"annealing sequence annealing", "sequence sequence annealing",
			"Line 16 does not specify exactly one sequence position in the DNA construct"},
		{"barcode annealing", "barcode linker", "Line 16 is an unrecognized DNA construct component"},
		{"ACGT GGATCC sequence", "ACGT sequence GGATCC", "Lines 16 and 17 do not have 'sequence' in matching positions"},
		{"GGATCC sequence", "GGAXCC sequence", "Line 17 is a non-DNA sequence"},
		{"TAAGCT\n", "TAAGCT\nFile Declaration\nName: valid_reads.txt\nLocation: data\nSample ValidP C1 S1\n"
			+ "Use the identified sequences\n" + Runs.BORDERS, "Duplicate file: data/valid_reads.txt"},
		{"TAAGCT\n", "TAAGCT\n" + REPROCESS + "Sample ValidP C1 S1\n",
			"IMUNE cannot process NGS files and reprocess IMUNE1.x sequence files in the same run"},
		{"File Declaration\nName: valid_reads.txt", "Reprocessing Declaration\nName: none.txt",
			"Lines 12 and 13 file not found at data/none.txt"},
		{"File Declaration\nName: valid_reads.txt\nLocation: data\nSample ValidP C1 S1\n",
			REPROCESS + "Sample ValidP C1 S2\n", "Line 14 must match a declared sample"},
		{"File Declaration\nName: valid_reads.txt\nLocation: data\nSample ValidP C1 S1\n",
			REPROCESS + "Sample ValidP C1 S1\n" + REPROCESS + "Sample ValidP C1 S1\n",
			"Duplicate file: data/valid_reads.txt"},
	};

	@Test
	void eachCheckRefusesItsFault() throws Exception {
		String valid = Runs.commands("Valid", "ValidP", "S1", 1, "valid_reads.txt");
		Runs.write("data/valid_reads.txt", Runs.reads("AAACCCGGG"), "Valid", "ValidP");
		// These folders are made before any case runs, so renaming the run to Existing or the
		// project to ExistingP hits the folder checks.
		Files.createDirectories(Paths.get("Results", "Processing", "Existing"));
		Files.createDirectories(Paths.get("Samples", "ExistingP", "C1", "S1"));
		// The unchanged file must pass; otherwise a failure below could come from the baseline
		// rather than from the case's fault.
		assertTrue(new ProcessorPy().validate(Runs.write("validate.txt", valid, "Valid", "ValidP")).isValid());
		// A later sample takes the first one's two-word project, which its folder and sample lines spell with _.
		String twoWords = valid.replace("Project: ValidP", "Project: Valid P")
				.replace("File Declaration", "Sample Declaration\nName: S2\nFile Declaration")
				.replace("Sample ValidP C1 S1", "Sample Valid_P C1 S2");
		assertTrue(new ProcessorPy().validate(Runs.write("validate.txt", twoWords, "Valid", "ValidP")).isValid());

		for (String[] fault : CASES) {
			// String.replace changes every occurrence, so replacing ValidP with ExistingP also
			// changes the Sample line and leaves the existing folder as the only fault. Removing
			// the File Declaration block leaves the 13 lines the first case expects. Raising
			// mutations to 3 exceeds a quarter of the minimum length 8, which allows 2.
			String path = Runs.write("validate.txt", valid.replace(fault[0], fault[1]), "Valid", "ValidP");
			CommandValidation validation = new ProcessorPy().validate(path);
			String messages = "";
			for (FieldValidation field : validation.getFields()) {
				if (!field.isValid()) {
					// Messages join in getFields order, each followed by a newline, so startsWith
					// needs the case's message to come from the first failing field. The
					// empty-type case ends with that newline, which shows nothing follows the
					// colon.
					messages += field.getValue() + "\n";
				}
			}
			assertTrue(messages.startsWith(fault[2]), fault[2] + " <> " + messages);
			// A failing field is not enough; the overall result must be invalid too.
			assertEquals(false, validation.isValid());
		}
	}
}
