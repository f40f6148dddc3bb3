/*
 * Links one sample line of a reprocessing block to a known sample and to that sample's column in
 * the reprocessing file's header. It then assigns the ReprocessSample with the sample, the file,
 * the label File_n and that column index. summarize reports the unique and total observation
 * counts from the ReprocessSample.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.util.Arrays;
import java.util.List;

class PyReprocessSample {
	private final ReprocessSample cpp = new ReprocessSample();
	private Sample sample;
	private String project = "";
	private String classification = "";
	private String name = "";
	private final String fileName;
	private final String fileFolder;
	private int index;

	PyReprocessSample(String sampleLine, String reprocessName, String reprocessFolder, String indexLine, int number, List<PySample> pySamples) {

		this.fileName = reprocessName;
		this.fileFolder = reprocessFolder;
		this.index = -1;

		// Tokens 1 to 3 are the project, classification and name; token 0 is skipped, and a line
		// with fewer than four tokens throws.
		String[] items = sampleLine.split(" ");
		this.project = items[1];
		this.classification = items[2];
		this.name = items[3];

		// The first matching sample is kept; if none matches, sample stays null.
		for (PySample pySample : pySamples) {
			if (pySample.getProject().equals(this.project) && pySample.getClassification().equals(this.classification)
					&& pySample.getName().equals(this.name)) {
				this.sample = pySample.pointer();
				break;
			}
		}

		items = indexLine.split(" ");
		// The index is the position of the exact name among the header's space-separated tokens,
		// or -1 if it is absent; for example, header "id S1 S2" and name S2 give 2.
		this.index = Arrays.asList(items).indexOf(name);


		String label = "File_" + number;
		this.cpp.assign(this.sample, this.fileName, this.fileFolder, label, this.index);
	}


	ReprocessSample pointer() {
		return this.cpp;
	}

	Sample getSample() {
		return this.sample;
	}

	String getProject() {
		return this.project;
	}

	String getClassification() {
		return this.classification;
	}

	String getName() {
		return this.name;
	}

	String summarize() {
		// Uses the linked Sample's fields rather than the strings parsed from the line.
		String text = "Sample " + this.sample.getProject() + " ";
		text += this.sample.getClassification() + " " + this.sample.getName();
		text += ": " + this.cpp.unique_observations() + " unique and ";
		text += this.cpp.total_observations() + " total sequences identified";
		return text;
	}
	
	
}
