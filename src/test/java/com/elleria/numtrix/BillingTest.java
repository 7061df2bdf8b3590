/*
 * Drives the start screen's billing listeners to check when buying ad removal takes the ads away.
 * The OpenIabHelper used here only answers unpaid, so paid results are built in the test and
 * handed to the private listeners, which are fetched by reflection. Ads count as gone only when
 * the start banner, the bAbout button and the game banner are all GONE.
 */
package com.elleria.numtrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The billing stand-in answers unpaid; a paid answer is handed to the start screen's listeners
 * here, as the store would.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private ActivityController<Numtrix> controller;
	private Numtrix start;

	@Before
	public void open() {
		AppHost.newProcess();
		// The non-Google account is added first, so a payload built from the first account of any
		// type would fail the prefix check below.
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).addAccount(new Account("player", "com.example"));
		shadowOf(accounts).addAccount(new Account("player@example.com", "com.google"));
		// setup() runs create, start and resume. The helper here calls its listeners at once, so
		// setup, the inventory answer and the mAsked flag are already settled when it returns.
		controller = Robolectric.buildActivity(Numtrix.class).setup();
		start = controller.get();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * The bAbout button is expected to share the banners' visibility.
	 */
	private void assertAds(int visibility) {
		assertEquals(visibility, visibility(start, R.id.Ad_start));
		assertEquals(visibility, visibility(start, R.id.bAbout));
		assertEquals(visibility, visibility(Robolectric.setupActivity(DigitsActivity.class), R.id.Ad_main));
	}

	/**
	 * Response 0 makes the result a success. The pause and resume lets the screen apply the
	 * purchase to its views before the checks.
	 */
	private void bought(String payload) {
		IabHelper.OnIabPurchaseFinishedListener listener = ReflectionHelpers.getField(start, "mPurchaseFinishedListener");
		listener.onIabPurchaseFinished(new IabResult(0, "bought"), new Purchase(Numtrix.SKU_NOADVERTISING, payload));
		controller.pause().resume();
	}

	@Test
	public void unpaidAnswersKeepTheAds() {
		assertTrue(NumtrixApplication.mAsked);
		// Clicking bAbout starts a purchase that the helper here always fails, so the ads must
		// stay.
		start.findViewById(R.id.bAbout).performClick();
		controller.pause().resume();
		assertAds(View.VISIBLE);
	}

	@Test
	public void purchaseCountsOnlyWithThePayloadOfTheFirstGoogleAccount() {
		// A successful purchase whose payload does not match is expected to change nothing.
		bought("someone-else");
		assertAds(View.VISIBLE);
		String payload = UserEmailFetcher.getPayload(start);
		// The payload is the Google account's name followed by "-" and more text.
		assertTrue(payload.startsWith("player@example.com-"));
		bought(payload);
		assertAds(View.GONE);
	}

	@Test
	public void ownedAdRemovalInTheInventoryHidesTheAdsAtOnceAndAtTheNextStart() {
		final Purchase owned = new Purchase(Numtrix.SKU_NOADVERTISING, UserEmailFetcher.getPayload(start));
		IabHelper.QueryInventoryFinishedListener listener = ReflectionHelpers.getField(start, "mGotInventoryListener");
		// An inventory that reports the ad-removal SKU as owned, with the matching payload, and
		// nothing for any other SKU.
		listener.onQueryInventoryFinished(new IabResult(0, "owned"), new Inventory() {
			@Override
			public Purchase getPurchase(String sku) {
				return sku.equals(Numtrix.SKU_NOADVERTISING) ? owned : null;
			}
		});
		assertAds(View.GONE);
		// The new screen's own inventory query returns an empty inventory here, so hidden ads on
		// it must come from what the first screen recorded.
		start = Robolectric.setupActivity(Numtrix.class);
		assertAds(View.GONE);
	}
}
