package com.bralador.pqbos.topatom.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqbos.topatom.DecorImage;
import com.bralador.pqbos.topatom.DecorImgAttrib;
import com.bralador.pqcore.library.StringLib;

import java.io.File;

/**
 * The view of a DecorImage: a bitmap or a playing GIF in the display type of the attribute, on
 * the attribute's back colour with its pen as a frame. DecorImage listens for the touches: its
 * touch listener hands every event to getGestureDetector(), which turns a tap into a click and a
 * long press into a long click.
 */
public class DecorImageofAtom extends ImageView {

    private DecorImage m_objAtom;
    private GestureDetector m_objGestureDetector;
    private int m_nRowIndex = -1;
    private int m_nColIndex = -1;
    private int m_nDisplayType = 1;
    private String m_strPath = "";

    public DecorImageofAtom(Context context, DecorImage objAtom) {
        super(context);
        m_objAtom = objAtom;
        m_objGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /**
     * Display types: 0 the image's own size, 3 fitted keeping its ratio, 4 cropped to fill the atom,
     * others (1, 2, 100 ...) stretched to the atom.
     */
    public static ScaleType getScaleType(int nDisplayType) {
        switch (nDisplayType) {
            case 0:
                return ScaleType.CENTER;
            case 3:
                return ScaleType.FIT_CENTER;
            case 4:
                return ScaleType.CENTER_CROP;
            default:
                return ScaleType.FIT_XY;
        }
    }

    /**
     * Back colour, border radius and display type of the attribute; with pen fill, the pen draws a
     * frame at least nFrameWidth model units wide.
     */
    public void setLandStyle(Attrib objAttrib, int nFrameWidth) {
        DecorImgAttrib attrib = (DecorImgAttrib) objAttrib;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(attrib.getBackColor().getARGB());
        drawable.setCornerRadius(attrib.getBorderRadius() * GraphicLib.s_fScale);
        if (attrib.isPenFill() && attrib.getPen(attrib.getPenKey()) != null) {
            float fWidth = Math.max(nFrameWidth, attrib.getPen(attrib.getPenKey()).getWidth());
            drawable.setStroke((int) Math.max(1, fWidth * GraphicLib.s_fScale), attrib.getPen(attrib.getPenKey()).getColor().getARGB());
            int nPadding = (int) (fWidth * GraphicLib.s_fScale);
            setPadding(nPadding, nPadding, nPadding, nPadding);
        }
        setBackground(drawable);
        updateDisplayType(attrib.getDisplayType());
        setHidden(attrib.isHidden());
    }

    public void setScrollPosition(int nRow, int nCol) {
        m_nRowIndex = nRow;
        m_nColIndex = nCol;
    }

    /**
     * After the form is laid out again (horizontal view) the image is fitted to the new size.
     */
    public void resetLayoutParams() {
        updateDisplayType(m_nDisplayType);
        requestLayout();
    }

    public DecorImage getDecoImageAtom() {
        return m_objAtom;
    }

    public GestureDetector getGestureDetector() {
        return m_objGestureDetector;
    }

    public void setGifImage(String strPath) {
        Glide.with(getContext()).load(new File(strPath)).asGif().into(this);
    }

    public void setGifImage(byte[] arData) {
        Glide.with(getContext()).load(arData).asGif().into(this);
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * The bitmap shown, or null (none, or a GIF).
     */
    public Bitmap getImage() {
        return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    /**
     * A tap on an image of display type 100 shows it enlarged in a dialog: the file at strPath
     * when there is one, otherwise the bitmap shown.
     */
    public void expandImage(int nDisplayType, String strPath) {
        if (nDisplayType != 100)
            return;
        Bitmap bitmap = StringLib.isEmpty(strPath) ? getImage() : BitmapFactory.decodeFile(strPath);
        if (bitmap == null)
            return;
        ImageView view = new ImageView(getContext());
        view.setImageBitmap(bitmap);
        view.setAdjustViewBounds(true);
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The image path as the script sets it (the atom draws the image); an empty one clears the
     * image.
     */
    public void setValue(String strValue, int nRow) {
        m_strPath = strValue;
        if (StringLib.isEmpty(strValue))
            setImageDrawable(null);
    }

    public void setDecorImagerPath(String strPath) {
        m_strPath = strPath;
    }

    public String getDecorImagePath() {
        return m_strPath;
    }

    public void updateDisplayType(int nDisplayType) {
        m_nDisplayType = nDisplayType;
        setScaleType(getScaleType(nDisplayType));
    }

    public void setHidden(boolean bHidden) {
        setVisibility(bHidden ? View.GONE : View.VISIBLE);
    }
}
