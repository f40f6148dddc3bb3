package edu.valvatra.chemengr.pdl.imune;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Files and runs for the tests. Paths are relative to the working directory that surefire sets
 * under target/, where the program writes Results/ and Samples/.
 */
final class Runs {

	static final String BORDERS = "Construct Components: barcode annealing sequence annealing\n"
			+ "Component Sequences: ACGT GGATCC sequence TAAGCT\n";

	/** A run with one DNA sample <project> C1 <sample> of 8 to 10 bases reading data/<reads>. */
	static String commands(String run, String project, String sample, int mutations, String reads) {
		return "Processing Commands\nName: " + run + "\n"
				+ "Combine sequences with no more than " + mutations + " mutations\n"
				+ "Sample Declaration\nName: " + sample + "\nProject: " + project + "\nClassification: C1\n"
				+ "Sequence Type: DNA\nMinimum Sequence Length: 8\nMaximum Sequence Length: 10\n"
				+ "File Declaration\nName: " + reads + "\nLocation: data\n"
				+ "Sample " + project + " C1 " + sample + "\nUse the identified sequences\n" + BORDERS;
	}

	/** Writes <run>.txt holding commands(run, project, "S1", mutations, reads). */
	static String commandFile(String run, String project, int mutations, String reads) throws IOException {
		return write(run + ".txt", commands(run, project, "S1", mutations, reads), run, project);
	}

	/** NGS lines holding each sequence between the borders of BORDERS. */
	static String reads(String... sequences) {
		String text = "";
		for (String sequence : sequences) {
			text += "ACGTGGATCC" + sequence + "TAAGCT\n";
		}
		return text;
	}

	/** Writes the file and removes what an earlier build left of the run and the project. */
	static String write(String path, String text, String run, String project) throws IOException {
		delete(Paths.get("Results", "Processing", run));
		delete(Paths.get("Samples", project));
		Path file = Paths.get(path);
		if (file.getParent() != null) {
			Files.createDirectories(file.getParent());
		}
		Files.write(file, text.getBytes());
		return path;
	}

	static void delete(Path path) throws IOException {
		if (Files.exists(path)) {
			try (Stream<Path> paths = Files.walk(path)) {
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	/** The sample's _Sequences.txt of a project's C1 classification. */
	static String sequences(String project, String sample) throws IOException {
		return read("Samples/" + project + "/C1/" + sample + "/" + sample + "_Sequences.txt");
	}

	/** Runs the action and returns what it printed on standard error (or standard output). */
	static String printed(boolean error, Runnable action) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream original = error ? System.err : System.out;
		if (error) {
			System.setErr(new PrintStream(buffer, true));
		} else {
			System.setOut(new PrintStream(buffer, true));
		}
		try {
			action.run();
		} finally {
			if (error) {
				System.setErr(original);
			} else {
				System.setOut(original);
			}
		}
		return buffer.toString();
	}

	/** Counts the files and folders under the working directory. */
	static long entries() throws IOException {
		try (Stream<Path> paths = Files.walk(Paths.get(""))) {
			return paths.count();
		}
	}

	private Runs() {
	}
}
