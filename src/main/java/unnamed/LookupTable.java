/*
 * Holds one public table, values, with two rows of four ints, filled once by the static
 * initializer when the class is first loaded.
 */
package unnamed;

public final class LookupTable {

	public static final int[][] values;

	static {
		// Built here but never referenced
		int[][] firstTable = new int[][]{
			{ 0, 27, 59, 27},
			{ 0,  0, 59, 27},
			{59, 27, 59, 27},
			{59,  0, 59, 27},
		};

		values = new int[][]{
			{ 0,  0, 23, 23},
			{23,  0, 23, 23},
		};

		// Built here but never referenced
		int[][] thirdTable = new int[][]{
			{ 0, 27, 35, 27},
			{ 0,  0, 35, 27},
			{35, 27, 36, 27},
			{35,  0, 36, 27},
			{71, 27, 36, 27},
			{71,  0, 36, 27},
			{107, 27, 59, 27},
			{107,  0, 59, 27},
			{166, 27, 78, 27},
			{166,  0, 78, 27},
		};
	}
}
