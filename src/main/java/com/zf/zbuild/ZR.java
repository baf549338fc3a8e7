/*
 * Nested constants copy the app's generated R drawable IDs under framework names.
 */
package com.zf.zbuild;

import com.zaldelix.ctrm.R;

/**
 * The framework's name for the app's resources.
 */
public final class ZR {
	public static final class drawable {
		public static final int icon = R.drawable.icon;
		public static final int icon_notif = R.drawable.icon_notif;
	}
}
