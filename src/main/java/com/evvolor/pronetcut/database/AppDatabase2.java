package com.evvolor.pronetcut.database;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MAC vendor lookup. The vendor prefixes ship in assets/oui.txt, lines "OUI&lt;TAB&gt;vendor"
 * with the OUI as six upper-case hex digits ('#' starts a comment), and are read into memory on
 * the first lookup.
 */
public class AppDatabase2 {

	private static final String ASSET_NAME = "oui.txt";

	private static AppDatabase2 instance;

	private final Context context;

	private Map<String, String> vendors;

	private AppDatabase2(Context context) {
		this.context = context;
	}

	public static synchronized AppDatabase2 getInstance(Context context) {
		if (instance == null) {
			instance = new AppDatabase2(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The vendor of the device with this MAC ("aa:bb:cc:dd:ee:ff", with '-' or without
	 * separators, any case; a byte written with one digit counts as 0x), from its first three
	 * bytes; null when the prefix is not known or the MAC is too short.
	 */
	public String queryName(String mac) {
		if (mac == null) {
			return null;
		}
		String oui;
		String[] parts = mac.trim().split("[:-]");
		if (parts.length >= 3) {
			StringBuilder hex = new StringBuilder(6);
			for (int i = 0; i < 3; i++) {
				if (parts[i].length() == 1) {
					hex.append('0');
				}
				hex.append(parts[i]);
			}
			oui = hex.toString();
		} else {
			oui = mac.trim();
		}
		if (oui.length() < 6) {
			return null;
		}
		return getVendors().get(oui.substring(0, 6).toUpperCase(Locale.US));
	}

	private synchronized Map<String, String> getVendors() {
		if (vendors == null) {
			vendors = loadVendors();
		}
		return vendors;
	}

	private Map<String, String> loadVendors() {
		Map<String, String> map = new HashMap<String, String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET_NAME),
					"UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int tab = line.indexOf('\t');
				if (line.startsWith("#") || tab <= 0) {
					continue;
				}
				map.put(line.substring(0, tab).trim().toUpperCase(Locale.US),
						line.substring(tab + 1).trim());
			}
		} catch (IOException e) {
			// No data file: every lookup answers null.
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return map;
	}
}
