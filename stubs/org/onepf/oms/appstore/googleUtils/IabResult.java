/*
 * Stand-in for the OpenIAB billing library's result of a billing call (see
 * org.onepf.oms.OpenIabHelper): response 0 is success.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
