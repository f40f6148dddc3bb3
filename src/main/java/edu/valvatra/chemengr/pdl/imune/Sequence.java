package edu.valvatra.chemengr.pdl.imune;

class Sequence {
	// Class variables:
	//	order;
	//	length;
	//	total;
	//	inUse;
	private char[] order;
	private int length;
	private int total;
	private boolean inUse;
	
	private void clean_up()
	{
		// Replaces any earlier data, so assigning an empty seq leaves a zero-length order instead
		// of the previous characters.
		order = new char[0];
	}

	void assign(String seq, int start, int total) 
	{ // assigns new data into this object and marks it as in use;
		// the start argument is not used
		clean_up();
		this.total = total;
		inUse = true;
		// After assign, length always equals order.length; setOrder and getOrder throw outside
		// 0..length-1.
		length = seq.length();
		if (length > 0) {
			order = new char[length];
			for (int i=0; i<length; i++) {
				order[i] = seq.charAt(i);
			}
		}
	}

	int size() {return length;}
	void setInUse(boolean b) {inUse = b;}
	boolean isInUse() {return inUse;}
	void setTotal(int t) {total = t;}
	int getTotal() {return total;}
	void setOrder(int i, char c) {order[i] = c;}
	char getOrder(int i) {return order[i];}
	String sequence() {return (new String(order));}	
}
