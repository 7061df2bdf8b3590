package com.elleria.numtrix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void newGameWithRandomInfiniteOpensFieldOf1000Rows() {
		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		start.findViewById(R.id.bNRn).performClick();
		start.findViewById(R.id.bFInf).performClick();
		start.findViewById(R.id.bNew).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(DigitsActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(DigitsActivity.class, next).setup();
		assertEquals(1000, GameField.FieldHeight);
	}

	@Test
	public void rulesOpensHelpWithTheRules() {
		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		start.findViewById(R.id.bRules).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
		TextView rules = help.findViewById(R.id.rules);
		assertEquals(help.getString(R.string.rules), rules.getText().toString());
	}

	@Test
	public void aboutMenuShowsTheVersion() {
		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		AppHost.menu(start, GameField.IDD_ABOUT);
		TextView ver = ShadowDialog.getLatestDialog().findViewById(R.id.ver);
		assertEquals(start.getString(R.string.nm_about) + "1.0", ver.getText().toString());
	}
}
