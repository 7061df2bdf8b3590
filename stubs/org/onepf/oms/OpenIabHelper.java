/*
 * Stand-in for the OpenIAB billing library, which no registry here serves. There is no store
 * behind it, so it answers unpaid: setup succeeds, the inventory owns nothing, a purchase flow
 * ends with a failure and no purchase, and no activity result is its own.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;

public class OpenIabHelper {
	private static final int RESULT_OK = 0;
	private static final int RESULT_ERROR = 6;

	public OpenIabHelper(Context context, Options options) {
	}

	public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful"));
	}

	public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refreshed"), new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String developerPayload) {
		listener.onIabPurchaseFinished(new IabResult(RESULT_ERROR, "No store to buy " + sku + " from"), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	public static class Options {
		public static class Builder {
			public Builder setStoreSearchStrategy(int strategy) {
				return this;
			}

			public Builder setCheckInventory(boolean check) {
				return this;
			}

			public Builder addPreferredStoreName(String storeName) {
				return this;
			}

			public Builder setVerifyMode(int verifyMode) {
				return this;
			}

			public Builder addStoreKeys(Map<String, String> storeKeys) {
				return this;
			}

			public Options build() {
				return new Options();
			}
		}
	}
}
