/*
 * Calls the border matcher and the Support conversions directly. The border helper builds barcode
 * ACGT with requirement 1, followed by the given letters with the given requirement. Each forward
 * assertion gives a read and the index just past the border, or -1 when matching fails.
 */
package edu.valvatra.chemengr.pdl.imune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The border matching and the sequence conversions that identification rests on. */
class RulesTest {

	private static BorderSequence border(String letters, int requirement) {
		BorderSequence border = new BorderSequence();
		border.assign(Arrays.asList("ACGT", letters), Arrays.asList(1, requirement));
		return border;
	}

	@Test
	void bordersMatchWithinTheirErrorBudget() {
		// A quarter of the six annealing letters: one error allowed, the barcode must match exactly.
		BorderSequence before = border("GGATCC", 0);
		assertEquals(10, before.forward_recursion("ACGTGGATCCAAA", 0, 0, 0));
		// One substitution keeps 10. A missing G ends the border at 9, and an extra A ends it at
		// 11. Two substitutions or a barcode error give -1.
		assertEquals(10, before.forward_recursion("ACGTGGTTCCAAA", 0, 0, 0));
		assertEquals(9, before.forward_recursion("ACGTGATCCAAA", 0, 0, 0));
		assertEquals(11, before.forward_recursion("ACGTGGAATCCAAA", 0, 0, 0));
		assertEquals(-1, before.forward_recursion("ACGTGCTTCCAAA", 0, 0, 0));
		assertEquals(-1, before.forward_recursion("ACCTGGATCCAAA", 0, 0, 0));
		assertEquals(-1, border("GGATCC", 1).forward_recursion("ACGTGGTTCCAAA", 0, 0, 0));
		// With three letters no error is allowed, so one substitution fails.
		assertEquals(-1, border("GGA", 0).forward_recursion("ACGTGCAAAA", 0, 0, 0));

		BorderSequence after = new BorderSequence();
		after.assign(Arrays.asList("TAAGCT"), Arrays.asList(0));
		// Matching runs backwards from the last indices of read and border, 14 and 5, and returns
		// 8, the end of AAACCCGGG. One substitution passes; two fail.
		assertEquals(8, after.reverse_recursion("AAACCCGGGTAAGCT", 14, 5, 0));
		assertEquals(8, after.reverse_recursion("AAACCCGGGTACGCT", 14, 5, 0));
		assertEquals(-1, after.reverse_recursion("AAACCCGGGTCCGCT", 14, 5, 0));
	}

	@Test
	void dnaIsTranslatedComplementedAndTranscribed() {
		String bases = "TCAG";
		String codons = "";
		// Nesting over TCAG lists the 64 codons in standard codon table order, with * for stops.
		for (char first : bases.toCharArray()) {
			for (char second : bases.toCharArray()) {
				for (char third : bases.toCharArray()) {
					codons += "" + first + second + third;
				}
			}
		}
		assertEquals("FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG", Support.translate(codons));
		// Four letters, not a whole number of codons, translate to an empty string.
		assertEquals("", Support.translate("ATGA"));
		assertEquals("TGCA", Support.complement("ACGT"));
		assertEquals("GCA", Support.reverse("ACG"));
		assertEquals("ACGU", Support.transcribe("ACGT"));
		assertEquals("ACGT", Support.strip_and_capitalize(" acgt "));
		assertTrue(Support.is_DNA("ACGT"));
		assertFalse(Support.is_DNA("ACGN"));
	}
}
