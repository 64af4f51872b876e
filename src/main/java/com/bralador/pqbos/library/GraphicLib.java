package com.bralador.pqbos.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bralador.pqcore.library.lightGdi.Font;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.gdi.ObjectFont;
import com.bralador.pqcore.topapp.gdi.ObjectPen;

import java.util.HashMap;
import java.util.Map;

/**
 * Drawing helpers and the scale from model units to screen pixels. Font styles are GDI bits:
 * 1 bold, 2 italic, 4 underline, 8 strike-through; font sizes are in model units.
 */
public class GraphicLib {

    /** Horizontal scale from model units to pixels (also for font sizes). */
    public static float s_fScale = 1.0f;
    /** Vertical scale from model units to pixels. */
    public static float s_fScaleY = 1.0f;
    /** Vertical scale used for editable controls. */
    public static float s_fScaleEditable = 1.0f;
    /** Atoms lower than this (model units) show their alternative view instead of the control. */
    public static int s_nEditableHeight = 0;
    /** Fonts of the project by face name. */
    public static Map<String, Typeface> s_hmFont = new HashMap<>();

    public static Rect getScaleRect(Rectangle rc) {
        return new Rect((int) (rc.getLeft() * s_fScale), (int) (rc.getTop() * s_fScaleY),
                (int) (rc.getRight() * s_fScale), (int) (rc.getBottom() * s_fScaleY));
    }

    /** Shadow distance in pixels for an atom of the given width: 2% of it, 2 to 8 model units. */
    public static float getShadowSize(int nWidth) {
        return Math.max(2f, Math.min(8f, nWidth * 0.02f)) * s_fScale;
    }

    private static Typeface getTypeface(Font font) {
        int nStyle = Typeface.NORMAL;
        if ((font.getStyle() & 1) != 0)
            nStyle |= Typeface.BOLD;
        if ((font.getStyle() & 2) != 0)
            nStyle |= Typeface.ITALIC;
        Typeface face = s_hmFont.get(font.getName());
        return Typeface.create(face != null ? face : Typeface.SANS_SERIF, nStyle);
    }

    private static int getPaintFlags(int nFlags, Font font) {
        nFlags &= ~(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        if ((font.getStyle() & 4) != 0)
            nFlags |= Paint.UNDERLINE_TEXT_FLAG;
        if ((font.getStyle() & 8) != 0)
            nFlags |= Paint.STRIKE_THRU_TEXT_FLAG;
        return nFlags;
    }

    public static void setFontStyle(Paint paint, ObjectFont objFont) {
        if (objFont == null)
            return;
        Font font = objFont.getFont();
        paint.setTypeface(getTypeface(font));
        paint.setTextSize(font.getSize() * s_fScale);
        paint.setFlags(getPaintFlags(paint.getFlags(), font) | Paint.ANTI_ALIAS_FLAG);
        paint.setColor(objFont.getColor().getRGB());
    }

    public static void setFontStyle(TextView view, ObjectFont objFont) {
        if (objFont == null)
            return;
        setSMFontStyle(view, objFont.getFont());
        view.setTextColor(objFont.getColor().getRGB());
    }

    /**
     * @param bDisable true shows the text lighter, as a disabled control
     */
    public static void setFontStyle(TextView view, ObjectFont objFont, boolean bDisable) {
        setFontStyle(view, objFont);
        if (objFont != null && bDisable)
            view.setTextColor(objFont.getColor().getRGB() & 0x00FFFFFF | 0x80000000);
    }

    /** Face, style and size of the font; the colour stays. */
    public static void setSMFontStyle(TextView view, Font font) {
        view.setTypeface(getTypeface(font));
        view.setPaintFlags(getPaintFlags(view.getPaintFlags(), font));
        setFontSize(view, font.getSize());
    }

    public static void setFontSize(TextView view, int nSize) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, nSize * s_fScale);
    }

    /** @param nAlign 0 left, 1 right, 2 centre */
    public static void setTextAlign(TextView view, int nAlign) {
        int nGravity = nAlign == 1 ? Gravity.RIGHT : nAlign == 2 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
        view.setGravity(nGravity | Gravity.CENTER_VERTICAL);
    }

    /** Padding in model units. */
    public static void setPadding(View view, int nLeft, int nTop, int nRight, int nBottom) {
        view.setPadding((int) (nLeft * s_fScale), (int) (nTop * s_fScaleY), (int) (nRight * s_fScale),
                (int) (nBottom * s_fScaleY));
    }

    public static void setPenStyle(Paint paint, ObjectPen objPen) {
        paint.setStyle(Paint.Style.STROKE);
        if (objPen == null)
            return;
        paint.setColor(objPen.getColor().getRGB());
        paint.setStrokeWidth(objPen.getWidth() * s_fScale);
        // GDI dash styles: 1 dash, 2 dot, others solid
        float fUnit = Math.max(1f, objPen.getWidth()) * s_fScale;
        if (objPen.getDashStyle() == 1)
            paint.setPathEffect(new DashPathEffect(new float[]{3 * fUnit, fUnit}, 0));
        else if (objPen.getDashStyle() == 2)
            paint.setPathEffect(new DashPathEffect(new float[]{fUnit, fUnit}, 0));
        else
            paint.setPathEffect(null);
    }

    /** A background with one image for the pressed state and one for the others. */
    public static void setBackgroundDrawable(View view, int nPressedRes, int nNormalRes) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, view.getResources().getDrawable(nPressedRes));
        states.addState(new int[]{}, view.getResources().getDrawable(nNormalRes));
        view.setBackground(states);
    }

    public static Drawable getPressedColorRippleDrawable(int nPressedColor, Drawable content) {
        return new RippleDrawable(ColorStateList.valueOf(nPressedColor), content, null);
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap, Context context) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getRotateBitmap(Bitmap bitmap, float fDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(fDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** @param nFlipType 1 left-right, 2 upside down, 3 both */
    public static Bitmap getFlipBitmap(Bitmap bitmap, int nFlipType) {
        Matrix matrix = new Matrix();
        matrix.preScale(nFlipType == 2 ? 1 : -1, nFlipType == 1 ? 1 : -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** @param nRotateType 1, 2, 3 turn by 90, 180, 270 degrees; others leave the bitmap */
    public static Bitmap updateRotateType(Bitmap bitmap, int nRotateType) {
        if (nRotateType < 1 || 3 < nRotateType)
            return bitmap;
        return getRotateBitmap(bitmap, 90f * nRotateType);
    }

    /** @param nFlipType 1, 2, 3 as getFlipBitmap; others leave the bitmap */
    public static Bitmap updateFlipType(Bitmap bitmap, int nFlipType) {
        if (nFlipType < 1 || 3 < nFlipType)
            return bitmap;
        return getFlipBitmap(bitmap, nFlipType);
    }

    /** The bitmap scaled to the atom's size with corners rounded by fRadius (model units). */
    public static Bitmap getRoundedCroppedBitmap(Bitmap bitmap, Rectangle rc, float fRadius) {
        Rect rcView = getScaleRect(rc);
        int nWidth = Math.max(1, rcView.width());
        int nHeight = Math.max(1, rcView.height());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, true);
        Bitmap output = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, nWidth, nHeight), fRadius * s_fScale, fRadius * s_fScale, paint);
        return output;
    }

    public static void drawImageRect(Paint paint, Canvas canvas, Bitmap bitmap, Rect rc) {
        canvas.drawBitmap(bitmap, null, rc, paint);
    }

    /**
     * One line of text in the rectangle, vertically centred.
     *
     * @param nAlign 0x10 left, 0x40 right, else centre
     */
    public static void drawTextRect(Paint paint, Canvas canvas, String strText, Rect rc, int nAlign, int nLine) {
        float fWidth = paint.measureText(strText);
        float fX = nAlign == 0x10 ? rc.left : nAlign == 0x40 ? rc.right - fWidth : rc.exactCenterX() - fWidth / 2;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float fY = rc.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(strText, fX, fY, paint);
    }

    /**
     * Text wrapped in the rectangle.
     *
     * @param nHorzAlign 0 left, 1 centre, 2 right
     * @param nVertAlign 0 top, 1 centre, 2 bottom
     */
    public static void drawMultiLineInputText(Paint paint, Canvas canvas, String strText, Rect rc, int nHorzAlign, int nVertAlign) {
        Layout.Alignment align = nHorzAlign == 1 ? Layout.Alignment.ALIGN_CENTER
                : nHorzAlign == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        StaticLayout layout = StaticLayout.Builder.obtain(strText, 0, strText.length(), new TextPaint(paint),
                Math.max(1, rc.width())).setAlignment(align).build();
        int nTop = rc.top;
        if (nVertAlign == 1)
            nTop += (rc.height() - layout.getHeight()) / 2;
        else if (nVertAlign == 2)
            nTop += rc.height() - layout.getHeight();
        canvas.save();
        canvas.clipRect(rc);
        canvas.translate(rc.left, nTop);
        layout.draw(canvas);
        canvas.restore();
    }
}
