package com.bralador.pqbos.topatom.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bralador.lib.library.FileLib;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqbos.topatom.Scan;
import com.bralador.pqbos.topatom.ScanAttrib;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The image field of a Scan: the image and a toolbar with a capture and a clear button. The
 * capture button opens the input of the field's input type (ScanAttrib): the camera or the gallery
 * through an Android intent, whose image comes back to this field, or a signature drawn on the
 * field. The field keeps the image as encoded bytes (PNG, JPEG ...) and the path of its file when
 * it came from one.
 */
public class ScanofAtom extends FrameLayout {

    /**
     * Told when the user asks for a new image with the capture button.
     */
    public interface OnAtomExcuteListenr {
        void onAtomExcute();
    }

    /**
     * true while the field shows no image.
     */
    public boolean m_bisCleared = true;
    private Scan m_objAtom;
    private OnAtomExcuteListenr m_objListener;
    private ScanAttrib m_objAttr;
    private String m_strVarName;
    private String m_strPath = "";
    private byte[] m_arData = null;
    private int m_nRowIndex = -1;
    private int m_nColIndex = -1;
    private boolean m_bScroll = false;
    private boolean m_bInputRowDialog = false;
    private Activity m_objOwnerActivity = null;
    private ImageView m_wndImageView;
    private LinearLayout m_wndToolBar;
    private SignatureView m_wndSignature = null;
    private ActivityResultLauncher<Intent> m_objLauncher = null;

    public ScanofAtom(Context context, String strVarName, Scan objAtom) {
        super(context);
        m_strVarName = strVarName;
        m_objAtom = objAtom;
        m_objListener = objAtom;
        m_wndImageView = new ImageView(context);
        addView(m_wndImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_wndToolBar = new LinearLayout(context);
        addToolButton(android.R.drawable.ic_menu_camera, new OnClickListener() {
            @Override
            public void onClick(View v) {
                openActionImageView();
            }
        });
        addToolButton(android.R.drawable.ic_menu_delete, new OnClickListener() {
            @Override
            public void onClick(View v) {
                setClearImg();
            }
        });
        addView(m_wndToolBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
    }

    private void addToolButton(int nIcon, OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(nIcon);
        button.setColorFilter(Color.DKGRAY);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setOnClickListener(listener);
        int nSize = (int) (24 * GraphicLib.s_fScale);
        // ImageButton's own padding would leave the icon no room in the small button
        int nPadding = (int) (2 * GraphicLib.s_fScale);
        button.setPadding(nPadding, nPadding, nPadding, nPadding);
        m_wndToolBar.addView(button, new LinearLayout.LayoutParams(nSize, nSize));
    }

    /**
     * Back colour, border, read-only (no toolbar), disabled, and the signature pad for input type 5.
     */
    public void setLandStyle(Attrib objAttrib) {
        m_objAttr = (ScanAttrib) objAttrib;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(m_objAttr.getBackColor().getARGB());
        drawable.setCornerRadius(m_objAttr.getBorderRadius() * GraphicLib.s_fScale);
        if (m_objAttr.getBorderStyle() == 1 && m_objAttr.getColorBorder() != null)
            drawable.setStroke((int) Math.max(1, GraphicLib.s_fScale), m_objAttr.getColorBorder().getARGB());
        setBackground(drawable);
        setVisibleToolBar(!m_objAttr.getReadOnly());
        setEnabledScan(!m_objAttr.isDisable());
        if (m_objAttr.getDefaultInputType() == 5)
            createSignatureView();
    }

    public void setIsScroll(boolean bScroll) {
        m_bScroll = bScroll;
    }

    /**
     * In the input-row dialog of a scroll the image stays in the field until the row is saved.
     */
    public void setIsInputRowDialog(boolean bInputRowDialog) {
        m_bInputRowDialog = bInputRowDialog;
    }

    public void setScrollPosition(int nRow, int nCol) {
        m_nRowIndex = nRow;
        m_nColIndex = nCol;
    }

    /**
     * The activity that starts the camera and gallery; null for the field's own.
     */
    public void setOwnerActivity(Activity objActivity) {
        m_objOwnerActivity = objActivity;
    }

    public void onDestroyProc() {
        if (m_objLauncher != null)
            m_objLauncher.unregister();
        m_objLauncher = null;
        m_arData = null;
    }

    public Atom getAtom() {
        return m_objAtom;
    }

    public String getVarName() {
        return m_strVarName;
    }

    public byte[] getImage() {
        return m_arData;
    }

    /**
     * Shows the encoded image (null shows none), turned and flipped and placed as the attribute
     * says.
     */
    public void setImage(byte[] arData) {
        m_arData = arData;
        m_bisCleared = arData == null;
        Bitmap bitmap = arData == null ? null : BitmapFactory.decodeByteArray(arData, 0, arData.length);
        if (bitmap != null && m_objAttr != null)
            bitmap = GraphicLib.updateFlipType(GraphicLib.updateRotateType(bitmap, m_objAttr.getRotateType()), m_objAttr.getFlipType());
        m_wndImageView.setImageBitmap(bitmap);
        int nDisplayType = m_objAttr != null ? m_objAttr.getLabelDisplayType() : 1;
        m_wndImageView.setScaleType(DecorImageofAtom.getScaleType(nDisplayType));
        if (nDisplayType == 0)
            m_wndImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getGravity(m_objAttr.getimageAlign())));
        else
            m_wndImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param nAlign 1, 2, 4 top, 16, 32, 64 middle, 256, 512, 1024 bottom (left, centre, right)
     */
    private static int getGravity(int nAlign) {
        int nHorz = (nAlign & (1 | 16 | 256)) != 0 ? Gravity.LEFT : (nAlign & (4 | 64 | 1024)) != 0 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        int nVert = 256 <= nAlign ? Gravity.BOTTOM : 16 <= nAlign || nAlign == 0 ? Gravity.CENTER_VERTICAL : Gravity.TOP;
        return nHorz | nVert;
    }

    /**
     * The image of a file, or of an "http..." address (loaded in the background); "" clears.
     */
    public void setImage(String strPath, int nRow) {
        if (StringLib.isEmpty(strPath)) {
            clearEmptyImage();
            return;
        }
        if (strPath.startsWith("http")) {
            Glide.with(getContext()).load(strPath).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
                @Override
                public void onResourceReady(byte[] arData, GlideAnimation<? super byte[]> glideAnimation) {
                    setImage(arData);
                }
            });
        } else {
            File file = new File(strPath);
            try (InputStream in = FileLib.isScopedStorage(getContext(), file) ? FileLib.openInputStream(getContext(), file) : new FileInputStream(file)) {
                setImage(readBytes(in));
            } catch (IOException e) {
                Log.e("ScanofAtom", "Can't read the image " + strPath);
                setImage((byte[]) null);
            }
        }
        m_strPath = strPath;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] arBuf = new byte[16 * 1024];
        int nLen;
        while ((nLen = in.read(arBuf)) != -1)
            out.write(arBuf, 0, nLen);
        return out.toByteArray();
    }

    /**
     * The image of a scroll row as the scroll binds it (null: none).
     */
    public void setScrollImage(byte[] arData) {
        if (arData == null)
            clearEmptyImage();
        else
            setImage(arData);
    }

    public void clearEmptyImage() {
        m_strPath = "";
        setImage((byte[]) null);
    }

    /**
     * Clears the image and the signature drawn.
     */
    public void setClearImg() {
        clearEmptyImage();
        if (m_wndSignature != null)
            m_wndSignature.clear();
    }

    /**
     * The path of the image's file ("" when it came without one).
     */
    public String getValue() {
        return m_strPath;
    }

    public void setValue(String strPath) {
        m_strPath = strPath;
    }

    /**
     * The image's file: its own, or the bytes written to a temp file; "" without an image.
     */
    public String getReadImageFile() {
        if (m_arData == null)
            return "";
        if (!m_strPath.isEmpty() && new File(m_strPath).isFile())
            return m_strPath;
        File file = new File(FileLib.getTempPath(), "scan_" + m_strVarName + (m_nRowIndex == -1 ? "" : m_nRowIndex));
        try {
            FileLib.writeFile(file, m_arData);
        } catch (IOException e) {
            Log.e("ScanofAtom", "Can't write " + file.getPath());
            return "";
        }
        return file.getPath();
    }

    public void setFocusControl() {
        m_objAtom.getDocument().setFocusAtom(m_objAtom);
        requestFocus();
    }

    /**
     * The capture button: the atom opens the image input; a scroll row's field opens its own.
     */
    public void openActionImageView() {
        if (m_bScroll)
            openImageView(m_objAttr.getDefaultInputType(), m_objAttr.getReadOnly() || m_objAttr.isDisable());
        else
            m_objListener.onAtomExcute();
    }

    /**
     * Input type 5 draws a signature on the field; 3 picks an image in the gallery and any other
     * takes a picture with the camera, through an intent whose result comes back to onImageResult.
     */
    public void openImageView(int nInputType, boolean bReadOnly) {
        if (bReadOnly)
            return;
        if (nInputType == 5) {
            createSignatureView();
            return;
        }
        Intent intent = nInputType == 3 ? new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                : new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Context context = m_objOwnerActivity != null ? m_objOwnerActivity : getContext();
        if (!(context instanceof ComponentActivity))
            return;
        if (m_objLauncher != null)
            m_objLauncher.unregister();
        m_objLauncher = ((ComponentActivity) context).getActivityResultRegistry().register("ScanofAtom:" + m_strVarName + ":" + m_nRowIndex,
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        onImageResult(result);
                    }
                });
        try {
            m_objLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("ScanofAtom", "No activity for " + intent.getAction());
        }
    }

    /**
     * The gallery answers the picked image's address, the camera a picture in the extra "data".
     */
    private void onImageResult(ActivityResult result) {
        m_objLauncher.unregister();
        m_objLauncher = null;
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null)
            return;
        try {
            if (data.getData() != null) {
                try (InputStream in = getContext().getContentResolver().openInputStream(data.getData())) {
                    putImage(readBytes(in));
                }
            } else if (data.getParcelableExtra("data") instanceof Bitmap) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                putImage(out.toByteArray());
            }
        } catch (IOException e) {
            Log.e("ScanofAtom", "Can't read the image " + data.getData());
        }
    }

    /**
     * An image the user gave: the field shows it; a scroll row's field (outside the input-row
     * dialog) stores it in its row through the atom.
     */
    private void putImage(byte[] arData) {
        m_strPath = "";
        if (m_bScroll && !m_bInputRowDialog)
            m_objAtom.set_ImageProperty(this, 203, null, new CVariantX((Object) arData), m_nRowIndex);
        else
            setImage(arData);
    }

    public void createSignatureView() {
        if (m_wndSignature != null)
            return;
        m_wndSignature = new SignatureView(getContext());
        m_wndSignature.setEnabled(isEnabled());
        addView(m_wndSignature, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEnabledScan(boolean bEnable) {
        setEnabled(bEnable);
        for (int i = 0; i < m_wndToolBar.getChildCount(); i++)
            m_wndToolBar.getChildAt(i).setEnabled(bEnable);
        if (m_wndSignature != null)
            m_wndSignature.setEnabled(bEnable);
    }

    public void setVisibleToolBar(boolean bVisible) {
        m_wndToolBar.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The pad a signature is drawn on; each finished stroke makes the field's image (PNG, black on
     * white).
     */
    private class SignatureView extends View {
        private final Path m_objPath = new Path();
        private final Paint m_objPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context) {
            super(context);
            m_objPaint.setStyle(Paint.Style.STROKE);
            m_objPaint.setStrokeWidth(3 * GraphicLib.s_fScale);
            m_objPaint.setColor(Color.BLACK);
        }

        void clear() {
            m_objPath.reset();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(m_objPath, m_objPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled())
                return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    m_objPath.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    m_objPath.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    m_objPath.lineTo(event.getX(), event.getY());
                    if (0 < getWidth() && 0 < getHeight()) {
                        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        onDraw(canvas);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        putImage(out.toByteArray());
                    }
                    break;
                default:
                    break;
            }
            invalidate();
            return true;
        }
    }
}
