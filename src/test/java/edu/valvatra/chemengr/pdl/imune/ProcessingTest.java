/*
 * Runs small command files through the Launcher at warn level and checks the sequence lists and
 * summaries written under Samples/ and Results/. The cases cover ordering, merging of mutants,
 * amino acid translation, per-sample borders and direction, and paths that cannot be read or
 * written. The run helper names each file after its run.
 */
package edu.valvatra.chemengr.pdl.imune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** The rules of identification and per-sample processing, run through the Launcher. */
class ProcessingTest {

	private static void run(String run, String project, String commands, String reads) throws Exception {
		String path = Runs.write(run + "_commands.txt", commands, run, project);
		Runs.write("data/" + run + "_reads.txt", reads, run, project);
		Launcher.main(new String[] {path, "warn"});
	}

	@Test
	void sequencesOfOneCountAreListedAlphabeticallyWhateverTheirLength() throws Exception {
		run("Prefix", "PrefixP", Runs.commands("Prefix", "PrefixP", "S1", 0, "Prefix_reads.txt"),
				Runs.reads("CCCAAAGGG", "AAACCCGGG", "AAACCCGG", "TTTAAACCC", "TTTAAACCC"));
		// Zero mutations keep AAACCCGG and AAACCCGGG apart. The count-2 sequence comes first, and
		// the count-1 sequences follow alphabetically, the shorter prefix before the longer.
		assertEquals("TTTAAACCC 1 2\nAAACCCGG 1 1\nAAACCCGGG 1 1\nCCCAAAGGG 1 1\n", Runs.sequences("PrefixP", "S1"));
	}

	@Test
	void mutantsMergeWhateverTheOrderOfTheLines() throws Exception {
		run("Order", "OrderP", Runs.commands("Order", "OrderP", "S1", 1, "Order_reads.txt"),
				Runs.reads("AAAAAAAAA", "AAAAAAAAC", "AAAAAAAAC", "AAAAAAAAC", "AAAAAAAAC", "AAAAAAAAC",
						"AAAAAAACC", "GGGGGGGGG", "GGGGGGGGG", "GGGGGGGGG", "GGGGGGGGT"));
		// AAAAAAAAA and AAAAAAACC each differ by one letter from the more frequent AAAAAAAAC, so
		// 1+5+1 = 7, even though AAAAAAAAA is read first; GGGGGGGGT joins GGGGGGGGG for 3+1 = 4.
		assertEquals("AAAAAAAAC 1 7\nGGGGGGGGG 1 4\n", Runs.sequences("OrderP", "S1"));
	}

	@Test
	void aminoAcidSamplesAreTranslatedInFrameAndLoseStopCodons() throws Exception {
		String commands = Runs.commands("Amino", "AminoP", "S1", 0, "Amino_reads.txt")
				.replace("DNA", "Amino Acid").replace("Length: 8", "Length: 3").replace("Length: 10", "Length: 3");
		run("Amino", "AminoP", commands, Runs.reads("ATGAAATGG", "ATGAAATGG", "TAAAAATGG", "ATGAAATG"));

		// Only the two ATGAAATGG reads become MKW. TAAAAATGG starts with the stop codon TAA, and
		// the 8-base read is no whole number of codons. The summary still counts all four reads by
		// bases.
		assertEquals("MKW 1 2\n", Runs.sequences("AminoP", "S1"));
		String summary = Runs.read("Samples/AminoP/C1/S1/S1_NGS_Summary.txt");
		assertTrue(summary.startsWith("Sample AminoP C1 S1\n4 total sequences identified\n"
				+ "Identified sequences of 7 bp: 0\nIdentified sequences of 8 bp: 1\n"
				+ "Identified sequences of 9 bp: 3\n"));
		assertTrue(summary.contains("Identified sequences of 11 bp: 0\n"));
		assertTrue(Runs.read("Results/Processing/Amino/Amino_Observations_Summary.txt")
				.contains("\nAminoP C1 S1 3 2 2 1 2\n"));
	}

	@Test
	void eachSampleOfAFileTakesItsOwnBordersAndDirection() throws Exception {
		String commands = Runs.commands("Direction", "DirP", "A", 0, "Direction_reads.txt")
				.replace("File Declaration", "Sample Declaration\nName: B\nSequence Type: RNA\nFile Declaration")
				.replace("Use the identified sequences", "Use the reverse complement of the identified sequences")
				+ "Sample DirP C1 B\nUse the reverse of the identified sequences\n"
				+ Runs.BORDERS.replace("ACGT GGATCC", "TTTT GGATCC");
		run("Direction", "DirP", commands, Runs.reads("AAACCCGGG")
				+ "TTTTGGATCCAAACCCGGTTAAGCT\nTTTTGGATCCAAACCCGGTTAAGCT\n");

		// The ACGT read goes to A, where AAACCCGGG reverse-complemented is CCCGGGTTT. The two TTTT
		// reads go to B, where AAACCCGGT reversed and transcribed is UGGCCCAAA.
		assertEquals("CCCGGGTTT 1 1\n", Runs.sequences("DirP", "A"));
		assertEquals("UGGCCCAAA 1 2\n", Runs.sequences("DirP", "B"));
	}

	@Test
	void filesThatCannotBeReadOrWrittenAreLoggedAndTheRunGoesOn() throws Exception {
		String commands = Runs.commands("Unwritable", "UnwritableP", "S1", 0, "Unwritable_reads.txt")
				+ "File Declaration\nName: Unwritable_folder\nLocation: data\nSample UnwritableP C1 S1\n"
				+ "Use the identified sequences\n" + Runs.BORDERS;
		String path = Runs.write("Unwritable_commands.txt", commands, "Unwritable", "UnwritableP");
		Runs.write("data/Unwritable_reads.txt", Runs.reads("AAACCCGGG"), "Unwritable", "UnwritableP");
		// A folder stands where the second reads file is expected, so it cannot be read.
		Files.createDirectories(Paths.get("data", "Unwritable_folder"));
		Files.createDirectories(Paths.get("Samples"));
		// A file stands where the sample folders would be made.
		Files.write(Paths.get("Samples", "UnwritableP"), new byte[0]);
		int logged = Files.exists(Paths.get("ImuneProcessor.log")) ? Runs.read("ImuneProcessor.log").length() : 0;
		Launcher.main(new String[] {path, "warn"});

		String summary = Runs.read("Results/Processing/Unwritable/Unwritable_Calculations_Summary.txt");
		// The readable file's one read is still identified, and the sample completes despite both
		// failures.
		assertTrue(summary.contains("1 sequences identified in 1 lines"));
		assertTrue(summary.contains("Sample UnwritableP C1 S1 sequence processing completed"));
		assertTrue(Runs.read("ImuneProcessor.log").substring(logged).contains("Trying read from file data/Unwritable_folder."));
	}
}
