/*
 * Small stand-in for the Perst object database (org.garret.perst), written for this project:
 * only the members the project calls.
 */
package org.garret.perst;

/**
 * Compares the objects of a MultidimensionalIndex one dimension (field) at a time.
 * compare(pattern, member, i) returns LEFT_UNDEFINED when the pattern has no value for the
 * field, EQ when the member matches it, and another value when it does not.
 */
public abstract class MultidimensionalComparator<T> extends Persistent {
	public static final int LEFT_UNDEFINED = -2;
	public static final int EQ = 0;

	public abstract int compare(T m1, T m2, int i);

	/** A new object that holds only field i of obj. */
	public abstract T cloneField(T obj, int i);

	public abstract int getNumberOfDimensions();
}
