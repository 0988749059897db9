/*
 * Draws an ImageView's bitmap drawable clipped to a circle over a solid ring. onMeasure works out
 * the inner size (the view size minus the border on each side) and stores it in viewWidth and
 * viewHeight, and it thins the border for small views. onDraw then reloads the bitmap, scales and
 * crops it to cover that inner size, and paints it through a BitmapShader on top of a larger
 * circle in the border paint. The border paint is white unless setBorderColor changes it, and both
 * setters invalidate the view so it redraws.
 */
package com.melsavex.melsavex.kidsdealer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

	// drawing tools
	private BitmapShader shader;
	/**
	 * Taken from the current drawable again at the start of every onDraw, and null when there is
	 * none.
	 */
	private Bitmap image;
	private Bitmap imageToShow;
	private Paint paint;

	// drawable position
	private float WidthScale;
	/**
	 * Set on every draw: the longer side's ratio to the shorter side, and 1 for the other side.
	 */
	private float HeightScale;
	/**
	 * Inner size set in onMeasure. It is 0 until the first measure, and measureWidth falls back to
	 * it when the spec is not EXACTLY.
	 */
	private int viewWidth;
	private int viewHeight;

	// border
	private int borderWidth = 3;
	private Paint paintBorder;

	public CircularImageView(Context context) {
		super(context);
		setup();
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
		// init paint
		paint = new Paint();
		paint.setAntiAlias(true);

		paintBorder = new Paint();
		// setBorderColor skips the color when paintBorder is null, so the paint must exist before
		// this call.
		setBorderColor(Color.WHITE);
		paintBorder.setAntiAlias(true);

	}

	/**
	 * The new width moves the circle center at once, but viewWidth and viewHeight only take it
	 * into account at the next measure.
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		this.invalidate();
	}

	public void setBorderColor(int borderColor) {
		if (paintBorder != null)
			paintBorder.setColor(borderColor);

		this.invalidate();
	}

	private void loadBitmap() {
		// The cast requires a BitmapDrawable; any other drawable type throws here. With no
		// drawable there is no picture to draw.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();

		if (bitmapDrawable != null)
			image = bitmapDrawable.getBitmap();
		else
			image = null;
	}

	/**
	 * super.onDraw is not called, so the two circles below are all that appears.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas)
	{
		loadBitmap();
		if (image != null)
		{
			int wi = image.getWidth();
			int hi = image.getHeight();
			
			// Reset on each draw so the ratio of an earlier image does not carry over, and a
			// square image keeps both at 1.
			WidthScale = 1;HeightScale = 1;
			
			// stretch the shorter side so the picture fills the view without distortion
			if(wi<hi)
				HeightScale = (float)hi/wi;
			
			if(wi>hi)
				WidthScale = (float)wi/hi;
			
			// Example: with viewWidth and viewHeight at 94 and a 200x100 image, WidthScale is 2,
			// so the bitmap is scaled to 192x96.
			Bitmap temp = Bitmap.createScaledBitmap(image, (int)((viewWidth+2) * WidthScale), (int)((viewHeight+2) * HeightScale), false);
			
			int Yoffset = 0;
			if(HeightScale != 1)
				Yoffset = (temp.getHeight() - temp.getWidth())/2;
			
			int Xoffset = 0;
			// Continuing the example, Xoffset is (192-96)/2 = 48, and the crop keeps x from 48 on,
			// giving a 144x96 bitmap.
			if(WidthScale != 1)
				Xoffset = (temp.getWidth() - temp.getHeight())/2;
			temp = Bitmap.createBitmap(temp, Xoffset, Yoffset, temp.getWidth()-Xoffset, temp.getHeight()-Yoffset);
			
			// CLAMP repeats the edge pixels wherever the circle reaches past the cropped bitmap.
			shader = new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			
			paint.setShader(shader);
			// The circle is sized from the width alone; viewHeight only affects the scaled bitmap.
			int circleCenter = viewWidth / 2;

			// circleCenter is the x or y of the view's center
			// radius is the radius in pixels of the cirle to be drawn
			// paint contains the shader that will texture the shape
			canvas.drawCircle(circleCenter + borderWidth, circleCenter
					+ borderWidth, circleCenter + borderWidth - 4.0f,
					paintBorder);
			// Drawn after the larger border circle, so only an outer ring borderWidth wide stays
			// in the border color. Both radii sit 4 px inside the bounds.
			canvas.drawCircle(circleCenter + borderWidth, circleCenter
					+ borderWidth, circleCenter - 4.0f, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width, height;
		// This compares whole measure specs, mode bits included, so it only picks the order of the
		// calls; both branches produce the same width and height.
		if(widthMeasureSpec > heightMeasureSpec)
		{
			height = measureWidth(heightMeasureSpec);
			width = measureWidth(widthMeasureSpec);
		}
		else
		{
			width = measureWidth(widthMeasureSpec);
			height = measureWidth(heightMeasureSpec);
		}

		// Example: a 100 px view with a border of 3 gives an inner size of 94.
		viewWidth = width - (borderWidth * 2);
		viewHeight = height - (borderWidth * 2);

		setMeasuredDimension(width, height);
		
		// Inner widths of 70 or less get a 1 px border and 71 to 99 get 2 px, while wider views
		// keep theirs. The inner size was computed with the old border, so the change shows at the
		// next measure.
		if(viewWidth <= 70)
			setBorderWidth(1);
		else if(viewWidth < 100)
			setBorderWidth(2);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// For AT_MOST and UNSPECIFIED the spec size is ignored and the last inner width is
		// returned.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = viewWidth;
		}

		return result;
	}

	/**
	 * Same rule as measureWidth, but it falls back to viewHeight and adds 2 to the result.
	 */
	private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpecHeight);
		int specSize = MeasureSpec.getSize(measureSpecHeight);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = viewHeight;
		}

		return (result + 2);
	}
}
