/*
 * Intent interpreter that CTRMActivity installs on both the activity and its view. Every intent
 * maps to 0, every string maps to id 0, and every id maps to the same empty string.
 */
package com.zaldelix.ctrm;

import android.content.Intent;

import com.zf.AbstractIntentInterpreter;

import java.util.HashMap;
import java.util.Map;

public class WidgetIntentInterpreter extends AbstractIntentInterpreter {

    @Override
    public int processIntent(Intent intent) {
        return 0;
    }

    /**
     * Maps ids 1 to 5 to screen event names.
     */
    private static final Map<Integer, String> eventMap = new HashMap<Integer, String>() {{
        put(1, "SHOWMAP");
        put(2, "SHOWACHIEVEMENTS");
        put(3, "SHOWSTOREHINTS");
        put(4, "SHOWSTOREBOMBS");
        put(5, "SHOWSTORETELEPORTS");
    }};

    @Override
    public int getIdForString(String string) {
        return 0;
    }

    @Override
    public String getStringForId(int id) {
        return "";
    }
}
