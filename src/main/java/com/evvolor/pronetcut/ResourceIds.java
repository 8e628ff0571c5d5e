package com.evvolor.pronetcut;

import com.internet.security.evvolor.R;

/**
 * Attribute arrays that the custom views read with obtainStyledAttributes. Each array's indices
 * follow the order of its declare-styleable in res/values/attrs.xml.
 */
public final class ResourceIds {

	public static final class Styleable {
		public static final int[] ActionBar = R.styleable.ActionBar;
		public static final int[] BatteryProgressBar = R.styleable.BatteryProgressBar;
		public static final int[] CircleProgress = R.styleable.CircleProgress;
	}
}
