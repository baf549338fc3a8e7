/*
 * Game renderer that tells the activity after every frame the base renderer draws, so a bonus
 * armed at launch is granted once rendering is running.
 */
package com.zaldelix.ctrm;

import com.zf.ZRenderer;

import javax.microedition.khronos.opengles.GL10;

public class CTRMRenderer extends ZRenderer
{
	CTRMActivity m_activity;
	public CTRMRenderer( CTRMActivity activity )
	{
		super();
		m_activity = activity;
	}
	public void onDrawFrame(GL10 gl)
    	{
    	  super.onDrawFrame(gl);
    	  m_activity.nativeDrawn();
  }

}
