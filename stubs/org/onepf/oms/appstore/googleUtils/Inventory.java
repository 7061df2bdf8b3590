/*
 * Stand-in for the OpenIAB billing library's inventory (see org.onepf.oms.OpenIabHelper): with no
 * store behind it, no SKU is owned.
 */
package org.onepf.oms.appstore.googleUtils;

public class Inventory {
	public Purchase getPurchase(String sku) {
		return null;
	}
}
