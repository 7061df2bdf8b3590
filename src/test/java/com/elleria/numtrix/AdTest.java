/*
 * Checks that the saved "AdDate" preference decides whether the start screen and the game screen
 * show their banner, and that clicking a banner stores today's date and hides it. Each case writes
 * the preference first and then sets up new activities, so the visibility under test is what each
 * screen reads when it opens.
 */
package com.elleria.numtrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	/**
	 * The default shared preferences, the store the tests expect both screens to read "AdDate"
	 * from.
	 */
	private SharedPreferences prefs;

	@Before
	public void newProcess() {
		// Resets the static flags so that a purchase or continue state from an earlier test does
		// not carry over.
		AppHost.newProcess();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Formats the date `days` before today in the default locale's date format. A negative count
	 * gives a future date, so -1 is tomorrow.
	 */
	private static String daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -days);
		return DateFormat.getDateInstance().format(day.getTime());
	}

	/** Whether the banners of the start and the game screen show with this AdDate; both agree. */
	private boolean bannersShown(String adDate) {
		// commit() writes at once, so the activities set up on the next lines see the new value.
		prefs.edit().putString("AdDate", adDate).commit();
		int start = Robolectric.setupActivity(Numtrix.class).findViewById(R.id.Ad_start).getVisibility();
		int game = Robolectric.setupActivity(DigitsActivity.class).findViewById(R.id.Ad_main).getVisibility();
		assertEquals(start, game);
		return start == View.VISIBLE;
	}

	@Test
	public void adDateDecidesTheBannersOnBothScreens() {
		// Expected cases: with no date the ads show. A close NoAdDays - 1 days ago hides them.
		// Exactly NoAdDays days ago shows them again. A future date shows them. A string that does
		// not parse hides them.
		assertTrue(bannersShown(""));
		assertFalse(bannersShown(daysAgo(NumtrixApplication.NoAdDays - 1)));
		assertTrue(bannersShown(daysAgo(NumtrixApplication.NoAdDays)));
		assertTrue(bannersShown(daysAgo(-1)));
		assertFalse(bannersShown("not a date"));
	}

	@Test
	public void closingAnAdSavesTodayAndHidesTheBannerOnBothScreens() {
		String today = DateFormat.getDateInstance().format(new Date());
		ActivityController<Numtrix> start = Robolectric.buildActivity(Numtrix.class).setup();
		start.get().findViewById(R.id.adView_start).performClick();
		assertEquals(today, prefs.getString("AdDate", ""));
		// The banner is checked only after a pause and resume, the lifecycle step at which the
		// test expects the screen to apply the saved date.
		start.pause().resume();
		assertEquals(View.GONE, start.get().findViewById(R.id.Ad_start).getVisibility());

		// Clears the date the start screen saved, so the game screen's click is checked from ads
		// shown.
		prefs.edit().clear().commit();
		ActivityController<DigitsActivity> game = Robolectric.buildActivity(DigitsActivity.class).setup();
		game.get().findViewById(R.id.adView).performClick();
		assertEquals(today, prefs.getString("AdDate", ""));
		game.pause().resume();
		assertEquals(View.GONE, game.get().findViewById(R.id.Ad_main).getVisibility());
	}
}
