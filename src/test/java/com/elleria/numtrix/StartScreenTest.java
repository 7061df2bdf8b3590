/*
 * Checks the start screen's controls and where each one leads. It covers which field the mode
 * buttons choose, how the hints box is kept in preferences, what Continue does without a save, and
 * the Rules and About screens. Robolectric does not launch started activities, so the test takes
 * each intent from the shadow's queue and sets up the target activity by hand.
 */
package com.elleria.numtrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Before
	public void newProcess() {
		AppHost.newProcess();
	}

	private static boolean checked(Numtrix start, int id) {
		return ((CompoundButton) start.findViewById(id)).isChecked();
	}

	private static DigitsActivity openStarted(Numtrix start) {
		// Fails unless the intent the start screen launched targets the game screen.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(DigitsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DigitsActivity.class, next).setup().get();
	}

	@Test
	public void launchShowsModesHintsButtonsAndBanner() {
		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		for (int id : new int[] {R.id.bNSt, R.id.bNRn, R.id.bFFin, R.id.bFInf, R.id.chints, R.id.bNew,
				R.id.bContinue, R.id.bRules, R.id.bAbout, R.id.adView_start})
			assertTrue(start.findViewById(id).isShown());
		// By default Standard, Finite and Hints are checked.
		assertTrue(checked(start, R.id.bNSt) && checked(start, R.id.bFFin) && checked(start, R.id.chints));
	}

	@Test
	public void newGameWithStandardFiniteOpens25RowsInOrder() {
		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		// The static flags are set to random and infinite before New. The test expects the checked
		// Standard and Finite buttons to decide instead, giving 25 rows that start 1 to 9.
		NumtrixApplication.RandomField = true;
		NumtrixApplication.InfiniteField = true;
		start.findViewById(R.id.bNew).performClick();
		GameField field = openStarted(start).field;
		assertEquals(25, GameField.FieldHeight);
		for (int x = 0; x < 9; x++)
			assertEquals(x + 1, field.FieldData[x][0]);
	}

	@Test
	public void newGameWithRandomInfiniteOpensFieldOf1000Rows() {
		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		// Random with Infinite is expected to give a field of 1000 rows.
		start.findViewById(R.id.bNRn).performClick();
		start.findViewById(R.id.bFInf).performClick();
		start.findViewById(R.id.bNew).performClick();
		openStarted(start);
		assertEquals(1000, GameField.FieldHeight);
	}

	@Test
	public void hintsSettingIsSavedAndReadBackAtTheNextStart() {
		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		// Clicking the checked box unchecks it and stores false under "Hints".
		start.findViewById(R.id.chints).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(start).getBoolean("Hints", true));
		// ShowHints is forced back to true, so the next start screen must read false from the
		// preferences into both the box and the flag.
		NumtrixApplication.ShowHints = true;
		assertFalse(checked(Robolectric.setupActivity(Numtrix.class), R.id.chints));
		assertFalse(NumtrixApplication.ShowHints);
	}

	@Test
	public void continueWithoutASaveStartsANewGame() {
		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		// A new test has no saved game, so Continue opens the standard opening field. It has 1 at
		// the origin and the arrow at (0,3), right after the three opening rows, and the Continue
		// flag ends false.
		start.findViewById(R.id.bContinue).performClick();
		GameField field = openStarted(start).field;
		assertEquals(1, field.FieldData[0][0]);
		assertEquals(GameField.FD_ARROW, field.FieldData[0][3]);
		assertFalse(NumtrixApplication.Continue);
	}

	@Test
	public void rulesOpensHelpWithTheRules() {
		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		start.findViewById(R.id.bRules).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
		TextView rules = help.findViewById(R.id.rules);
		// The help screen's rules view is expected to show the rules string unchanged.
		assertEquals(help.getString(R.string.rules), rules.getText().toString());
	}

	@Test
	public void aboutMenuShowsTheVersion() {
		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		// The About item is opened through the options menu using GameField's IDD_ABOUT id. Its
		// version line is nm_about followed by "1.0".
		AppHost.menu(start, GameField.IDD_ABOUT);
		TextView ver = ShadowDialog.getLatestDialog().findViewById(R.id.ver);
		assertEquals(start.getString(R.string.nm_about) + "1.0", ver.getText().toString());
	}
}
