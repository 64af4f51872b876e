package com.bralador.lib.gigamole;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that draws a blurred shadow under each child: cast at an angle (degrees, 90 = down)
 * over a distance, blurred by a radius. The frame pads its children by the full distance
 * (distance + radius) on the sides the shadow falls to; rounded frames draw a rounded shadow.
 */
public class ShadowLayout extends FrameLayout {

	private final Paint m_objPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_rcShadow = new RectF();
	private boolean m_bRounded;
	private boolean m_bShadowed = false;
	private float m_fAngle = 45.0f;
	private float m_fRadius = 0.0f;
	private float m_fDistance = 0.0f;
	private int m_nColor = Color.DKGRAY;

	public ShadowLayout(Context context) {
		this(context, false);
	}

	public ShadowLayout(Context context, boolean bRounded) {
		super(context);
		m_bRounded = bRounded;
		setWillNotDraw(false);
		// BlurMaskFilter is drawn only in software.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setIsShadowed(boolean bShadowed) {
		m_bShadowed = bShadowed;
		update();
	}

	public void setShadowAngle(float fAngle) {
		m_fAngle = fAngle;
		update();
	}

	public void setShadowRadius(float fRadius) {
		m_fRadius = Math.max(0.0f, fRadius);
		update();
	}

	public void setShadowDistance(float fDistance) {
		m_fDistance = fDistance;
		update();
	}

	public void setShadowColor(int nColor) {
		m_nColor = nColor;
		update();
	}

	/** The room the shadow takes beyond the child: distance plus blur radius. */
	public float getfullDistance() {
		return m_fDistance + m_fRadius;
	}

	private void update() {
		m_objPaint.setColor(m_nColor);
		m_objPaint.setMaskFilter(m_fRadius > 0 ? new BlurMaskFilter(m_fRadius, BlurMaskFilter.Blur.NORMAL) : null);
		float fDx = getDx(), fDy = getDy();
		int nPad = m_bShadowed ? (int) Math.ceil(m_fRadius) : 0;
		if (m_bShadowed)
			setPadding(nPad + (int) Math.max(0, -fDx), nPad + (int) Math.max(0, -fDy), nPad + (int) Math.max(0, fDx), nPad + (int) Math.max(0, fDy));
		else
			setPadding(0, 0, 0, 0);
		invalidate();
	}

	private float getDx() {
		return (float) (Math.cos(Math.toRadians(m_fAngle)) * m_fDistance);
	}

	private float getDy() {
		return (float) (Math.sin(Math.toRadians(m_fAngle)) * m_fDistance);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (m_bShadowed) {
			for (int i = 0; i < getChildCount(); i++) {
				View objChild = getChildAt(i);
				if (objChild.getVisibility() != View.VISIBLE)
					continue;
				m_rcShadow.set(objChild.getLeft(), objChild.getTop(), objChild.getRight(), objChild.getBottom());
				m_rcShadow.offset(getDx(), getDy());
				float fCorner = m_bRounded ? Math.min(m_rcShadow.width(), m_rcShadow.height()) / 8.0f : 0.0f;
				canvas.drawRoundRect(m_rcShadow, fCorner, fCorner, m_objPaint);
			}
		}
		super.dispatchDraw(canvas);
	}
}
