/*
 * Drives the game screen through taps, drags, the Menu key and the Back key, while
 * ShadowBitmapSurfaceView gives the field a bitmap surface so its drawing runs and can be
 * inspected. Each test opens the game from a reset process state and takes the surface away
 * afterwards. Results are read from the field's cells, its score, the static move count, and the
 * dialogs and toasts shown.
 */
package com.elleria.numtrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class GameScreenTest {
	private DigitsActivity game;
	private GameField field;

	@Before
	public void open() {
		AppHost.newProcess();
		game = AppHost.openGame(null);
		field = game.field;
	}

	@After
	public void close() {
		// Taking the surface away ends the field's drawing before the next test opens a new game
		// screen.
		ShadowBitmapSurfaceView.destroy(game.field);
	}

	private boolean selected(int x, int y) {
		// FD_TOUCHED is a flag bit within a cell's value, so selection is tested by masking.
		return (field.FieldData[x][y] & GameField.FD_TOUCHED) != 0;
	}

	@Test
	public void frameShowsBackgroundTilesSelectionAndScore() throws Exception {
		// Selecting column 0 of row 2 puts a red mark in the frame. Row 6 lies below the opening
		// tiles and must show the background colour.
		AppHost.tap(field, 0, 2);
		Bitmap frame = ShadowBitmapSurfaceView.frame(field);
		int t = field.TileSize;
		assertEquals(Color.rgb(0xF2, 0xEC, 0xD8), frame.getPixel(t / 2, 6 * t + t / 2));
		assertEquals(Color.RED, frame.getPixel(t / 4, 2 * t + t / 4));
		// digitPixels counts pixels in the first column whose red is under 150, taken as digit
		// ink. scorePixels counts pixels right of column 7 whose red exceeds green by more than
		// 80, taken as score text. Both scans cover only the top two rows.
		int digitPixels = 0, scorePixels = 0;
		for (int x = 0; x < 9 * t; x++)
			for (int y = 0; y < 2 * t; y++) {
				int p = frame.getPixel(x, y);
				if (x < t && Color.red(p) < 150) digitPixels++;
				if (x > 7 * t && Color.red(p) > Color.green(p) + 80) scorePixels++;
			}
		assertTrue(digitPixels > 0);
		assertTrue(scorePixels > 0);
	}

	@Test
	public void tapsSelectDeselectMoveTheSelectionAndClearPairs() {
		AppHost.tap(field, 0, 0);
		assertTrue(selected(0, 0));
		AppHost.tap(field, 0, 0);
		assertFalse(selected(0, 0));
		// Tapping a cell that cannot pair with the current selection moves the selection to it.
		AppHost.tap(field, 0, 0);
		AppHost.tap(field, 4, 0);
		assertFalse(selected(0, 0));
		assertTrue(selected(4, 0));
		AppHost.tap(field, 0, 1);
		AppHost.tap(field, 1, 1);
		// The pair counts 10 points.
		assertEquals(GameField.FD_NONE, field.FieldData[0][1]);
		assertEquals(GameField.FD_NONE, field.FieldData[1][1]);
		assertEquals(10, field.Score);
	}

	@Test
	public void clearingTheFieldWinsAndOkStartsANewGame() {
		// The only digits are a pair of 4s, so removing them empties row 0 and the whole field.
		// The score is 10 for the pair, 100 for the row and 1000 for clearing.
		AppHost.lay(field, 3, 0, 4, 4, 0, 6, 0, 1, GameField.FD_ARROW);
		AppHost.tap(field, 3, 0);
		AppHost.tap(field, 4, 0);
		assertEquals(10 + 100 + 1000, field.Score);
		assertEquals(game.getString(R.string.you_win), AppHost.dialogText());
		AppHost.click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, field.Score);
		assertEquals(1, field.FieldData[0][0]);
	}

	@Test
	public void arrowCopiesTheDigitsAfterTheLastAndPlacesANewArrow() {
		// Moves counts the pairs available, 8 on the opening field. Tapping the arrow at (0,3)
		// copies rows 0–2 into rows 3–5 and puts the arrow at the start of row 6. This raises the
		// count to 18.
		assertEquals(8, GameField.Moves);
		AppHost.tap(field, 0, 3);
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 3; y++)
				assertEquals(field.FieldData[x][y], field.FieldData[x][y + 3]);
		assertEquals(GameField.FD_ARROW, field.FieldData[0][6]);
		assertEquals(18, GameField.Moves);
	}

	@Test
	public void noMovesToastShowsOnlyWithHintsOn() {
		for (boolean hints : new boolean[] {true, false}) {
			NumtrixApplication.ShowHints = hints;
			// New gives each round a fresh field. The laid 1 and 2 cannot pair, so after the arrow
			// tap the move count is expected to be 0.
			AppHost.menu(game, DigitsActivity.IDM_NEW);
			AppHost.lay(field, 0, 0, 1, 1, 0, 2, 2, 0, GameField.FD_ARROW);
			// Reset so that a toast from the previous round is not read as this round's.
			ShadowToast.reset();
			AppHost.tap(field, 2, 0);
			assertEquals(0, GameField.Moves);
			assertEquals(hints ? game.getString(R.string.nomoves) : null, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Drags from the top row's centre to y. */
	private void drag(int y) {
		// Moves run from the centre of the top-left tile, so an upward drag of two tiles ends at t
		// / 2 - 2 * t.
		int t = field.TileSize;
		AppHost.touch(field, MotionEvent.ACTION_DOWN, t / 2, t / 2);
		AppHost.touch(field, MotionEvent.ACTION_MOVE, t / 2, y);
		AppHost.touch(field, MotionEvent.ACTION_UP, t / 2, y);
	}

	private int selectedRow(int x) {
		for (int y = 0; y < GameField.FieldHeight; y++)
			if (selected(x, y)) return y;
		return -1;
	}

	/** The field row shown at the top of the screen in column x: tapped to select it, and again to deselect. */
	private int rowAtTop(int x) {
		// Tapping again deselects the cell, leaving the field as it was found.
		AppHost.tap(field, x, 0);
		int row = selectedRow(x);
		AppHost.tap(field, x, 0);
		return row;
	}

	@Test
	public void dragScrollsWithinTheFieldIsNoTapAndNewResetsTheScroll() {
		int t = field.TileSize;
		// A drag of two tiles upward scrolls row 2 to the top and must select nothing.
		drag(t / 2 - 2 * t);
		assertEquals(-1, selectedRow(0));
		assertEquals(2, rowAtTop(0));
		// Scrolling is clamped, so a drag far down returns to row 0.
		drag(100 * t);
		assertEquals(0, rowAtTop(0));
		// lastRow is the row whose centre lies at the top when the view is scrolled by LastSy. For
		// example, with t = 50 and LastSy = 500 it is (25 + 500) / 50 = 10. A digit is put there
		// so rowAtTop(8) has a cell to select.
		int lastRow = (t / 2 + field.LastSy) / t;
		field.FieldData[8][lastRow] = 3;
		drag(-100 * t);
		assertEquals(lastRow, rowAtTop(8));
		// New is expected to reset the scroll to the top row.
		AppHost.menu(game, DigitsActivity.IDM_NEW);
		assertEquals(0, rowAtTop(0));
	}

	@Test
	public void backUndoesTheLastRemovalWithoutSelection() {
		AppHost.tap(field, 0, 1);
		AppHost.tap(field, 1, 1);
		// Back restores both removed 1s and takes the 10 points off again.
		AppHost.menu(game, DigitsActivity.IDM_BACK);
		assertEquals(1, field.FieldData[0][1]);
		assertEquals(1, field.FieldData[1][1]);
		assertEquals(0, field.Score);
	}

	@Test
	public void hintShowsTheMovesCountOrNoMoves() {
		AppHost.menu(game, DigitsActivity.IDM_MOVES);
		assertEquals(game.getString(R.string.hint) + " 8", AppHost.dialogText());
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		// Forcing Moves to 0 makes the same menu item show the no-moves text instead of a count.
		GameField.Moves = 0;
		AppHost.menu(game, DigitsActivity.IDM_MOVES);
		assertEquals(game.getString(R.string.nomoves), AppHost.dialogText());
	}

	@Test
	public void exitNoStaysOnTheGame() {
		AppHost.menu(game, DigitsActivity.IDM_EXIT);
		assertEquals(game.getString(R.string.sure_exit), AppHost.dialogText());
		AppHost.click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
	}

	@Test
	public void exitSavesContinueLoadsItAndNewThenStartsAFreshGame() throws Exception {
		AppHost.tap(field, 0, 1);
		AppHost.tap(field, 1, 1);
		assertEquals(10, field.Score);
		// The Back key asks before leaving. The positive button finishes the screen and saves the
		// game.
		AppHost.key(game, KeyEvent.KEYCODE_BACK);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		// The old field's drawing is stopped before the continued game opens its own surface.
		ShadowBitmapSurfaceView.destroy(field);

		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		start.findViewById(R.id.bContinue).performClick();
		// The intent Continue launched carries the saved game, with its score of 10 and the
		// emptied cell.
		game = AppHost.openGame(shadowOf(start).getNextStartedActivity());
		assertEquals(10, game.field.Score);
		assertEquals(GameField.FD_NONE, game.field.FieldData[0][1]);
		AppHost.menu(game, DigitsActivity.IDM_NEW);
		assertEquals(0, game.field.Score);
		assertEquals(1, game.field.FieldData[0][1]);
	}

	/** Whether the process holds the file at path open, as its descriptors in /proc show. */
	private static boolean open(File path) throws Exception {
		// Each entry of /proc/self/fd links to an open file. Comparing canonical paths matches it
		// against path.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(path.getCanonicalFile())) return true;
		}
		return false;
	}

	@Test
	public void saveOnAFullDiskAndLoadOfATruncatedSaveLeaveNoFileOpen() throws Exception {
		File saved = game.getFileStreamPath("field.dat");
		AppHost.key(game, KeyEvent.KEYCODE_BACK);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		ShadowBitmapSurfaceView.destroy(field);
		// Halving the saved file's length leaves a save that ends part way through.
		try (RandomAccessFile file = new RandomAccessFile(saved, "rw")) {
			file.setLength(file.length() / 2);
		}
		// The test expects loading the cut save to yield a new opening field, with 1 at the
		// origin, and to leave the file closed.
		NumtrixApplication.Continue = true;
		game = AppHost.openGame(null);
		assertEquals(1, game.field.FieldData[0][0]);
		assertFalse(open(saved));

		saved.delete();
		// Writes to /dev/full fail for lack of space. Linking the save path to it makes SaveField
		// fail, and the test expects the descriptor to be closed after the failure.
		Files.createSymbolicLink(saved.toPath(), new File("/dev/full").toPath());
		game.field.SaveField();
		assertFalse(open(new File("/dev/full")));
	}
}
