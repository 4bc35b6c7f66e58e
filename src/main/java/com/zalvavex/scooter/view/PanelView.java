/*
 * Draws a red gauge needle, a line of stroke width 6 from the view's centre toward the lower left,
 * with a dot of radius 8 at the centre.
 */
package com.zalvavex.scooter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 速度表指针：从中心指向零刻度，由调用者旋转
 */
public class PanelView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The needle is 80% of the smaller half-size: a 200×100 view gives centre (100, 50) and r
		// = 40.
		float r = Math.min(cx, cy) * 0.8f;
		// 零刻度在左下方，240 度满量程
		canvas.drawLine(cx, cy, cx - r * 0.866f, cy + r * 0.5f, paint);
		canvas.drawCircle(cx, cy, 8, paint);
	}
}
