/*
 * Builds a full-screen black layout with one large centered text and installs it as the activity's
 * content. PaymentActivityImpl and UnlockActivity call this so something is visible while they
 * decide where to go next.
 */
package com.belvilio.wrapper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Utils {
    /**
     * setContentView replaces any earlier content, so a second call simply swaps in a new copy of
     * the layout.
     */
    static void createRootView(final Activity activity) {
        final LinearLayout linearView =  new LinearLayout(activity);

        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        linearView.setBackgroundColor(Color.BLACK);
        linearView.setOrientation(LinearLayout.HORIZONTAL);


        linearView.setLayoutParams(relativeParams);

        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        linearParams.gravity = Gravity.CENTER;

        TextView bodyTextView = new TextView(activity);
        bodyTextView.setGravity(Gravity.CENTER);
        bodyTextView.setTextSize(26);

        bodyTextView.setText("Подождите...");

        linearView.addView(bodyTextView,linearParams);


        // The params passed with setContentView size the layout to fill the window and take the
        // place of those set on linearView earlier.
        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        activity.setContentView(linearView,params);

    }
}
