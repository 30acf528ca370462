/*
 * Draws a string into an ARGB_4444 bitmap with an Android Canvas and reserves an OpenGL texture
 * name for it.
 */
package com.evlebex.lakelegendsfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;

public class Text {
    int m_width, m_height;
    String text;

    public Text (int wid, int height){
        mImg = Bitmap.createBitmap(wid, height, Bitmap.Config.ARGB_4444);
    }
    public Bitmap mImg;

    int texture;

    public void createTexture(){
        final int[] textureHandle = new int[1];
        // Generating a texture name requires a GL context that is current on the calling thread.
        GLES20.glGenTextures(1, textureHandle, 0);
        texture = textureHandle[0];
    }

    void writeText(String buffer){
        // Defaults to white text at size 30, erased to a Color.BLACK background.
        writeText(buffer, 1, 1, 1, 30, Color.BLACK);
    }

    void writeText(String buffer, float r, float g, float b){
        writeText(buffer, r, g, b, 30, Color.BLACK);
    }
    void writeText(String buffer, float r, float g, float b, int size, int trans){
        text = buffer;
        Canvas c = new Canvas(mImg);
        // Erasing to trans first clears the previous string. The r, g and b values in 0..1 are
        // scaled to 0..255 below, and the text baseline sits at y = 40.
        mImg.eraseColor(trans);
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        paint.setARGB(0xff, (int)(r*255), (int)(g*255), (int)(b*255));
        c.drawText(buffer, 0, 40, paint);
    }
}
