/*
 * Parses an NGS file block in a fixed order. The first line gives the name, the second gives the
 * folder, and each following group of four lines gives one file sample. Samples with duplicate
 * labels get numbered suffixes before the NgsFile is assigned with all their FileSample objects.
 * initialize must run first because it resets the fields, and store_file_samples must finish
 * before cpp_initialization reads the sample list.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class PyNgsFile {
	private List<PyFileSample> pyFileSamples;
	private String name;
	private String folder;
	private int number;
	private final NgsFile cpp = new NgsFile();

	PyNgsFile(List<String> lines, String outputPath, int number, List<PySample> pySamples) {
		initialize(lines, number);
		get_name(lines);
		get_folder(lines);
		store_file_samples(lines, pySamples);
		cpp_initialization(outputPath);
	}

	private void initialize(List<String> lines, int number) {
		this.pyFileSamples = new ArrayList<PyFileSample>();
		this.name = "";
		this.folder = "";
		this.number = number;
	}

	private void get_name(List<String> lines) {
		// Takes the second space-separated token, so a name containing spaces is cut at the first
		// space.
		this.name = lines.get(0).split(" ")[1].trim();
	}

	private void get_folder(List<String> lines) {
		this.folder = lines.get(1).split(" ")[1].trim();
		// Both slash kinds become the platform separator and a trailing one is added, so
		// "data\run" becomes "data/run/" on Unix.
		this.folder = this.folder.replace("\\", File.separator);
		this.folder = this.folder.replace("/", File.separator);
		this.folder = this.folder.endsWith(File.separator) ? this.folder : this.folder + File.separator;
	}

	private void store_file_samples(List<String> lines, List<PySample> pySamples) {
		// The lines after the first two must come in complete groups of four; a partial last group
		// makes subList throw.
		for (int i = 2; i < lines.size(); i += 4) {
			this.pyFileSamples.add(new PyFileSample(lines.subList(i, i + 4), this.number, pySamples));
		}

		boolean[] used = new boolean[this.pyFileSamples.size()];

		// Every sample is built with the same number, so all start as File_n; the first keeps that
		// label and later duplicates get _2, _3 and so on, for example File_5, File_5_2, File_5_3.
		for (int i = 0; i < this.pyFileSamples.size(); i++) {
			if (!used[i]) {
				PyFileSample sample1 = this.pyFileSamples.get(i);
				used[i] = true;
				int matches = 1;

				for (int j = i + 1; j < this.pyFileSamples.size(); j++) {
					if (!used[j]) {
						PyFileSample sample2 = this.pyFileSamples.get(j);
						if (sample1.getFileLabel().equals(sample2.getFileLabel())) {
							used[j] = true;
							matches += 1;
							this.pyFileSamples.get(j).change_label(matches);
						}
					}
				}
			}
		}
	}

	private void cpp_initialization(String outputPath) {
		List<FileSample> samples = new ArrayList<FileSample>();
		for (int i = 0; i < this.pyFileSamples.size(); i++) {
			PyFileSample sample = this.pyFileSamples.get(i);
			samples.add(sample.pointer());
		}
		// The NgsFile itself gets the plain File_n label, without any suffix.
		String fileLabel = "File_" + this.number;
		this.cpp.assign(this.name, this.folder, fileLabel, outputPath, samples);
	}

	List<PyFileSample> getPyFileSamples() {
		return this.pyFileSamples;
	}

	String getName() {
		return this.name;
	}

	String getFolder() {
		return this.folder;
	}

	NgsFile pointer() {
		return this.cpp;
	}

	boolean equivalent(PyNgsFile other) {
		// Only the name and the normalised folder are compared; the samples are ignored.
		if (this.name.equals(other.name) && this.folder.equals(other.folder)) {
			return true;
		}
		return false;
	}

	void summary_output(BasicPy basic) {
		List<String> lines = this.cpp.getSummaryOutput();
		basic.summaryLines.addAll(lines);
		BasicPy.writeToFile(basic.summaryFile, lines);
	}
}
