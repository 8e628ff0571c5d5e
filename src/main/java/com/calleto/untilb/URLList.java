package com.calleto.untilb;

/**
 * Request paths of the offers server, as String.format patterns. They are relative: HttpHelper
 * resolves them against the server named by the global setting "offer_server_url".
 */
public final class URLList {

	/**
	 * Offer list of one location: client id, version code, package name, Android id, location.
	 * The answer is JSON with an "AD_LIST" array of offers.
	 */
	public static final String AD_URL = "/ad/list?client_id=%d&version_code=%d&package=%s&android_id=%s&location=%s";

	/**
	 * Show report of one offer: client id, version code, offer id, event type (2 = valid show),
	 * package name, Android id, location, offer package name, offer category.
	 */
	public static final String CALLBACK_URL = "/ad/callback?client_id=%d&version_code=%d&ad_id=%d&type=%d"
			+ "&package=%s&android_id=%s&location=%s&offer_package=%s&category=%s";

	private URLList() {
	}
}
