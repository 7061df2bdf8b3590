/*
 * Calls GameField's rule methods directly on hand-laid cells, without touches or a drawing
 * surface. It covers pairing, removing empty rows and the arrow's copying.
 */
package com.elleria.numtrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameFieldTest {
	private GameField field;

	@Before
	public void open() {
		AppHost.newProcess();
		field = Robolectric.setupActivity(DigitsActivity.class).field;
	}

	@Test
	public void pairsGoWhenTheyFollowInReadingOrderOrInAColumn() {
		// Equal neighbours in a row, 4 and 4, pair, and both cells become FD_NONE.
		AppHost.lay(field, 3, 0, 4, 4, 0, 4);
		assertTrue(field.AnalizeMove(3, 0, 4, 0));
		assertEquals(GameField.FD_NONE, field.FieldData[3][0]);
		assertEquals(GameField.FD_NONE, field.FieldData[4][0]);

		// 3 at the end of row 0 and 7 at the start of row 1 sum to 10 and pair across the line
		// break.
		AppHost.lay(field, 8, 0, 3, 0, 1, 7);
		assertTrue(field.AnalizeMove(0, 1, 8, 0));

		// 4 and 6 in column 3 pair over the empty cell between them. The unrelated 8 in column 5
		// must stay.
		AppHost.lay(field, 3, 0, 4, 5, 1, 8, 3, 2, 6);
		assertTrue(field.AnalizeMove(3, 2, 3, 0));
		assertEquals(8, field.FieldData[5][1]);

		// The 8 between the two 4s blocks the pair, so the move is refused and both cells keep
		// their values.
		AppHost.lay(field, 3, 0, 4, 3, 1, 8, 3, 2, 4);
		assertFalse(field.AnalizeMove(3, 0, 3, 2));
		assertEquals(4, field.FieldData[3][0]);
		assertEquals(4, field.FieldData[3][2]);
	}

	@Test
	public void eachEmptyRowIsRemovedFor100AndTheArrowFollowsTheLastDigit() {
		// Row 0 is empty, so it is removed for 100 and the rows below move up. This brings the 5
		// to row 0 and the arrow to row 1.
		AppHost.lay(field, 0, 1, 5, 0, 2, GameField.FD_ARROW);
		field.CheckEmptyLine();
		assertEquals(100, field.Score);
		assertEquals(5, field.FieldData[0][0]);
		assertEquals(GameField.FD_ARROW, field.FieldData[0][1]);
		assertEquals(GameField.FD_NONE, field.FieldData[0][2]);

		// Rows 0 and 2 are empty. Two removals add 200 to the earlier 100, and the 6 moves up from
		// row 3 to row 1.
		AppHost.lay(field, 0, 1, 5, 0, 3, 6);
		field.CheckEmptyLine();
		assertEquals(300, field.Score);
		assertEquals(6, field.FieldData[0][1]);
	}

	@Test
	public void arrowCopiesNothingWithoutRoom() {
		// The last digit sits at column 7 of row 24, so any copy would start at column 8 of that
		// row. The test expects that cell to stay empty and the arrow to stay at the top.
		AppHost.lay(field, 0, 0, GameField.FD_ARROW, 0, 1, 1, 7, 24, 2);
		field.ExtendField();
		assertEquals(GameField.FD_NONE, field.FieldData[8][24]);
		assertEquals(GameField.FD_ARROW, field.FieldData[0][0]);
	}
}
