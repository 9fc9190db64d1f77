// Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: it shows and loads no ads.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

	void onInitializationComplete(InitializationStatus status);
}
