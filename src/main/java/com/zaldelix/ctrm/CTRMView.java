/*
 * Game view that builds the renderer and installs the game's two font sets. The constructor lets
 * the base view set up first, then redefines the BIG and SMALL font configurations, then creates
 * the renderer. It gives the renderer the view's jniManager before calling setRenderer, and
 * registers the renderer with jniManager under the key "renderer". Each font set holds small,
 * medium and large configs, in that order.
 */
package com.zaldelix.ctrm;

import android.content.res.AssetManager;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.zf.ZView;
import com.zf.font.ZFontConfigs;
import com.zf.font.ZFontConfigs.FONT;
import com.zf.font.ZFontConfigs.FontConfigSet;

public class CTRMView extends ZView {
	
	private final String TAG = "CTRMView";
		
	public CTRMView(FragmentActivity activity, RelativeLayout mainLayout) 
	{
		super(activity, mainLayout);

		updateFontConfigs(activity.getAssets());

		// The cast requires the activity to be a CTRMActivity; any other FragmentActivity throws
		// ClassCastException here.
		renderer = new CTRMRenderer((CTRMActivity) activity);

		// Hands the renderer the same jniManager the view uses, before the renderer is installed
		// and registered.
		renderer.jniManager = jniManager;

		setRenderer(renderer);
		jniManager.put("renderer", renderer);
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	private native void nativeHandlePurchaseUpdatedIntent();


	protected void updateFontConfigs(AssetManager mgr) {
		// Shared stroke colour for the BIG set: alpha 135 of 255, about 53% opaque, over a very
		// dark red.
		int sh_color = android.graphics.Color.argb(135, 28, 2, 0);
		// SIZE S
		ZFontConfigs.ZFontConfig fc0 = new ZFontConfigs.ZFontConfig();
		fc0.generateBackgroundPaint();
		fc0.size = 21;
		fc0.o_top = 9;
		fc0.o_bottom = 8;
		fc0.o_xTotal = 4;
		fc0.bold = true;
		fc0.charoff = -5;
		fc0.lineoff = -12;
		fc0.spacewidth = 10;
		// The first stroke value follows the font size at about one tenth: 2.1 for size 21, 4.2
		// for 42 and 6.5 for 65.5.
		fc0.generateStrokePaint(sh_color, 2.1f, 0.45f, 0.5f, 2);
		fc0.generateLetterPaint(android.graphics.Color.argb(255, 255, 255, 255));
			
		// SIZE M
		ZFontConfigs.ZFontConfig fc1 = new ZFontConfigs.ZFontConfig();
		fc1.generateBackgroundPaint();
		fc1.size = 42;
		fc1.o_top = 17;
		fc1.o_bottom = 17;
		fc1.o_xTotal = 5;
		fc1.bold = true;
		fc1.charoff = -2;
		fc1.lineoff = -12;
		fc1.spacewidth = 10;
		fc1.generateStrokePaint(sh_color, 4.2f, 0.7f, 1, 4);
		fc1.generateLetterPaint(android.graphics.Color.argb(255, 255, 255, 255));

		// SIZE L
		ZFontConfigs.ZFontConfig fc2 = new ZFontConfigs.ZFontConfig();
		fc2.generateBackgroundPaint();
		fc2.size = 65.5f;
		fc2.o_top = 26;
		fc2.o_bottom = 27;
		fc2.o_xTotal = 10;
		fc2.bold = true;
		fc2.charoff = -2;
		fc2.lineoff = -12;
		fc2.spacewidth = 10;
		fc2.generateStrokePaint(sh_color, 6.5f, 1.05f, 1.4f, 5.6f);
		fc2.generateLetterPaint(android.graphics.Color.argb(255, 255, 255, 255));

		// FontConfigSet takes the configs in small, medium, large order.
		ZFontConfigs.redefineConfig(FONT.BIG, new FontConfigSet(fc0, fc1, fc2));

		//SIZE S
		fc0 = new ZFontConfigs.ZFontConfig();
		fc0.generateBackgroundPaint();
		// 20 * 0.875 gives 17.5.
		fc0.size = (float) (20 * 0.875);
		fc0.o_top = 6.5f;
		fc0.o_bottom = 8;
		fc0.o_xTotal = 1;
		fc0.bold = true;
		fc0.charoff = -2;
		fc0.lineoff = -12;
		fc0.spacewidth = 10;
		// The SMALL set gets background and letter paints only, with no stroke paint.
		fc0.generateLetterPaint(android.graphics.Color.argb(255, 255, 255, 255));
		
		//SIZE M
		fc1 = new ZFontConfigs.ZFontConfig();
		fc1.generateBackgroundPaint();
		fc1.size = 35;
		// 6.5 * 2 gives 13.
		fc1.o_top = 6.5f*2;
		fc1.o_bottom = 16;
		fc1.o_xTotal = 2;
		fc1.bold = true;
		fc1.charoff = -2;
		fc1.lineoff = -12;
		fc1.spacewidth = 10;
		fc1.generateLetterPaint(android.graphics.Color.argb(255, 255, 255, 255));

		//SIZE L
		fc2 = new ZFontConfigs.ZFontConfig();
		fc2.generateBackgroundPaint();
		fc2.size = 54.5f;
		fc2.o_top = 20;
		fc2.o_bottom = 25;
		fc2.o_xTotal = 4;
		fc2.bold = true;
		fc2.charoff = -2;
		fc2.lineoff = -12;
		fc2.spacewidth = 10;
		fc2.generateLetterPaint(android.graphics.Color.argb(255, 255, 255, 255));
	
		ZFontConfigs.redefineConfig(FONT.SMALL, new FontConfigSet(fc0, fc1, fc2));
		
	}
}
