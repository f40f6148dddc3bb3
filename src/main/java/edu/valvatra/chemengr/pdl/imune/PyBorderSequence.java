/*
 * Converts component strings and their labels into a BorderSequence, keeping each at the same
 * index. A label equal to ANNEALING becomes requirement 0, and any other label becomes requirement
 * 1.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.util.ArrayList;
import java.util.List;

class PyBorderSequence {
	private final BorderSequence cpp = new BorderSequence();
	
	PyBorderSequence(List<String> components, List<String> labels) {
		List<String> parts = new ArrayList<String>(components.size());
		List<Integer> requirements = new ArrayList<Integer>(components.size());
		// labels must have at least as many entries as components, or labels.get(i) throws.
		for(int i = 0; i < components.size(); i++) {
			parts.add(components.get(i));
			if(labels.get(i).equals("ANNEALING")) {
				requirements.add(0);
			} else {
				requirements.add(1);
			}
		}
		cpp.assign(parts, requirements);
	}
	
	BorderSequence pointer() {return cpp;}
}
