/*
 * Parses a reprocessing file block. The first two lines give the file name and folder, and the
 * first line of that file on disk is read as a header. Each remaining command line becomes a
 * PyReprocessSample, which locates its column in that header. summary_output writes the name, the
 * location, each sample's summary and then a blank line.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PyReprocessFile {
	private final List<PyReprocessSample> samples;
	private String fileName;
	private String fileFolder;
	private final int number;

	PyReprocessFile(List<String> commands, int value, List<PySample> pySamples) {
		this.samples = new ArrayList<PyReprocessSample>();
		this.fileName = "";
		this.fileFolder = "";
		this.number = value;
		// Unlike the folder, the name is not trimmed.
		this.fileName = commands.get(0).split(" ")[1];
		this.fileFolder = commands.get(1).split(" ")[1].trim();
		this.fileFolder = this.fileFolder.replace("\\", File.separator);
		this.fileFolder = this.fileFolder.replace("/", File.separator);
		this.fileFolder = this.fileFolder.endsWith(File.separator) ? this.fileFolder
				: this.fileFolder + File.separator;


		String indexLine = "";
		// If the file cannot be opened or read, the IOException is swallowed and the header stays
		// empty, so the samples find no matching column.
		try (BufferedReader reader = new BufferedReader(new FileReader(this.fileFolder + this.fileName))) {
			indexLine = reader.readLine();
			if (indexLine == null) { // an empty file has no header line
				indexLine = "";
			}
		} catch (IOException e) {
		}

		// Every line from the third onward is treated as one sample line.
		for (int i = 2; i < commands.size(); i ++) {
			this.samples.add(new PyReprocessSample(commands.get(i), this.fileName, this.fileFolder, indexLine,
					this.number, pySamples));
		}
	}

	List<PyReprocessSample> getSamples() {
		return this.samples;
	}

	String getFileName() {
		return this.fileName;
	}

	String getFileFolder() {
		return this.fileFolder;
	}

	int getNumber() {
		return this.number;
	}

	void summary_output(BasicPy basic) {
		basic.summary_update("Name: " + this.fileName, "Location: " + this.fileFolder);
		for (PyReprocessSample sample : this.samples) {
			basic.summary_update(sample.summarize());
		}
		basic.summary_update("");
	}
}
