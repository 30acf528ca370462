/*
 * Keeps a frames-per-second counter and renders it as white text on a black 128x64 bitmap. The
 * caller passes a millisecond time to ProcessFrame each frame, and a true result means the bitmap
 * was redrawn and can be shown again.
 */
package com.evlebex.lakelegendsfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FPSGen {
	
	public static final float FPS_WIDTH = 128.0f;
	public static final float FPS_HEIGHT = 64.0f;

	private int iLastFPS = 0;
	
	public int iFPS = 0;
	private int iFramesAvg = 0;
	private long lFramesTimer = 0;
	public Bitmap mImg;
    
	public FPSGen () {
		mImg = Bitmap.createBitmap((int)FPS_WIDTH, (int)FPS_HEIGHT, Bitmap.Config.ARGB_4444);
        SetFPS(1);
	}
	
	public boolean ProcessFrame(long lTime) {
		
		boolean ret = false;
		iFPS++;
		// The window resets only when the count is compared, so the first call with a large time
		// value closes a window holding one frame.
		if (lTime - lFramesTimer > 1000) { //every 1 seconds
			lFramesTimer = lTime;
			// Redraws only when the count changes, so a steady rate such as 60, 60 costs no bitmap
			// work.
			if (iFramesAvg != iFPS) {
				iFramesAvg = iFPS;
				SetFPS(iFramesAvg);
				ret = true;
			}
			iFPS = 0;
		}
		return ret;
	}
	
	private void SetFPS(int iFPS) {
		// Clamps to 1..99 so the text fits: 150 is drawn as "99fps" and 0 as "1fps".
		if (iFPS > 99) iFPS = 99;
		else if (iFPS <= 0) iFPS = 1;
		
		Canvas c = new Canvas(mImg);
		mImg.eraseColor(Color.BLACK);
		
		Paint p = new Paint();
		p.setTextSize(30);
		p.setAntiAlias(true);
		
		//white
		p.setARGB(255, 255, 255, 255);
		
		// Baseline at y=40 with 30px text keeps the glyphs inside the 64px height.
		c.drawText(iFPS+"fps", 0, 40, p);

	}
	
}
