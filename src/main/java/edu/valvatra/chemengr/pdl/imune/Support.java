/*
 * Static helpers clean and check DNA strings, reverse and complement them, turn T into U and
 * translate codons into one-letter amino acids. The instance methods plan match lists.
 * create_match_lists first asks find_optimal_match_size for a match size, which it picks by
 * estimating comparison counts from the lists that generate_match_lists builds. It then fills the
 * caller's list for that size.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class Support {
	private static final Logger logger = LogManager.getRootLogger();

	static String strip_and_capitalize(String input) 
	{
		return input.trim().toUpperCase();
	}

	/**
	 * An empty string also returns true, and lowercase letters make it false, which
	 * strip_and_capitalize's output avoids.
	 */
	static boolean is_DNA(String input) 
	{
		// returns true if string only contains uppercase DNA letters (ACGT)
		if (input.replaceAll("[ACGT]*", "").length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	static String reverse(String input) 
	{
		String output = "";
		if (input.length() == 0) {
			return output;
		} else {
			for (int i=input.length()-1; i>=0; i--) {
				output += input.charAt(i);
			}
			return output;
		}
	}

	/**
	 * Maps A to T, C to G and G to C; every other character, T included, becomes A.
	 */
	static String complement(String input) 
	{
		String output = "";
		if (input.length() == 0) {
			return output;
		} else {
			for (int i=0; i<input.length(); i++) {
				char ch = input.charAt(i);
				if (ch == 'A') {
					output += 'T';
				} else if (ch == 'C') {
					output += 'G';
				} else if (ch == 'G') {
					output += 'C';
				} else {
					output += 'A';
				}
			}
			return output;
		}
	}

	/**
	 * Follows the standard DNA codon table with '*' for stop codons; a first or second letter
	 * other than A, C or G takes the T branch.
	 */
	private static char AA_from_codon(char ch1, char ch2, char ch3) 
	{
		if (ch1 == 'A') {
			if (ch2 == 'A') {
				if ((ch3 == 'A') || (ch3 == 'G')) {
					return 'K';
				} else {
					return 'N';
				}
			} else if (ch2 == 'C') {
				return 'T';
			} else if (ch2 == 'G') {
				if ((ch3 == 'A') || (ch3 == 'G')) {
					return 'R';
				} else {
					return 'S';
				}
			} else {
				if (ch3 == 'G') {
					return 'M';
				} else {
					return 'I';
				}
			}
		} else if (ch1 == 'C') {
			if (ch2 == 'A') {
				if ((ch3 == 'A') || (ch3 == 'G')) {
					return 'Q';
				} else {
					return 'H';
				}
			} else if (ch2 == 'C') {
				return 'P';
			} else if (ch2 == 'G') {
				return 'R';
			} else {
				return 'L';
			}
		} else if (ch1 == 'G') {
			if (ch2 == 'A') {
				if ((ch3 == 'A') || (ch3 == 'G')) {
					return 'E';
				} else {
					return 'D';
				}
			} else if (ch2 == 'C') {
				return 'A';
			} else if (ch2 == 'G') {
				return 'G';
			} else {
				return 'V';
			}
		} else {
			if (ch2 == 'A') {
				if ((ch3 == 'A') || (ch3 == 'G')) {
					return '*';
				} else {
					return 'Y';
				}
			} else if (ch2 == 'C') {
				return 'S';
			} else if (ch2 == 'G') {
				if (ch3 == 'A') {
					return '*';
				} else if (ch3 == 'G') {
					return 'W';
				} else {
					return 'C';
				}
			} else {
				if ((ch3 == 'A') || (ch3 == 'G')) {
					return 'L';
				} else {
					return 'F';
				}
			}
		}
	}

	static String transcribe(String input) 
	{
		String output = "";
		if (input.length() == 0) {
			return output;
		} else {
			for (int i=0; i<input.length(); i++) {
				if (input.charAt(i) == 'T') {
					output += 'U';
				} else {
					output += input.charAt(i);
				}
			}
			return output;
		}
	}

	/**
	 * Reads codons in frame from index 0; a length that is zero or not a multiple of 3 gives an
	 * empty string, and stop codons add '*' without ending the loop.
	 */
	static String translate(String input) 
	{
		String output = "";
		if (input.length() == 0 || input.length()%3 != 0) {
			return output;
		} else {
			for (int i=0; i<input.length(); i+=3) {
				output += AA_from_codon(input.charAt(i), input.charAt(i+1), input.charAt(i+2));
			}
			return output;
		}
	}
	
	/**
	 * Recursively sets strictly increasing values from 0 to L-1 in match_list and adds a copy for
	 * each full choice; for size 2 and L 3 this gives [0,1], [0,2], [1,2].
	 */
	private void make_match_lists(List<List<Integer>> match_lists, List<Integer> match_list, int I, int L)
	{
		if (I == match_list.size()) {
			List<Integer> list = new ArrayList<>();
			for (int k : match_list) {
				list.add(k);
			}
			match_lists.add(list);
		} else {
			int ibgn = 0;
			if (I > 0) {
				ibgn = match_list.get(I-1) + 1;
			}
			int iend = L - match_list.size() + I;
			for (int i = ibgn; i <= iend; i++) {
				match_list.set(I, i);
				make_match_lists(match_lists, match_list, I + 1, L);
			}
		}
	}
	
	/**
	 * When M+1 blocks of N fit in L, it clears match_lists and fills it with consecutive disjoint
	 * blocks, so M 2, N 3, L 10 gives [0,1,2], [3,4,5], [6,7,8]; otherwise it appends every choice
	 * of N indices out of M+N without clearing.
	 */
	private void generate_match_lists(List<List<Integer>> match_lists, int M, int N, int L)
	{
		if ((M+1)*N <= L) {
			match_lists.clear();
			for (int i=0; i<(M+1); i++) {
				match_lists.add(new ArrayList<>());
			}
			for (int i=0; i<=M; i++) {
				for (int k=0; k<N; k++) {
					match_lists.get(i).add(0);
				}
				for (int k=0; k<N; k++) {
					match_lists.get(i).set(k, (k+i*N));
				}
			}
		} else {
			List<Integer> match_list = new ArrayList<>();
			for (int i=0; i<N; i++) {
				match_list.add(0);
			}
			make_match_lists(match_lists, match_list, 0, M+N);
		}
	}
	
	/**
	 * count starts as the pair count total*(total-1)/2. Each size's estimate is the pairs among
	 * about total/Na items per letter pattern, times Na and the list count; the first size whose
	 * estimate rises returns the size before it. With 4 letters, total 100, M 2 and L 10, sizes 1
	 * to 3 give 3600, 720 and 192, and size 4 gives 15 lists times 256 = 3840, so 3 is returned.
	 */
	private int find_optimal_match_size(int M, int L, int total, String letters)
	{
		long count = 0;
		for (int i=total-1; i>0; i--) {
			count += i;
		}
		for (int match_size=1; match_size<=(L-M); match_size++) {
			// The added 0.0001 keeps a pow result just under a whole number from truncating down.
			int Na = (int) (Math.pow(letters.length(), match_size) + 0.0001);
			int Ns = (int) (((double) total)/Na);
			if (Ns < 1) {Ns = 1;}
			long Np = 1;
			for (int i=Ns-1; i>1; i--) {
				Np += i;
			}
			List<List<Integer>> match_lists = new ArrayList<>();
			generate_match_lists(match_lists, M, match_size, L);
			Np *= match_lists.size()*Na;
			logger.debug("count={}, comparisons={}", count, Np);
			if (Np > count) {
				return (match_size-1);
			} else {
				count = Np;
			}
		}
		return (L-M);
	}
	
	void create_match_lists(List<List<Integer>> match_lists, int M, int L, int total, String letters)
	{
		int match_size = find_optimal_match_size(M, L, total, letters);
		logger.debug("optimal_match_size={}", match_size);
		generate_match_lists(match_lists, M, match_size, L);
	}
}
