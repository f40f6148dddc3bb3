/*
 * Builds a FileSample from a four-line block. The first line is matched against the known samples
 * by project, classification and name. The second line is mapped to a format code from 1 to 4. The
 * third and fourth lines are split around the SEQUENCE marker into before and after border
 * sequences. The label starts as File_n, and change_label appends a suffix and passes the new
 * label to the FileSample.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.util.Arrays;
import java.util.List;

class PyFileSample {
	private PyBorderSequence before;
	private PyBorderSequence after;
	private final FileSample cpp = new FileSample();
	private Sample sample;
	private String fileLabel;

	PyFileSample(List<String> lines, int n, List<PySample> pySamples) {
		this.fileLabel = "File_" + n;
		String[] sampleItems = lines.get(0).split(" ");
		for (PySample pySample : pySamples) {
			// There is no break, so when several samples match, the last one is kept; if none
			// matches, sample stays null.
			if (pySample.getProject().equals(sampleItems[1]) && pySample.getClassification().equals(sampleItems[2])
					&& pySample.getName().equals(sampleItems[3])) {
				this.sample = pySample.pointer();
			}
		}
		String formatLine = lines.get(1).toLowerCase();
		int dna = 0;
		// Only the letter case is ignored, so the wording and spacing must match exactly; any
		// other line leaves dna at 0.
		if (formatLine.equals("use the identified sequences")) {
			dna = 1;
		} else if (formatLine.equals("use the reverse of the identified sequences")) {
			dna = 2;
		} else if (formatLine.equals("use the complement of the identified sequences")) {
			dna = 3;
		} else if (formatLine.equals("use the reverse complement of the identified sequences")) {
			dna = 4;
		}

		String orderLine = lines.get(2).toUpperCase();
		String sequenceLine = lines.get(3).toUpperCase();
		// Only the text between the first and second colon is used, and it is split on single
		// spaces.
		List<String> order = Arrays.asList(orderLine.split(":")[1].trim().split(" "));
		List<String> sequences = Arrays.asList(sequenceLine.split(":")[1].trim().split(" "));
		// For example, the order "ANNEALING BARCODE SEQUENCE ANNEALING" with four sequences gives
		// before the first two sequences and after the last one, skipping the SEQUENCE slot; if
		// SEQUENCE is absent, indexOf returns -1 and subList throws.
		int separator = order.indexOf("SEQUENCE");
		this.before = new PyBorderSequence(sequences.subList(0, separator), order.subList(0, separator));
		this.after = new PyBorderSequence(sequences.subList(separator + 1, sequences.size()),
				order.subList(separator + 1, order.size()));
		this.cpp.assign(this.sample, this.before.pointer(), this.after.pointer(), this.fileLabel, dna);
	}

	void change_label(int n) {
		this.fileLabel += "_" + n;
		this.cpp.change_label(this.fileLabel);
	}

	int equivalent(PyFileSample other) {
		return this.cpp.equivalent(other.pointer());
	}

	FileSample pointer() {
		return this.cpp;
	}

	Sample getSample() {
		return this.sample;
	}

	String getFileLabel() {
		return this.fileLabel;
	}
}
