/*
 * Reads the ring width and colour from XML once. On each draw it turns the current drawable into a
 * bitmap shader, scales and centres it over a circle inside the padding, and strokes the ring
 * around it. The shader and bitmap size are cached per drawable object and rebuilt only when
 * getDrawable returns a different instance.
 */
package com.selvarix.happyskate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selvarix.happyskate.R;

/**
 * ImageView drawn as a circle (center-cropped) with an optional ring; attrs border_width and
 * border_color.
 */
public class CircleImageView extends ImageView {
	private final Paint bmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private int borderWidth;
	private Drawable shaderOf;
	private BitmapShader shader;
	private int bw, bh;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, 0, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || w <= 0 || h <= 0) return;
		if (d != shaderOf) {
			Bitmap b = toBitmap(d, w, h);
			// toBitmap returns null only for a BitmapDrawable without a bitmap; then nothing is
			// drawn and the old cache stays.
			if (b == null) return;
			shaderOf = d;
			shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			bw = b.getWidth();
			bh = b.getHeight();
		}
		float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f, r = Math.min(w, h) / 2f;
		// Scaling by the shorter bitmap side makes the image cover the inner circle: a 200×100
		// bitmap in a 100 px square with a 5 px ring gives ir 45 and s 0.9, so it is drawn at
		// 180×90, centred.
		float ir = r - borderWidth, s = 2 * ir / Math.min(bw, bh);
		matrix.setScale(s, s);
		matrix.postTranslate(cx - bw * s / 2f, cy - bh * s / 2f);
		shader.setLocalMatrix(matrix);
		bmpPaint.setShader(shader);
		canvas.drawCircle(cx, cy, ir, bmpPaint);
		// A stroke straddles its path, so a radius of r - borderWidth/2 makes the ring span
		// exactly from ir to r inside the view.
		if (borderWidth > 0) canvas.drawCircle(cx, cy, r - borderWidth / 2f, borderPaint);
	}

	private static Bitmap toBitmap(Drawable d, int w, int h) {
		if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
		// Drawables without an intrinsic size, such as a ColorDrawable, are rendered at the view's
		// content size.
		int iw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
		int ih = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
		Bitmap b = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, iw, ih);
		d.draw(c);
		return b;
	}
}
