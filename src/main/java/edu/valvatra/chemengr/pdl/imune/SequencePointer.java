/*
 * Pairs a Sequence with a fixed index number; charAt reads the Sequence's characters at its own
 * argument, not at the stored index.
 */
package edu.valvatra.chemengr.pdl.imune;

class SequencePointer {
	// Class variables:
	//	sequence;
	//	index;
	private final Sequence sequence;
	private final int index;

	SequencePointer(Sequence sequence, int index) 
	{
		this.sequence = sequence; 
		this.index = index;
	}
	
	Sequence pointer() {return sequence;}
	int number() {return index;}
	char charAt(int index) {return sequence.getOrder(index);}
}
