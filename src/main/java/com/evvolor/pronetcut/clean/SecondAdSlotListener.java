/*
 * Reports the outcome of an AdMob load for slot 2 to the fragment's scroll view, passing true when
 * an ad loads and false when loading fails; the other callbacks do nothing.
 */
package com.evvolor.pronetcut.clean;

final class SecondAdSlotListener extends com.google.android.gms.ads.AdListener {
	final HomeFragment fragment;

	SecondAdSlotListener(final HomeFragment homeFragment) {
		super();
		fragment = homeFragment;
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdFailedToLoad(int code) {
		fragment.scrollView.loadADEnds(false, 2);
	}

	@Override
	public void onAdLeftApplication() {
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdLoaded() {
		fragment.scrollView.loadADEnds(true, 2);
	}
}
