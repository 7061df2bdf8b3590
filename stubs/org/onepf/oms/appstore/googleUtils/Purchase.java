/*
 * Stand-in for the OpenIAB billing library's purchase (see org.onepf.oms.OpenIabHelper): the SKU
 * bought and the developer payload sent with it.
 */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
