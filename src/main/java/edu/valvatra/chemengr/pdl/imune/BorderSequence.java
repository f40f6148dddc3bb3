package edu.valvatra.chemengr.pdl.imune;

import java.util.List;

/**
 * A border is a flattened marker string. Each character is required or optional, depending on its
 * group's requirement.
 */
class BorderSequence {
	private char[] order; // order for the marker
	private boolean[] need; // true if the requirement is non-zero
	private int length; // length of markers
	private int errors; // allowed errors, which is .25 times the number of markers with a zero requirement

	private void clean_up() { // replace the arrays with empty ones
		order = new char[0];
		need = new boolean[0];
	}

	/**
	 * letters and requirements are parallel lists, with requirements.get(i) applying to every
	 * character of letters.get(i). If there are no letters or all are empty, length stays 0 and
	 * any search matches at once.
	 */
	void assign(final List<String> letters, final List<Integer> requirements) {
		clean_up();
		length = 0; errors = 0;
		if(letters.size() == 0) return;
		for(int i = 0; i < letters.size(); ++i) length += letters.get(i).length();
		if(length == 0) return;
		order = new char[length]; need = new boolean[length];
		int loc = 0;
		for(int i = 0; i < letters.size(); ++i) for(int j = 0; j < letters.get(i).length(); ++j) {
			order[loc] = letters.get(i).charAt(j);
			if(requirements.get(i) == 0) need[loc] = false; // there are no required instances of the marker
			else need[loc] = true; // there is at least one required instance of the marker
			++loc; 
		}
		for(int i = 0; i < length; ++i) if(!need[i]) ++errors; // count the optional markers
		// The error budget is the floor of a quarter of the optional markers: 8 optional gives 2,
		// and 7 gives 1.
		errors = (int)(errors * 0.25 + 0.000001); // discard the decimal using a small rounding value, if necessary
	} // assign(List, List)

	// direction from left to right; order sought from first to last
	int forward_recursion(final String sequence, int start, int marker_start, int errors_used) { // recursive call; return position after match, or -1
		int success = -1;
		if(marker_start >= length) return start; // end of the border was reached, so success
		if(start >= sequence.length()) return success; // sequence end was reached before matching the border sequence
		if(need[marker_start]) { // required marker must match exactly
			if(order[marker_start] == sequence.charAt(start)) success = forward_recursion(sequence, start+1, marker_start+1, errors_used); // no choice but to use it
			return success; // the first failure kills the search
		} // need[marker] - in other words, markers are required
		if(order[marker_start] == sequence.charAt(start)) success = forward_recursion(sequence, start+1, marker_start+1, errors_used); // no errors incurred if found
		// The exact-match path is tried first, so a zero-cost alignment is preferred over any
		// edit.
		if(success >= 0 || errors_used >= errors) return success; // cannot allow anymore errors
		// A mismatch is only charged when the characters differ, because the equal case was
		// already explored for free.
		if(order[marker_start] != sequence.charAt(start)) success = forward_recursion(sequence, start+1, marker_start+1, errors_used+1); // mismatch
		if(success < 0) success = forward_recursion(sequence, start, marker_start+1, errors_used+1); // insertion
		if(success < 0) success = forward_recursion(sequence, start+1, marker_start, errors_used+1); // deletion
		return success;
	} // forward_recursion(String, int, int, int)
 
	
	// direction from right to left; order sought from last to first
	int reverse_recursion(final String sequence, int start, int marker_start, int errors_used) { // recursive call; return position before match, or -1
		int success = -1;
		if(marker_start < 0) return start;
		if(start < 0) return success; // sequence start was reached before matching the border sequence
		if(need[marker_start]) { // required marker must match exactly
			if(start < sequence.length() && order[marker_start] == sequence.charAt(start)) success = reverse_recursion(sequence, start-1, marker_start-1, errors_used); // no choice, must proceed, incur no penalty
			return success; // the first failure ends the search
		} // need[marker]
		if(start < sequence.length() && order[marker_start] == sequence.charAt(start)) success = reverse_recursion(sequence, start-1, marker_start-1, errors_used);
		if(success >= 0 || errors_used >= errors) return success; // no failure flag means success is done, and due errors means done with a failure indicator
		if(start >= sequence.length() || order[marker_start] != sequence.charAt(start)) success = reverse_recursion(sequence, start-1, marker_start-1, errors_used +1); // mismatch
		if(success == -1) success = reverse_recursion(sequence, start, marker_start-1, errors_used +1); // marker skipped in border string
		if(success == -1) success = reverse_recursion(sequence, start-1, marker_start, errors_used +1); // skip character in sequence
		return success;
	} // reverse_recursion(String, int, int, int)

	
	/**
	 * Compares only the letters. Requirements and error budgets are ignored.
	 */
	int equivalent(final BorderSequence other) { // 1 if both borders have the same letters in the same order, otherwise 0
		if(length != other.length) return 0;
		for(int i = 0; i < length; ++i) if(order[i] != other.order[i]) return 0; // if unequal, false without further checks
		return 1;
	}

	int size() {
		return length;
	}

	int mistakes() {
		return errors;
	}
	
} // BorderSequence.java
