package edu.valvatra.chemengr.pdl.imune;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one sample's length window and border sequences. It counts hit lengths and writes accepted
 * hits to a per-sample file opened on first use. assign must be called before find_sequence.
 */
class FileSample {
	
	private static final Logger logger = LogManager.getRootLogger();
	
	private Sample sample;
	private BorderSequence before;
	private BorderSequence after;
	private int minLength;
	private int maxLength;
	private int[] counts; // counts for each length found
	private int minChars; // characters required in order to find the right sequence
	private int dnaFormat;
	private FileWriter output;
	private String label;// part of the output file name
	
	/**
	 * Closes any file from a previous assignment so a reused instance does not keep it open.
	 */
	private void clean_up() {
		counts = new int[0];
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				logger.error("Exception while trying to close FileWriters.");
				logger.catching(e);
			}
			output = null;
		}
	}
	
	void assign(Sample newSample, BorderSequence newBefore, BorderSequence newAfter, String newLabel, int newFormat) {
		this.clean_up();
		sample = newSample;
		before = newBefore;
		after = newAfter;
		label = newLabel;
		dnaFormat = newFormat;
		minLength = sample.getMinLength();
		maxLength = sample.getMaxLength();
		if (sample.getSequenceType() == 1) { // lengths are given per translated residue
			minLength *= 3;
			maxLength *= 3;
		}
		// Widens the range by 25% on each side. Example: type 1 with 10 to 20 residues gives 30 to
		// 60 bases. Errors of 7 and 15 then give 23 to 75 and 53 counters.
		int minErrors = (int)(minLength*0.25 + 0.01);
		int maxErrors = (int)(maxLength*0.25 + 0.01);
		minLength -= minErrors;
		maxLength += maxErrors;
		int count = maxLength - minLength + 1;
		counts = new int[count];
		for (int i=0; i<count; i++) {
			counts[i] = 0;
		}
		// Shortest stretch a hit can occupy, used to stop early near the end of seq.
		minChars = minLength + before.size() - before.mistakes() + after.size() - after.mistakes();
	}
	
	int observations(int length) {
		if (length >= minLength && length <= maxLength) {
			return counts[length - minLength];
		}
		return 0;
	}
	
	int find_sequence(String seq, int fromIndex) {
		int value = -1;
		// end if not enough characters remain in seq
		if (seq.length() - fromIndex < minChars) {
			return -1;
		}// seek before sequence
		int start = find_sequence_start(seq, fromIndex);
		if (start < 0) {
			return -1;
		}// seek after sequence
		int end = find_sequence_end(seq, start);
		// Hits shorter than the widened window are rejected.
		if (end < 0 || end - start + 1 < minLength) {
			return -1;
		}
		String found = "";
		for (int i=start; i<=end; i++) {
			found += seq.charAt(i);
		}
		int length = found.length();
		// Only lengths up to maxLength are counted. With an empty after border a hit runs to the
		// line end and can be longer.
		if (length - minLength < counts.length) {
			counts[length - minLength]++;
		}
		// Integer division: 31 bases count as 10 residues.
		int check = length;
		if (sample.getSequenceType() == 1) {
			check /= 3;// because minLength and maxLength are a translation number
		}
		if (check >= sample.getMinLength() && check <= sample.getMaxLength()) {
			value = length;
		} else {
			// Every located hit returns its length. Only hits inside the declared range, and in
			// frame for type 1, are written.
			return length;
		}
		// not in frame, can't translate, so return now
		if (sample.getSequenceType() == 1 && length % 3 != 0) {
			return value;
		}
		// make a copy of the identified sequence in the correct direction and setup
		if (dnaFormat == 2) {
			found = Support.reverse(found);
		} else if (dnaFormat == 3) {
			found = Support.complement(found);
		} else if (dnaFormat == 4) {
			found = Support.reverse(Support.complement(found));
		}
		if (sample.getSequenceType() == 1) {
			found = Support.translate(found);
		} else if (sample.getSequenceType() == 3) {
			found = Support.transcribe(found);
		}
		// The file is opened on the first written hit, so change_label only affects the name
		// before then.
		if (output == null) {
			try {
				String fileName = sample.getFolder() + sample.getName() + "_" + label + "_Identified_Sequences.txt";
				output = new FileWriter(fileName);
			} catch (IOException e) {
				logger.error("Exception while trying to make a FileWriter.");
				logger.catching(e);
			}
		}
		try {
			// Writes one line per hit: the sequence followed by " 1". A file that could not be
			// opened gets no line.
			if (output != null) {
				output.write(found + " 1\n");
			}
		} catch (IOException e) {
			logger.error("Exception while trying to write to a FileWriter.");
			logger.catching(e);
		}
		return value;
	}
	
	private int find_sequence_start(String seq, int index) {
		if (before.size() == 0) { // seq must begin at the start of the line
			if (index == 0) {
				return index;
			}
		} else { // find where the sequence begins
			return before.forward_recursion(seq, index, 0, 0);
		}
		return -1;
	}
	
	private int find_sequence_end(String seq, int start) {
		if (after.size() == 0) { // seq runs to the end of the line
			return seq.length() - 1;
		}// find the index where the sequence ends
		// Tries lengths from the middle of the window outward. With 23 to 75 the order is 49, 50,
		// 48, 51, 47 and so on, and the first length whose after border matches wins.
		int firstLength = (maxLength + minLength)/2;
		for (int i=0; i<=maxLength-firstLength; i++) {
			List<Integer> lengths = new ArrayList<>();
			lengths.add(firstLength + i);
			if (i > 0 && firstLength - i >= minLength) {
				lengths.add(firstLength - i);
			}
			for (int j=0; j<lengths.size(); j++) {
				int afterLast = after.size() - 1;
				// Position of the after border's last character for this length.
				int startPos = start + lengths.get(j) + afterLast;
				int end = after.reverse_recursion(seq, startPos, afterLast, 0);
				if (end >= 0) {
					return end;
				}
			}
		}
		return -1;
	}
	
	int equivalent(FileSample other) {
		// Returns 1 only when both borders report nonzero.
		if (before.equivalent(other.before) != 0) {
			if (after.equivalent(other.after) != 0) {
				return 1;
			}
		}
		return 0;
	}
	
	void change_label(String text) {
		label = text;
	}
	
	/**
	 * Leaves output set, unlike clean_up.
	 */
	void close() {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				logger.error("Exception while trying to close FileWriters.");
				logger.catching(e);
			}
		}
	}
	
	/**
	 * Returns the widened length, tripled for type 1, not the sample's declared one.
	 */
	int getMinLength() {
		return minLength;
	}

	int getMaxLength() {
		return maxLength;
	}

	@Override
	public String toString() {
		return "FileSample [sample=" + sample + ", before=" + before + ", after=" + after
				+ ", minLength=" + minLength + ", maxLength=" + maxLength
				+ ", counts=" + Arrays.toString(counts) + ", minChars="
				+ minChars + ", dnaFormat=" + dnaFormat + ", output=" + output
				+ ", label=" + label + "]";
	}
}
