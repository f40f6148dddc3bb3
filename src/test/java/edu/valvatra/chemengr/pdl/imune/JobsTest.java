/*
 * Starts each job from the outside: the Launcher with no arguments, a missing file, a faulty
 * command file, an NGS run, a reprocessing run, option parsing, and the ProcessorPy entry points.
 * Each test writes its files through Runs, which first removes that run's and project's leftover
 * folders. The tests then check what was printed, logged or written under Results/ and Samples/.
 * All tests share the working directory and ImuneProcessor.log, so log checks read only what a run
 * appended.
 */
package edu.valvatra.chemengr.pdl.imune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

/** One test for each job of the program, started as a user or a caller starts it. */
class JobsTest {

	@Test
	void usageIsPrintedWithoutArguments() throws Exception {
		// Counting every file and folder before and after shows that printing the usage creates
		// nothing.
		long before = Runs.entries();
		String out = Runs.printed(false, () -> Launcher.main(new String[0]));
		assertTrue(out.contains("Usage: ImuneProcessor.exe commandFilePath [ maxThreads ] [ logLevel ]"));
		assertEquals(before, Runs.entries());
	}

	@Test
	void missingCommandFileIsReported() throws Exception {
		long before = Runs.entries();
		String err = Runs.printed(true, () -> Launcher.main(new String[] {"no_such_commands.txt"}));
		assertEquals("ERROR: Command file was not found.", err.trim());
		assertEquals(before, Runs.entries());
	}

	@Test
	void commandFileErrorsStopTheRun() throws Exception {
		String text = Runs.commands("CheckRun", "CheckP", "S1", 1, "check_reads.txt")
				.replace("Processing Commands", "Processing").replace("1 mutations", "one mutations");
		String path = Runs.write("check_commands.txt", text, "CheckRun", "CheckP");
		Runs.write("data/check_reads.txt", Runs.reads("AAACCCGGG"), "CheckRun", "CheckP");

		String err = Runs.printed(true, () -> Launcher.main(new String[] {path}));
		// Each failing field is printed as ERROR: At <field name>, <message>.
		assertTrue(err.contains("ERROR: At Processing Commands, 'Processing Commands' must be the first line"));
		assertTrue(err.contains("ERROR: At Mutations, Line 3 must specify a mutation number not less than 0"));
		assertFalse(Files.exists(Paths.get("Results", "Processing", "CheckRun")));
		assertFalse(new ProcessorPy().validate(path).isValid());
	}

	@Test
	void ngsRunWritesTheReadmeExample() throws Exception {
		// The comment line must survive into the copied Commands file, which is compared verbatim.
		String text = "# lines starting with # are comments\n"
				+ Runs.commands("Run1", "P1", "S1", 1, "reads.txt").replace("File Declaration",
						"Selection Method: phage\nFile Declaration");
		String path = Runs.write("commands.txt", text, "Run1", "P1");
		// Six lines: four plain reads, one line without borders, and one read with two extra
		// letters after the closing border that still yields TTTGGGCCC. That makes 5 of 6 lines
		// identified, all 9 bases long.
		Runs.write("data/reads.txt", Runs.reads("AAACCCGGG", "AAACCCGGG", "AAACCCGGT", "TTTGGGCCC")
				+ "not dna line\nACGTGGATCCTTTGGGCCCTAAGCTGG\n", "Run1", "P1");

		Launcher.main(new String[] {path});

		String run = "Results/Processing/Run1/Run1_";
		assertEquals(text, Runs.read(run + "Commands.txt"));
		String calculations = Runs.read(run + "Calculations_Summary.txt");
		assertTrue(calculations.contains("5 sequences identified in 6 lines"));
		// Lengths 6 and 12, two past each end of the declared 8 to 10, are listed with zero.
		assertTrue(calculations.contains("Identified sequences of 6 bp: 0"));
		assertTrue(calculations.contains("Identified sequences of 9 bp: 5"));
		assertTrue(calculations.contains("Identified sequences of 12 bp: 0"));
		assertTrue(Runs.read(run + "Observations_Summary.txt").contains("\nP1 C1 S1 5 3 2 \n"));

		String sample = "Samples/P1/C1/S1/S1_";
		assertTrue(Runs.read(sample + "Details.txt").contains("Selection Method: phage\n"));
		assertTrue(Runs.read(sample + "NGS_Summary.txt").startsWith("Sample P1 C1 S1\n5 total sequences identified\n"));
		// With one mutation allowed, AAACCCGGT folds into AAACCCGGG, giving it 3 reads and
		// TTTGGGCCC 2.
		assertEquals("AAACCCGGG 1 3\nTTTGGGCCC 1 2\n", Runs.sequences("P1", "S1"));
		// One row per length from 8 to 10; only length 9 has sequences, 2 after merging and 5
		// reads.
		assertEquals("8 0 0\n9 2 5\n10 0 0\n", Runs.read(sample + "Sequence_Observations.txt"));
		// For A, the first value is 3 of the 18 letters of the two sequences; the second weights
		// them by counts 3 and 2, giving 9 of 45, or 0.2.
		assertTrue(Runs.read(sample + "Character_Percents.txt").startsWith("A 0.16666666666666666 0.2\n"));
		// The three-letter windows of AAACCCGGG that begin with A; TTTGGGCCC has none.
		assertEquals("AAA 1 3\nAAC 1 3\nACC 1 3\n",
				Runs.read("Samples/P1/C1/S1/Subsequences/S1_3_A_Subsequences.txt"));
		assertFalse(Files.exists(Paths.get(sample + "File_1_Identified_Sequences.txt")));
	}

	@Test
	void reprocessingRunTakesEachSampleColumn() throws Exception {
		// Only the part before File Declaration is kept, so the reads name x goes unused; then
		// sample S2 and one table for both samples are added.
		String text = Runs.commands("OldRun", "OldP", "S1", 1, "x").split("File Declaration")[0]
				+ "Sample Declaration\nName: S2\n"
				+ "Reprocessing Declaration\nName: old_table.txt\nLocation: old\nSample OldP C1 S1\nSample OldP C1 S2\n";
		String path = Runs.write("old_commands.txt", text, "OldRun", "OldP");
		// Column S1 holds 3, 0 and 1, which gives two unique and four total; column S2 holds 0, 2
		// and 1, which gives two unique and three total.
		Runs.write("old/old_table.txt", "Sequence S1 S2\nAAACCCGGG 3 0\nTTTGGGCCC 0 2\nAAACCCGGT 1 1\n",
				"OldRun", "OldP");

		Launcher.main(new String[] {path});

		String summary = Runs.read("Results/Processing/OldRun/OldRun_Calculations_Summary.txt");
		assertTrue(summary.contains("Sample OldP C1 S1: 2 unique and 4 total sequences identified"));
		assertTrue(summary.contains("Sample OldP C1 S2: 2 unique and 3 total sequences identified"));
		// In S1, AAACCCGGT merges into AAACCCGGG for 4; in S2 the two sequences differ too much to
		// merge.
		assertEquals("AAACCCGGG 1 4\n", Runs.sequences("OldP", "S1"));
		assertEquals("TTTGGGCCC 1 2\nAAACCCGGT 1 1\n", Runs.sequences("OldP", "S2"));

		String empty = text.replace("OldRun", "EmptyRun").replace("OldP", "EmptyP").replace("old_table", "empty_table");
		path = Runs.write("empty_commands.txt", empty, "EmptyRun", "EmptyP");
		Runs.write("old/empty_table.txt", "", "EmptyRun", "EmptyP");
		Launcher.main(new String[] {path});
		summary = Runs.read("Results/Processing/EmptyRun/EmptyRun_Calculations_Summary.txt");
		assertTrue(summary.contains("Sample EmptyP C1 S2: 0 unique and 0 total sequences identified"));
	}

	@Test
	void optionsSetThreadsAndLogLevelInAnyOrder() throws Exception {
		// Three runs with their own names and projects share one reads file.
		String info = Runs.commandFile("LogInfo", "LogP1", 0, "log_reads.txt");
		String debug = Runs.commandFile("LogDebug", "LogP2", 0, "log_reads.txt");
		String warn = Runs.commandFile("LogWarn", "LogP3", 0, "log_reads.txt");
		Runs.write("data/log_reads.txt", Runs.reads("AAACCCGGG"), "LogInfo", "LogP1");

		String logged = logged(new String[] {info, "info"});
		assertTrue(logged.contains("IMUNE Processor starting"));
		assertFalse(logged.contains("Usable lines in the command file"));

		// Level then thread count here, thread count then level below; both orders must parse.
		logged = logged(new String[] {debug, "debug", "2"});
		assertEquals(Level.DEBUG, LogManager.getRootLogger().getLevel());
		assertTrue(logged.contains("Input: commandFile=" + debug + "; threadMax=2"));
		assertTrue(logged.contains("Usable lines in the command file: 17"));

		logged = logged(new String[] {warn, "1", "warn"});
		assertEquals(Level.WARN, LogManager.getRootLogger().getLevel());
		// At warn level the run adds nothing to the log, yet it still writes its sequences.
		assertEquals("", logged);
		assertEquals("AAACCCGGG 1 1\n", Runs.sequences("LogP3", "S1"));
	}

	/** Runs the Launcher and returns what the run added to the log file. */
	private static String logged(String[] args) throws Exception {
		String log = "ImuneProcessor.log";
		// The log's length before the run marks where this run's output begins; this relies on
		// runs appending to the log.
		int before = Files.exists(Paths.get(log)) ? Runs.read(log).length() : 0;
		Launcher.main(args);
		return Runs.read(log).substring(before);
	}

	@Test
	void callersRunTheSameProcessing() throws Exception {
		String main = Runs.commandFile("MainRun", "MainP", 0, "call_reads.txt");
		String run = Runs.commandFile("CallRun", "CallP", 0, "call_reads.txt");
		Runs.write("data/call_reads.txt", Runs.reads("AAACCCGGG", "AAACCCGGG"), "MainRun", "MainP");

		// ProcessorPy.main takes a path and thread count, and run takes only the path; both must
		// write the same list.
		ProcessorPy.main(new String[] {main, "1"});
		new ProcessorPy().run(run);

		assertEquals("AAACCCGGG 1 2\n", Runs.sequences("MainP", "S1"));
		assertEquals("AAACCCGGG 1 2\n", Runs.sequences("CallP", "S1"));
	}
}
