package edu.valvatra.chemengr.pdl.imune;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p> NgsFile processes a next generation sequencing (NGS) text file. Each 
 * line that is DNA is searched for a sequence contained within the set of 
 * samples, and identified sequences are counted by length. The NGS file 
 * is only scanned once.
 */
class NgsFile { 
	
	private static final Logger logger = LogManager.getRootLogger();
	private final List<String> summaryOutput= new ArrayList<>();
	private String fileName;
	private String folder;
	private List<FileSample> samples;
	private int minLength, maxLength;
	private int[] counts;
	private int currentLine;
	private boolean inUse;
	
	
	/**
	 * Resets every field. The sample list becomes a new empty list that assign fills.
	 */
	private void initialize() {
		fileName = "";
		folder = "";
		samples = new ArrayList<>();
		minLength = 0;
		maxLength = 0;
		counts = new int[0];
		currentLine = 0;
		inUse = false;
	}
	
	
	private void clean_up() {
		counts = new int[0];	
	}


	void assign(String fileName, String folder, String label, String cleanupRequest, 
			List<FileSample> samples) {
		/*
		 * WARNING: cleans up any inuse instance before creating a new one. 
		 */
		
		clean_up();
		// assign gives this instance a new file and sample set, which discards any earlier counts.
		initialize();
		
		this.fileName = fileName;
		this.folder = folder;
		
		// The samples are copied into this instance's own list, so later changes to the caller's
		// list do not affect it.
		for (int i=0; i < samples.size(); i++) {
			this.samples.add(samples.get(i));
		}

		for ( int i=0; i < this.samples.size(); i++ ) {
			if ( this.samples.get(i).getMaxLength() > this.maxLength ) {
				this.maxLength = this.samples.get(i).getMaxLength();
			}
		}
		// The search starts above every sample maximum so that the first sample minimum replaces
		// it. With no samples, minLength is 1 and maxLength is 0.
		this.minLength = this.maxLength + 1;
		for ( int i=0; i < this.samples.size(); i++ ) {
			if ( this.samples.get(i).getMinLength() < this.minLength )  {
				this.minLength = this.samples.get(i).getMinLength();
			}
		}
		// There is one slot per length plus one spare slot. For samples covering 10-15 and 12-20
		// bp, the size is 20-10+2 = 12. Slots 0..10 hold 10..20 bp.
		int size = this.maxLength - this.minLength + 2;
		this.counts = new int[ size ]; 
			for ( int i=0; i < size; i++ ) {
				this.counts[i] = 0;
		}
	}
	
	
	private int total_observations() {
		/* 
		 * This method returns the sum of identified sequences across all lengths.
		 */
		int sum = 0;
		// Sums only the length slots and leaves out the spare last slot.
		for ( int i=0; i < maxLength - minLength + 1; i++ ) {
				sum = sum + counts[i];
		}
		return sum;
	}
	
	
	/**
	 * Each file is scanned at most once. A non-empty summary means the file is finished, so a
	 * repeated call returns without rereading.
	 */
	void run() {
		this.check_finished();
		if ( this.inUse ) {
			return;
		}
		if ( this.samples.size() == 0 ) {
			return;
		}

		String name = this.folder + this.fileName;

		// If the file cannot be opened or read, the error is logged, the samples are not closed and
		// no summary is written. The instance then stays unfinished, and a later run tries again.
		try ( BufferedReader reader = new BufferedReader(new FileReader(name)) ) {
			currentLine = 0;
			String line;
			while ( (line = reader.readLine()) != null ) { 
				this.currentLine++;
				String s = Support.strip_and_capitalize(line);
				if ( Support.is_DNA(s) ) {
					boolean found = false;
					// At each start position the first sample that matches is counted. Only one
					// sequence is counted per line.
					for ( int j=0; j < s.length(); j++ ) {
						for (int i=0; i < this.samples.size(); i++) {
							int length = this.samples.get(i).find_sequence(s,j);
							if ( length > 0 ) {
								// A length beyond the last slot is not counted, but it still ends
								// the search for this line.
								if ( length - this.minLength < this.counts.length) {
									this.counts[ length - this.minLength ]++;
								}
								found = true;
								break;
							}
						}
						if ( found) {
							break;
						}
					}
				}
			}
		} catch (IOException e1) {
			// File missing or unreadable
			logger.error("Trying read from file {}.", name);
			logger.catching(e1);
			return;
		}
		
		for (int i=0; i < this.samples.size(); i++ ) {
			this.samples.get(i).close();	
		}
		// Set only after a complete read. summarize then fills summaryOutput, which marks this
		// file as finished.
		this.inUse = true;
		this.summarize();
	}


	private void check_finished() {
		/*
		 * Empty output indicates the filerun was never invoked
		 */
		this.inUse = ! this.summaryOutput.isEmpty();
	}
	
	
	private void summarize() {
		summaryOutput.add("Name: " + this.fileName);
		summaryOutput.add("Location: " + this.folder);
		summaryOutput.add(this.total_observations() + " sequences identified in " 
				+ this.currentLine + " lines");
		
		for ( int i=0; i < this.maxLength - this.minLength + 1; i++ ) {
				String text = "Identified sequences of " + Integer.toString(i + this.minLength) 
						+ " bp: " + Integer.toString(this.counts[i]);
				summaryOutput.add(text);
		}
	}
	
	
	/**
	 * Returns the live list, not a copy.
	 */
	List<String> getSummaryOutput() {
		return summaryOutput;
	}


	@Override
	public String toString() {
		return "NgsFile [summaryOutput=" + summaryOutput + ", fileName=" + fileName + ", folder=" + folder
				+ ", samples=" + samples + ", minLength=" + minLength + ", maxLength=" + maxLength + ", counts="
				+ Arrays.toString(counts) + ", currentLine=" + currentLine + ", inUse=" + inUse + "]";
	}
	
	
}
