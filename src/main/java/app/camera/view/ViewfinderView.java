/*
 * Draws the scan overlay around CameraManager's framing rectangle: a dimmed mask outside it, a
 * 2-pixel border, L-shaped corner marks, hint text above, a moving scan line and detected result
 * points. Colors, text and size come from styled attributes with fallbacks. Each onDraw advances
 * the static scan position 5 pixels and schedules a redraw of the frame region 10 ms later, which
 * drives the animation. Points added to the points set are drawn large once, then drawn small and
 * faded on the next frame before being dropped.
 */
package app.camera.view;

import device.CameraManager;

import com.google.zxing.ResultPoint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import app.browser2.R;

import java.util.HashSet;
import java.util.Iterator;

public final class ViewfinderView extends View {
	
    public final int gradientColor ;
    public final int frameColor ;
    public final int cornerColor ;
    public final int dotColor ;
    public final int maskColor;
    public final int textColor;
    public final String hintText;
    public final float textSize;

    public final Paint paint;
    /**
     * Raw sets whose elements are cast to ResultPoint: points holds those collected since the last
     * draw, and oldPoints holds those drawn on the previous frame.
     */
    public HashSet points;
    public HashSet oldPoints;
   
	/**
	 * Static, so the scan position is shared by every instance and survives view recreation; zero
	 * in either field means it has not been set yet.
	 */
	public static int scanY = 0;
	public static int scanLimit = 0;
	
	public static String emptyString() {return "";}
	public static void trace (String tag, String msg) {}
	
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);     	
        gradientColor = array.getColor(5, 0xff00);
        cornerColor = array.getColor(0, 0xff00);
        frameColor = array.getColor(1,  0xffffff);
        dotColor = array.getColor(8, 0xC0ffff00);
        maskColor = array.getColor(6, 0x60000000);
        array.getColor(7, 0xB0000000);
        textColor = array.getColor(3, 0x90ffffff);
        hintText = array.getString(2);
        // Default text size is 36 when the attribute is missing.
        textSize = array.getFloat(4, 36.0f);
        array.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        this.points = new HashSet(5);
        emptyString();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Rect frame = CameraManager.instance.getFramingRect();  
        // With no frame nothing is drawn and no redraw is scheduled, so the animation stops until
        // something else invalidates the view.
        if (frame == null) {
            emptyString();
            return;
        }

        // Sets the initial scanning line position
        if (scanY == 0 || scanLimit == 0) {
            scanY = frame.top;
            scanLimit = frame.bottom;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(maskColor);
        // Four bands cover everything outside the frame: above it, left of it, right of it and
        // below it; the +1 offsets keep the frame's right and bottom edge pixels undimmed.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // frame border lines
        paint.setColor(frameColor);
        canvas.drawRect(frame.left,  frame.top, frame.right + 1, frame.top + 2, paint); // horizontal
        canvas.drawRect(frame.left, frame.top + 2 , frame.left + 2, frame.bottom - 1, paint); // vertical  
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint); // vertical
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint); // horizontal 
       
        // corner marks, each 40 long and 8 thick
        paint.setColor(cornerColor);
        // Each corner is two rectangles, 8 by 40 and 40 by 8, that meet in an L inside the frame.
        canvas.drawRect(frame.left, frame.top, frame.left + 8, frame.top + 40, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + 40, frame.top + 8, paint);
        canvas.drawRect(frame.right - 8, frame.top, frame.right, frame.top + 40, paint); 
        canvas.drawRect(frame.right - 40, frame.top, frame.right, frame.top + 8, paint); 
        canvas.drawRect(frame.left, frame.bottom - 8, frame.left + 40, frame.bottom, paint); 
        canvas.drawRect(frame.left, frame.bottom - 40, frame.left + 8, frame.bottom, paint); 
        canvas.drawRect(frame.right - 8, frame.bottom - 40, frame.right, frame.bottom, paint); 
        canvas.drawRect(frame.right - 40, frame.bottom - 8, frame.right, frame.bottom, paint); 
               

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centered horizontally on the frame, with the baseline 40 pixels above its top.
        canvas.drawText(hintText, frame.left + frame.width() / 2, frame.top - 40, paint);

        paint.setColor(gradientColor);
        // horizontal scanning line, 10 high

        int color = gradientColor;
        int sx = frame.left;
        int sy = scanY;
    	Shader linear = new LinearGradient(sx, sy, sx, sy + 10,  
    			withFaintAlpha(color), color, Shader.TileMode.MIRROR);
    	int cx = frame.left + frame.width() / 2;
    	int cy = scanY + 5;
    	// Only this radial shader, running from full color at the line's center to the faint alpha
    	// over a radius of 360, is set on the paint.
    	Shader radial = new RadialGradient(cx, cy, 360, color, withFaintAlpha(color), Shader.TileMode.MIRROR);
    	int x = frame.left + frame.width() / 2;
    	int y = scanY + 10;
    	Shader sweep = new SweepGradient(x, y, withFaintAlpha(color), color);
    	Shader composed = new ComposeShader(radial, linear, PorterDuff.Mode.ADD);
    	paint.setShader(radial);
        // Draws an oval 10 high inset 20 from each side, then moves 5 down; for a frame from 100
        // to 400 it is drawn at 100, 105, up to 400, which is 61 frames, and on the next frame it
        // jumps back to the top without drawing.
        if (scanY <= scanLimit) {
  		   canvas.drawOval(new RectF(frame.left + 20, scanY, frame.right - 20,
            		scanY + 10), paint);
            scanY += 5;
        } else {
            scanY = frame.top;
        }
        // Clears the shader so the dots below are drawn in plain color.
        paint.setShader(null);

        // Draw "points" on the screen and remember "points" from this and the previous frame
        HashSet currentPossible = this.points;
        HashSet currentLast = this.oldPoints;
        // An empty set also clears oldPoints, so faded dots last exactly one frame; otherwise a
        // fresh set takes new points and the current set becomes the old one.
        if (currentPossible.isEmpty()) {
        	this.oldPoints = null;
        } else {
            this.points = new HashSet(5);
            this.oldPoints = currentPossible;
            paint.setAlpha(255);
            paint.setColor(dotColor);
            Iterator iterator = currentPossible.iterator();
            while (iterator.hasNext()) {
                ResultPoint point = (ResultPoint) iterator.next();
                // Point coordinates are relative to the frame, so they are offset by its left and
                // top.
                canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
            }
        }
        if (currentLast != null) {
            // The previous frame's points are drawn at half alpha with half the radius.
            paint.setAlpha(127);
            paint.setColor(dotColor);
            Iterator iterator = currentLast.iterator();
            while (iterator.hasNext()) {
                ResultPoint point = (ResultPoint) iterator.next();
                canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
            }
        }
        // Redraw the frame area after 10 ms
        postInvalidateDelayed(10, frame.left, frame.top, frame.right, frame.bottom);
        emptyString();
    }

    /**
     * Replaces the top byte (alpha) of the 8-digit hex form with 20 and parses it back; for
     * example, 0xff00ff00 becomes "2000ff00", which is 0x2000ff00. The leading digit 2 keeps the
     * value within a positive int.
     */
    public static int withFaintAlpha (int color) {
    	String hexResult  = String.format("%08x", color);
    	emptyString(); trace("20", "20");
    	String startString = "20";
    	hexResult  = startString + hexResult.substring(2);
    	return Integer.valueOf(hexResult, 16);
    }

}
