/*
 * Shows one picture field of a form as a FrameLayout around an ImageView. It loads the image with
 * Glide from a URL, a local file, a server download path or a byte array, and keeps the encoded
 * bytes in m_arData for later reads. When the touch status is waiting, a tap moves document focus
 * to this control and then either opens the link-type menu or starts ImageViewActivity for a
 * result. setValue starts Glide display loads plus a background thread that fills m_arData;
 * getImage interrupts that thread and fetches the bytes itself when they are still missing. For
 * picture type 5, setHorzScrollMatchImage resizes the atom to the image, then calandAnimate
 * records the extra height, grows the model form and lets each BoundsStatus react.
 */
package com.bralador.pqbos.topwebatom.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bralador.lib.gigamole.ShadowLayout;
import com.bralador.lib.library.FileLib;
import com.bralador.lib.library.HttpLib;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.define.ReqCode;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.model.status.TOUCH_STATUS;
import com.bralador.pqbos.model.status.TouchStatus;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.service.InstantService;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.topatom.Land;
import com.bralador.pqbos.topatom.Scrollable;
import com.bralador.pqbos.topatom.control.AlterView;
import com.bralador.pqbos.topatom.control.BoundsStatusControl;
import com.bralador.pqbos.topatom.control.ShapeControl;
import com.bralador.pqbos.topatom.control.TouchControl;
import com.bralador.pqbos.topatom.control.signal.ImageViewActivity;
import com.bralador.pqbos.topatom.control.signal.MimeOpener;
import com.bralador.pqbos.topatom.control.signal.ViewTouchImage;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.topwebatom.PictureAtom;
import com.bralador.pqbos.topwebatom.PictureAttrib;
import com.bralador.pqbos.topwebatom.data.BoundsStatus;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.lightGdi.Rectangle;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.james.mime4j.util.ByteArrayBuffer;

public class PictureofAtom extends FrameLayout implements TouchControl, ShapeControl, BoundsStatusControl {
    /**
     * Set only through setOwnerActivity. While it is null, setTouchControl and resetFocusControl
     * swap the pressed background; once it is set they leave the background alone.
     */
    private Context objActivity;
    /**
     * The constructor context. It is cast to Activity to start the viewer and to run work on the
     * UI thread, and it is tested for MapModelActivity before showing the link-type menu.
     */
    private Context objContext;
    /**
     * Row of this view inside an owning scroll atom, or -1 outside any row. Filled by
     * setScrollPosition or refreshed by setFocusControl. It names the temp file in
     * getReadImageFile and is sent as SCROLL_POS.
     */
    private int m_nRowIndex = -1;
    private int m_nColIndex = -1;
    /**
     * Last local file shown by setImage(String, int). clearEmptyImage empties it, and
     * openImageView sends it as FILE_PATH when no bytes are held.
     */
    private String m_strPath = "";
    private String m_strOriginPath = "";
    /**
     * Source that the byte-loading thread and getImage read from. It holds a URL, a local path, or
     * the temp file path that updateScrollvalue creates.
     */
    private String m_strUrlValue = "";
    /**
     * The raw string last given to setValue. getValue returns it unchanged, and the setImage
     * methods do not touch it.
     */
    private String m_strRealValue = "";
    private String m_strVarName;
    /**
     * Encoded image bytes, where null means not known yet. Background threads, both setImage
     * methods, updateScrollvalue and getImage all write it, so its value depends on which ran
     * last.
     */
    private byte[] m_arData;
    private ImageView m_wndImageView;
    private PictureAttrib m_objAttr;
    /**
     * Set while openImageView builds and starts its intent, so a nested call during that time
     * returns at once.
     */
    private boolean m_bActionWait;
    private PictureAtom objAtom;
    /**
     * The last byte-loading thread started by setValue. getImage interrupts it before loading the
     * bytes itself.
     */
    private Thread m_objByteThread;
    /**
     * Touch-enabled image view added on top of m_wndImageView for picture type 4. While it is
     * non-null, getImageView returns it instead of the base view.
     */
    private ViewTouchImage m_readOnlyImageView;

    /**
     * Order matters here. createImageView must run first so m_wndImageView exists before
     * drawBorder sets its background. drawBorder is also where m_objAttr is first taken from the
     * atom, and the listeners read that field.
     */
    public PictureofAtom(Context context, String strVarName, PictureAtom objAtom) {
        super(context);
        this.objContext = context;
        this.m_strVarName = strVarName;
        this.objAtom = objAtom;

        createImageView(context, objAtom.getAttrib());
        drawBorder();
        setEventListener();
    }

    /**
     * Click and long click run the same logic. onLongClick returns false, so the press is not
     * consumed and the framework may still deliver the click when the finger lifts.
     */
    private void setEventListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any touch status other than TOUCH_WAIT makes the click do nothing.
                if (TOUCH_STATUS.TOUCH_WAIT == TouchStatus.getTouchStatus()) {
                    // Focus comes first so m_nRowIndex and the owner's selected row are up to date
                    // before the menu or the viewer reads them.
                    setFocusControl();

                    // The link-type menu is used only when the default input type is 1, the host
                    // is a MapModelActivity and no bytes are held. Every other case, including an
                    // empty image of another input type, opens the viewer instead. Read-only or
                    // disabled fields do nothing in either branch.
                    if (m_objAttr.getDefaultInputType() == 1 && objContext instanceof MapModelActivity
                            && (m_arData == null || m_arData.length == 0)) {
                        if (m_objAttr.getReadOnly() == false && !m_objAttr.isDisable()) {
                            ((MapModelActivity) objContext).getControlBarManager().showLinkTypeMenu(objAtom.getVarName());
                        }
                    } else {
                        if (m_objAttr.getReadOnly() == false && !m_objAttr.isDisable()) {
                            openImageView(m_objAttr.getDefaultInputType(), m_objAttr.getReadOnly());
                        }
                    }

                }
            }
        });

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TOUCH_STATUS.TOUCH_WAIT == TouchStatus.getTouchStatus()) {
                    setFocusControl();

                    // Same decision as in onClick.
                    if (m_objAttr.getDefaultInputType() == 1 && objContext instanceof MapModelActivity
                            && (m_arData == null || m_arData.length == 0)) {
                        if (m_objAttr.getReadOnly() == false && !m_objAttr.isDisable()) {
                            ((MapModelActivity) objContext).getControlBarManager().showLinkTypeMenu(objAtom.getVarName());
                        }
                    } else {
                        if (m_objAttr.getReadOnly() == false && !m_objAttr.isDisable()) {
                            openImageView(m_objAttr.getDefaultInputType(), m_objAttr.getReadOnly());
                        }
                    }
                }
                return false;
            }
        });

        // ACTION_DOWN shows the pressed background, and any other action (move, up or cancel)
        // restores it. Returning false keeps the event flowing to the click and long-click
        // listeners.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setTouchControl();
                } else {
                    resetFocusControl();
                }
                return false;
            }
        });
    }

    /**
     * Opens ImageViewActivity with request code ReqCode.PICTUREATOM_IMAGE, which the activity's
     * result handling must match. objContext must be an Activity for the casts below.
     */
    public void openImageView(int nOpenType, boolean bReadType) {
        // A call made while m_bActionWait is set returns without starting anything.
        if (m_bActionWait == true)
            return;

        m_bActionWait = true;
        // The viewer receives this control's variable name and its current pixel size, which is 0
        // by 0 if the view has not been laid out yet.
        Intent intent = new Intent(objContext, ImageViewActivity.class);
        intent.putExtra("FILE_SAVE_MODE", false);
        intent.putExtra("SELECT_MODE", true);
        intent.putExtra("DELETE_MODE", true);
        intent.putExtra("SCAN_VAR", m_strVarName);
        intent.putExtra("SCAN_WIDTH", getWidth());
        intent.putExtra("SCAN_HEIGHT", getHeight());
        intent.putExtra("OPEN_TYPE", nOpenType);
        intent.putExtra("READ_TYPE", bReadType);
        intent.putExtra("READ_TYPE", bReadType);
        intent.putExtra("SCROLL_POS", m_nRowIndex);
        intent.putExtra("INPUTROW_DIALOG", false);
        intent.putExtra("IS_PICTUREATOM", true);

        // When bytes are held, FILE_PATH is the temp file or files written by
        // getThumbnailImageFile, possibly several joined by "$". Otherwise the last local path is
        // sent. With neither, no FILE_PATH extra is added.
        if (null != m_arData) {
            String path = getThumbnailImageFile();
            if (StringLib.isEmpty(path) == false) {
                intent.putExtra("FILE_PATH", path);
            }
        } else if (m_strPath.length() > 0) {
            intent.putExtra("FILE_PATH", m_strPath);
        }

        // With a click effect, the start is posted 150 ms later on a Handler bound to the calling
        // thread's looper. Without one, it starts immediately.
        if (m_objAttr.getClickEffect() > 0) {
            new Handler().postDelayed(() -> ((Activity) objContext).startActivityForResult(intent, ReqCode.PICTUREATOM_IMAGE), 150);
        } else {
            ((Activity) objContext).startActivityForResult(intent, ReqCode.PICTUREATOM_IMAGE);
        }

        // The flag clears as soon as the start has been issued or scheduled, not when the viewer
        // returns.
        m_bActionWait = false;
    }

    /**
     * Builds the FILE_PATH value from the target atom and returns "" when there is none. Inside an
     * ExtensionScrollAtom it uses the file of the selected row's control. In another scroll atom
     * it joins every row's non-empty file with "$", so rows 0 and 2 holding bytes give
     * ".../scan_tempimage0.jpeg$.../scan_tempimage2.jpeg". Outside a scroll atom it uses this
     * control's own file.
     */
    public String getThumbnailImageFile() {
        String strFileName = "";

        Atom atom = m_objAttr.getTargetAtom();
        if (atom != null) {
            Scrollable scrollAtom = atom.getScrollAtom();
            if (scrollAtom != null) {
                if (scrollAtom instanceof ExtensionScrollAtom) {
                    int nPos = scrollAtom.getSelectedRow();
                    // Each row view of this atom must be a PictureofAtom, or the cast throws.
                    PictureofAtom control = (PictureofAtom) ((ExtensionScrollAtom) scrollAtom).getAtomView(atom, nPos, true);
                    String strValue = control.getReadImageFile();
                    if (StringLib.isEmpty("") == true) {
                        strFileName = strValue;
                    }
                } else {
                    int nCount = scrollAtom.getDataRowCount();
                    // A row whose control has no bytes yields "" and is skipped, so no empty piece
                    // sits between the "$" separators.
                    for (int row = 0; row < nCount; row++) {
                        PictureofAtom control = (PictureofAtom) scrollAtom.getAtomView(atom, row);
                        String strValue = control.getReadImageFile();

                        if (StringLib.isEmpty(strValue) == false) {
                            if (StringLib.isEmpty(strFileName)) {
                                strFileName = strValue;
                            } else {
                                strFileName += ("$" + strValue);
                            }
                        }
                    }
                }
            } else {
                strFileName = getReadImageFile();
            }
        }
        return strFileName;
    }
    /**
     * Writes this control's bytes to a temp file named after its row and returns that path. Row 3
     * gives scan_tempimage3.jpeg, and no row gives scan_tempimage.jpeg. The same name is
     * overwritten on every call.
     */
    public String getReadImageFile() {
        // check byte array;
        String strRowIndex = (-1 == m_nRowIndex) ? "" : String.valueOf(m_nRowIndex);
        String strFileName = FileLib.getTempPath() + String.format("/scan_tempimage%s.jpeg", strRowIndex);

        // When no bytes are held, the atom is asked for the row's image value, but only inside a
        // scroll atom. If there are still none, "" is returned and nothing is written.
        if (m_arData == null) {
            if (objAtom.getScrollAtom() != null) {
                m_arData = objAtom.getImageValue(m_nRowIndex);
            }

            if (m_arData == null) {
                return "";
            }
        }

        // new file
        File file = new File(strFileName);
        if (file.exists() == true && file.isDirectory() == true) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // create file write
        try {
            // Write failures are only printed, and the path is returned anyway.
            FileLib.writeFile(file, m_arData);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strFileName;
    }
    /**
     * Moves document focus to this control's target atom, so the target atom and its document must
     * be non-null. If the focused atom is a Land, its live view is found and told to drop its
     * focus look, unless that view is this control. That view is the row view from its scroll
     * owner (falling back to the owner's focus control) or the land's own AlterView.
     */
    public void setFocusControl() {
        Atom atom = m_objAttr.getTargetAtom();
        LightJDoc objDocument = atom.getDocument();
        Atom focusAtom = objDocument.getFocusAtom();

        if (focusAtom instanceof Land) {
            View oldControl = null;
            Scrollable ownerAtom = focusAtom.getScrollAtom();
            if (ownerAtom != null) {
                oldControl = ownerAtom.getAlterView(focusAtom, ownerAtom.getSelectedRow());
                if (oldControl == null) {
                    oldControl = ownerAtom.getFocusControl(focusAtom);
                }
            } else {
                Land focusLand = (Land) focusAtom;
                oldControl = focusLand.getAlterView();
            }

            if (oldControl != null) {
                if (this == oldControl) {
                } else {
                    if (oldControl instanceof AlterView) {
                        ((AlterView) oldControl).resetFocusControl();
                    }
                }
            }
        }

        // Inside an ExtensionScrollAtom the row index is reread from the adapter position, because
        // recycled views can move. Other scroll owners use the index last given to
        // setScrollPosition.
        Scrollable parentAtom = atom.getScrollAtom();

        if (parentAtom != null) {
            if (parentAtom instanceof ExtensionScrollAtom) {
                ExtensionScrollAtom recyclerScrollAtom = (ExtensionScrollAtom) parentAtom;
                m_nRowIndex = recyclerScrollAtom.getViewPosition(this);
            }

            parentAtom.setSelectedRow(m_nRowIndex);
        }
        objDocument.setFocusAtom(atom);
    }
    /**
     * The pressed background needs four things: no owner activity, attributes loaded, an editable
     * field and no click effect. With a click effect, the ripple background from drawBorder is
     * left in place.
     */
    protected void setTouchControl() {
        if (objActivity == null && m_objAttr != null) {
            if (m_objAttr.getReadOnly() == false) {
                if (m_objAttr.getClickEffect() == 0) {
                    m_wndImageView.setBackgroundResource(com.bralador.pqandroid.R.drawable.alterview_pressed);
                }
            }
        }
    }
    /**
     * Undoes setTouchControl by clearing the background and padding, then lets drawBorder paint
     * the border again. Unlike setTouchControl it does not check m_objAttr for null, so the
     * attributes must already be loaded. With a click effect it does nothing.
     */
    protected void resetFocusControl() {
        if (m_objAttr.getClickEffect() == 0) {
            if (objActivity == null) {
                m_wndImageView.setBackgroundDrawable(null);
                m_wndImageView.setPadding(0, 0, 0, 0);
            }
            drawBorder();
        }
    }
    /**
     * Loads m_objAttr from the atom on first use. Border style 0 draws nothing and leaves the
     * image view's background as it is.
     */
    public void drawBorder() {
        if (m_objAttr == null) {
            m_objAttr = (PictureAttrib) objAtom.getAttrib();
        }

        if (m_objAttr.getBorderStyle() != 0) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // A back color with alpha 0 gives a transparent fill. Otherwise the fill uses the RGB
            // value with the alpha applied to the drawable.
            if (m_objAttr.getBackColor().getAlpha() == 0) {
                gradientDrawable.setColor(Color.TRANSPARENT);
            } else {
                gradientDrawable.setAlpha(m_objAttr.getBackColor().getAlpha());
                gradientDrawable.setColor(m_objAttr.getBackColor().getRGB());
            }
            // The stroke is 2 units times the screen scale, so a scale of 3.0 gives a 6 px border.
            int stroke=(int) (GraphicLib.s_fScale * 2.0f);
            if (m_objAttr.getColorBorder() != null) {
                gradientDrawable.setStroke(stroke, m_objAttr.getColorBorder().getRGB());
            } else {
                gradientDrawable.setStroke(stroke, Color.DKGRAY);
            }
            if(m_objAttr.getBorderRadius() > 0){
                float radius=m_objAttr.getBorderRadius()*GraphicLib.s_fScale;
                // GradientDrawable takes eight values, an x and y radius for each corner in turn.
                // A border radius of 8 at scale 3.0 rounds every corner by 24 px.
                gradientDrawable.setCornerRadii(new float[]{radius,radius,radius,radius,radius,radius,radius,radius});
            }
            // With a click effect, the border drawable becomes the content of a ripple, so the
            // press feedback comes from the ripple.
            if(m_objAttr.getClickEffect()> 0){
                if(m_wndImageView != null) {
                    m_wndImageView.setBackground(GraphicLib.getPressedColorRippleDrawable(Color.parseColor("#E7E7E7"), gradientDrawable));
                }
            }else {
                if(m_wndImageView != null) {
                    m_wndImageView.setBackground(gradientDrawable);
                }
            }
        }
    }
    /**
     * Replaces the attributes and restyles the view. The frame's background is made fully
     * transparent when the back color's alpha is 0 and the atom is not in an ExtensionScrollAtom;
     * if setAlpha throws, the background color is cleared instead.
     */
    public void setLandStyle(Attrib objAttrib) {
        m_objAttr = (PictureAttrib) objAttrib;

        if (getBackground() != null && m_objAttr.getBackColor().getAlpha() == 0
                && objAtom.getScrollAtom() instanceof ExtensionScrollAtom == false) {
            try {
                getBackground().setAlpha(0);
            } catch (Exception e) {
                setBackgroundColor(0);
            }
        }

        // The plain back color set here is replaced by drawBorder whenever the border style is
        // non-zero.
        m_wndImageView.setBackgroundColor(m_objAttr.getBackColor().getRGB());
        drawBorder();

        // Editable fields show a centered camera icon as the empty placeholder, wrapped in a
        // ripple when a click effect is on.
        if (!m_objAttr.getReadOnly()) {
            m_wndImageView.setImageResource(android.R.drawable.ic_menu_camera);
            if (m_objAttr.getClickEffect() > 0) {
                m_wndImageView.setImageDrawable(GraphicLib.getPressedColorRippleDrawable(Color.parseColor("#E7E7E7"), m_wndImageView.getDrawable()));
            }
        }

        m_wndImageView.setScaleType(ImageView.ScaleType.CENTER);
    }
    /**
     * Creates a new base image view and drops any touch image view. The base view is added
     * directly, or inside a ShadowLayout when the attributes ask for a shadow. It reads the
     * attributes from the atom because the constructor calls it before m_objAttr is set.
     */
    public void createImageView(Context context, Attrib objAttr) {
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);

        m_wndImageView = new ImageView(context);
        if (this.m_readOnlyImageView != null) {
            removeView(this.m_readOnlyImageView);
            this.m_readOnlyImageView = null;
        }

        if (objAttr.isShadow()) {
            // 그림자 사용법
            ShadowLayout frameLayout;
            if(((PictureAttrib) objAtom.getAttrib()).getBorderRadius() > 0){
                // 그림자 타원형(라운딩처리)
                frameLayout = new ShadowLayout(context, true);
            }else{
                // 그림자 사각형(라운딩처리X)
                frameLayout = new ShadowLayout(context);
            }
            frameLayout.setIsShadowed(true);
            // 그림자 각도(동서남북) (x축이 0, y축이 90)
            frameLayout.setShadowAngle(90);
            // 그림자 모양 정도
            frameLayout.setShadowRadius(5 * GraphicLib.s_fScale);
            // fullwdith or halfwidth에 따라서 그림자넓이 변경
            frameLayout.setShadowDistance(GraphicLib.getShadowSize(objAtom.getRect().getWidth()));
            // 그림자 색상
            frameLayout.setShadowColor(Color.DKGRAY);

            objAtom.setshadowedlength(frameLayout.getfullDistance());

            frameLayout.addView(m_wndImageView);
            addView(frameLayout, layoutParam);
        } else {
            addView(m_wndImageView, layoutParam);
        }
    }

    @Override
    public void hideSoftInputWindow() {

    }
    @Override
    public String getValue() {
        return m_strRealValue;
    }
    @Override
    public void onDrawReport(Paint objPaint, Canvas objCanvas, Rect rcInput) {

    }

    /**
     * Clears the shown image and stores the raw value, then picks a source. An empty value does
     * only the clearing and keeps the old m_arData and m_strUrlValue.
     */
    @Override
    public void setValue(String strValue) {
        getImageView().setImageDrawable(null);
        m_strRealValue = strValue;

        if (!StringLib.isEmpty(strValue)) {
            String urlValue = "";
            File file = null;

            // A value starting with "http" in any case and without "$" is used as a URL. Any other
            // value is first looked up as a local file.
            if (!(strValue.toLowerCase(Locale.ROOT).startsWith("http")) || strValue.contains("$")) {
                // check if the strValue is a local filename
                file = new File(strValue);
                if (!file.exists()) {
                    // if the file doesn't exist, download it from the server
                    String strFileName = strValue;
                    // For a file that is missing, only the part before the first "$" is asked from
                    // the server's Download.do endpoint. For example, "a.jpg$b.jpg" requests
                    // FileName=a.jpg.
                    if (strValue.contains("$")) {
                        // 각 URL에 대한 경로를 $기호로 구분
                        strFileName = strValue.substring(0, strValue.indexOf("$"));
                    }
                    String strScanURL = objAtom.getDocument().getEnvironmentInfo().getServerAddress() + "/ups/Download.do?";
                    urlValue = strScanURL + "ServiceName=WebPictureAtom&FileName=" + strFileName;
                }
            } else {
                urlValue = strValue;
            }

            // URL branch, also reached by server download paths when the server address starts
            // with http. Picture type 4 gets a new touch view, a URL containing ".gif" is played
            // as a GIF, and everything else becomes a bitmap.
            if (urlValue.toLowerCase(Locale.ROOT).startsWith("http")) {
                if (m_objAttr.getPictureType() == 4) {
                    if (m_readOnlyImageView != null) {
                        removeView(m_readOnlyImageView);
                        m_readOnlyImageView = null;
                    }
                    m_readOnlyImageView = new ViewTouchImage(objContext);

                    Glide.with(objContext)
                            .load(urlValue)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.IMMEDIATE)
                            .dontAnimate()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    setVertScrollMatchImage(resource);
                                }
                            });

                    m_readOnlyImageView.setScaleType(ImageView.ScaleType.MATRIX);
                    addView(m_readOnlyImageView);
                } else if (urlValue.toLowerCase(Locale.ROOT).contains(".gif")) { //if gif
                    Glide.with(objContext)
                            .load(urlValue)
                            .asGif()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.IMMEDIATE)
                            .dontAnimate()
                            .into(m_wndImageView);
                } else {
                    Glide.with(objContext)
                            .load(urlValue)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.IMMEDIATE)
                            .dontAnimate()
                            .dontAnimate()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // Type 5 resizes the atom to the image. Other types get
                                    // corners rounded to the scaled border radius and an optional
                                    // ripple.
                                    if (m_objAttr.getPictureType() == 5) {
                                        setHorzScrollMatchImage(resource);
                                    } else {
                                        if (m_objAttr.getBorderRadius() > 0) {
                                            float radius = m_objAttr.getBorderRadius() * GraphicLib.s_fScale;
                                            resource = GraphicLib.getRoundedCroppedBitmap(resource, objAtom.getRect(), radius);
                                        }
                                        if (m_objAttr.getClickEffect() > 0) {
                                            m_wndImageView.setImageDrawable(GraphicLib.getPressedColorRippleDrawable(Color.parseColor("#E7E7E7")
                                                    , GraphicLib.bitmapToDrawable(resource, objContext)));
                                        } else {
                                            m_wndImageView.setImageBitmap(resource);
                                        }
                                    }
                                }
                            });
                }
                // The thread reads m_strUrlValue when it runs, which is after the assignment just
                // below, so it fetches the new URL. Its bytes are Glide's re-encoding of the
                // bitmap at the atom's rect size, not the downloaded file's bytes. An interruption
                // from getImage is only logged.
                m_objByteThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int nWidth = objAtom.getRect().getWidth();
                        int nHeight = objAtom.getRect().getHeight();

                        try {
                            m_arData = Glide.with(objContext)
                                    .load(m_strUrlValue)
                                    .asBitmap()
                                    .toBytes()
                                    .into(nWidth, nHeight).get();

                        } catch (Exception e) {
                            if (e instanceof InterruptedException == false) {
                                Log.e("PictureAtom", "Cannot Get Byte");
                            } else {
                                Log.i("PictureAtom", "Background Loading Canceled cause of Requested ArByte");
                            }
                        }
                    }
                });
                // Cleared before the thread starts, so getImage sees no bytes until the thread
                // finishes and can fall back to a direct download.
                m_arData = null;
                m_strUrlValue = urlValue;
                m_objByteThread.start();
            } else {
                // Reached with an existing local file. It is also reached with a missing one when
                // the server address does not start with http.
                if (file != null) {
                    if (m_objAttr.getPictureType() == 4) {
                        if (m_readOnlyImageView != null) {
                            removeView(m_readOnlyImageView);
                            m_readOnlyImageView = null;
                        }
                        m_readOnlyImageView = new ViewTouchImage(objContext);

                        Glide.with(objContext)
                                .load(file)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.IMMEDIATE)
                                .dontAnimate()
                                .dontAnimate()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        setVertScrollMatchImage(resource);
                                    }
                                });

                        m_readOnlyImageView.setScaleType(ImageView.ScaleType.MATRIX);
                        addView(m_readOnlyImageView);
                    } else {
                        Glide.with(objContext)
                                .load(file)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.IMMEDIATE)
                                .dontAnimate()
                                .dontAnimate()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (m_objAttr.getPictureType() == 5) {
                                            setHorzScrollMatchImage(resource);
                                        } else {
                                            if (m_objAttr.getBorderRadius() > 0) {
                                                float radius = m_objAttr.getBorderRadius() * GraphicLib.s_fScale;
                                                resource = GraphicLib.getRoundedCroppedBitmap(resource, objAtom.getRect(), radius);
                                            }
                                            if (m_objAttr.getClickEffect() > 0) {
                                                m_wndImageView.setImageDrawable(GraphicLib.getPressedColorRippleDrawable(Color.parseColor("#E7E7E7")
                                                        , GraphicLib.bitmapToDrawable(resource, objContext)));
                                            } else {
                                                m_wndImageView.setImageBitmap(resource);
                                            }
                                        }
                                    }
                                });
                    }

                    // This thread loads the captured path, not m_strUrlValue, using the same size
                    // and re-encoding as the URL thread.
                    m_objByteThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int nWidth = objAtom.getRect().getWidth();
                            int nHeight = objAtom.getRect().getHeight();
                            try {
                                m_arData = Glide.with(objContext)
                                        .load(new File(strValue))
                                        .asBitmap()
                                        .toBytes()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .priority(Priority.IMMEDIATE)
                                        .dontAnimate()
                                        .dontAnimate()
                                        .into(nWidth, nHeight).get();

                            } catch (Exception e) {
                                if (e instanceof InterruptedException == false) {
                                    Log.e("PictureAtom", "Cannot Get Byte");
                                } else {
                                    Log.i("PictureAtom", "Background Loading Canceled cause of Requested ArByte");
                                }
                            }
                        }
                    });
                    m_objByteThread.start();

                    m_arData = null;
                    // The file path becomes the source for getImage and the origin path reported
                    // by getOriginPath.
                    m_strUrlValue = strValue;
                    m_strOriginPath = strValue;
                }
            }
            // The scale type is applied to the base view for every non-empty value, including
            // picture type 4, whose image is shown in the touch view.
            setScaleType();
        }
    }

    /**
     * Detaches the drawable's callback so the drawable stops referring to this view. Only the base
     * view's drawable is handled.
     */
    public void onDestroyProc() {
        Drawable drawable = m_wndImageView.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }
    @Override
    public void setScrollRect(Rect rcInput) {

    }

    /**
     * Called with the row and column this view is bound to inside a scroll owner.
     */
    @Override
    public void setScrollPosition(int nRowIndex, int nColIndex) {
        m_nRowIndex = nRowIndex;
        m_nColIndex = nColIndex;
    }
    @Override
    public int getScrollRowPos() {
        return m_nRowIndex;
    }
    @Override
    public int getScrollColPos() {
        return m_nColIndex;
    }

    @Override
    public void resetBackgroundResource(Rect rcInput) {

    }
    /**
     * A non-null activity turns off the pressed-background swapping in setTouchControl and
     * resetFocusControl.
     */
    public void setOwnerActivity(Activity objActivity) {
        this.objActivity = objActivity;
    }

    /**
     * Shows encoded image bytes. Inside an ExtensionScrollAtom the bytes go through
     * updateScrollvalue, which stores them as the row's value, and nothing is drawn here.
     * Otherwise type 4 goes into a fresh touch view and other types into the base view, as in
     * setValue. Null or empty bytes clear the field to its placeholder.
     */
    public void setImage(final byte[] arData, boolean isCall) {
        // create bitmap image
        try {
            if (arData != null && arData.length > 0) {
                if (objAtom.getScrollAtom() != null && objAtom.getScrollAtom() instanceof ExtensionScrollAtom) {
                    updateScrollvalue(arData);
                } else {
                    if (m_objAttr.getPictureType() == 4) {
                        if (this.m_readOnlyImageView != null) {
                            this.removeView(this.m_readOnlyImageView);
                            this.m_readOnlyImageView = null;
                        }
                        this.m_readOnlyImageView = new ViewTouchImage(objContext);
                        Glide.with(objContext)
                                .load(arData)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.IMMEDIATE)
                                .dontAnimate()
                                .dontAnimate()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        setVertScrollMatchImage(resource);
                                    }
                                });
                        m_readOnlyImageView.setScaleType(ImageView.ScaleType.MATRIX);
                        this.addView(m_readOnlyImageView);

                    } else {
                        Glide.with(objContext)
                                .load(arData)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.IMMEDIATE)
                                .dontAnimate()
                                .dontAnimate()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (m_objAttr.getPictureType() == 5) {
                                            setHorzScrollMatchImage(resource);
                                        } else {
                                            if (m_objAttr.getBorderRadius() > 0) {
                                                float radius = m_objAttr.getBorderRadius() * GraphicLib.s_fScale;
                                                resource = GraphicLib.getRoundedCroppedBitmap(resource, objAtom.getRect(), radius);
                                            }
                                            if (m_objAttr.getClickEffect() > 0) {
                                                m_wndImageView.setImageDrawable(GraphicLib.getPressedColorRippleDrawable(Color.parseColor("#E7E7E7")
                                                        , GraphicLib.bitmapToDrawable(resource, objContext)));
                                            } else {
                                                m_wndImageView.setImageBitmap(resource);
                                            }
                                        }
                                    }
                                });
                    }
                }
                // The Glide loads finish later, so the scale type and m_arData are set before the
                // image appears.
                setScaleType();
                m_arData = arData;
            } else {
                clearEmptyImage();
            }
        } catch (RuntimeException e) {
            // if there is a runtime error, do nothing
            e.printStackTrace();
        }
    }
    public void setImage(final String strFilePath, final int nDiffRow) {
        try {
            if (StringLib.isEmpty(strFilePath)) {
                clearEmptyImage();
            } else {
                // file path check
                if (strFilePath.startsWith("http") || strFilePath.startsWith("HTTP")) {
                    // The download runs on the calling thread. This branch only writes the value
                    // back when the bytes changed and draws nothing itself: as a row URL plus
                    // recycler refresh when nDiffRow is not -1, or as bytes into the atom
                    // otherwise.
                    byte[] arByte = getByteArrayImage(strFilePath);
                    if (Arrays.equals(m_arData, arByte) == false) {
                        if (objAtom.getScrollAtom() != null && objAtom.getScrollAtom() instanceof ExtensionScrollAtom) {
                            ExtensionScrollAtom atom = (ExtensionScrollAtom) objAtom.getScrollAtom();
                            if (nDiffRow != -1) {
                                atom.setValue(nDiffRow, objAtom.getVarName(), strFilePath);
                                atom.getControl().recyclerNotify();
                            }
                        } else {
                            objAtom.setValue(arByte);
                        }
                    }
                    m_arData = arByte;
                } else {
                    File file = new File(strFilePath);

                    // A missing path or a directory returns silently with nothing changed.
                    if (file.exists() == false || file.isFile() == false) {
                        return;
                    }

                    Uri uri = null;
                    // Under scoped storage a content Uri from FileLib is used. Otherwise the
                    // absolute path is parsed as a Uri.
                    if (FileLib.isScopedStorage(objContext, new File(strFilePath))) {
                        uri = FileLib.getFileUri(objContext, new File(strFilePath), true);
                    } else {
                        uri = Uri.parse(file.getAbsolutePath());
                    }

                    m_wndImageView.setImageDrawable(null);
                    m_wndImageView.setImageBitmap(null);
                    setOriginPath(strFilePath);
                    setScaleType();
                    // Setting null first makes the following setImageURI load again even when the
                    // Uri is the same as before.
                    m_wndImageView.setImageURI(null);
                    m_wndImageView.setImageURI(uri);
                    m_strPath = strFilePath;
                    m_wndImageView.invalidate();

                    try {
                        ((Activity) objContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads back the bitmap that setImageURI decoded, which requires a
                                // BitmapDrawable, and re-encodes it as JPEG at quality 100.
                                Bitmap originbitmap = ((BitmapDrawable) m_wndImageView.getDrawable()).getBitmap();

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                originbitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byteArray = stream.toByteArray();

                                // Only changed bytes are reported. In a row with nDiffRow not -1,
                                // the bytes are stored, the row is marked updated and the recycler
                                // refreshed. Outside a row, the bitmap is redrawn with the type 5
                                // resize or with rounding and ripple.
                                if (Arrays.equals(m_arData, byteArray) == false) {
                                    if (objAtom.getScrollAtom() != null && objAtom.getScrollAtom() instanceof ExtensionScrollAtom) {
                                        ExtensionScrollAtom atom = (ExtensionScrollAtom) objAtom.getScrollAtom();
                                        if (nDiffRow != -1) {
                                            atom.setValue(nDiffRow, objAtom.getVarName(), byteArray);
                                            atom.addImgUpdateRow(nDiffRow);
                                            atom.getControl().recyclerNotify();
                                        }
                                    } else {

                                        if (m_objAttr.getPictureType() == 5) {
                                            setHorzScrollMatchImage(originbitmap);
                                        } else {
                                            if (m_objAttr.getBorderRadius() > 0) {
                                                float radius = m_objAttr.getBorderRadius() * GraphicLib.s_fScale;
                                                originbitmap = GraphicLib.getRoundedCroppedBitmap(originbitmap, objAtom.getRect(), radius);
                                            }
                                            if (m_objAttr.getClickEffect() > 0) {
                                                m_wndImageView.setImageDrawable(GraphicLib.getPressedColorRippleDrawable(Color.parseColor("#E7E7E7")
                                                        , GraphicLib.bitmapToDrawable(originbitmap, objContext)));
                                            } else {
                                                m_wndImageView.setImageBitmap(originbitmap);
                                            }
                                        }

                                    }
                                }

                                m_arData = byteArray;

                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e("Scan", "Error on File path uri data");
                    }

                    // Marks this view's adapter position as image-updated no matter what nDiffRow
                    // is.
                    if (objAtom.getScrollAtom() != null && objAtom.getScrollAtom() instanceof ExtensionScrollAtom) {
                        ExtensionScrollAtom atom = (ExtensionScrollAtom) objAtom.getScrollAtom();
                        atom.addImgUpdateRow(atom.getViewPosition(this));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fits a large image to the atom view's width for the touch view. When the bitmap exceeds the
     * view in either dimension and the view has a size, m_arData is decoded again with a
     * power-of-two sample. Example with a 540x400 control and a 2160x1620 image: ratio 0.25,
     * halving ends at scale 8, decoding gives about 270x202, and scaling by 2 gives 540x405. The
     * halving uses the control's size and the ratio uses the atom view's size.
     */
    public void setVertScrollMatchImage(Bitmap resource) {
        m_readOnlyImageView.setScaleType(ImageView.ScaleType.MATRIX);

        if ((resource.getWidth() > objAtom.getAtomView().getWidth() || resource.getHeight() > objAtom.getAtomView().getHeight())
                && (objAtom.getAtomView().getWidth() != 0 && objAtom.getAtomView().getHeight() != 0)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int scale = 1;

            try {
                options.inJustDecodeBounds = true;

                // Needs m_arData. If it is null, the exception is printed and the bitmap Glide
                // delivered is used unscaled.
                BitmapFactory.decodeByteArray(m_arData, 0, m_arData.length, options);

                int width = options.outWidth;
                int height = options.outHeight;

                // 또 이미지 비율 수정할때 쓰이게
                float ratio = (float) objAtom.getAtomView().getWidth() / width;

                // halve the size until it is smaller than the control
                while (width >= objAtom.getControl().getWidth() && height >= objAtom.getControl().getHeight()) {
                    width = width / 2;
                    height = height / 2;
                    scale *= 2;
                }

                options.inJustDecodeBounds = false;
                options.inDither = false;

                // An inSampleSize of 8 decodes one pixel in eight per side. inScaled false stops
                // density scaling from changing the size again.
                options.inSampleSize = scale;
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // 이미지 다시 정의
                resource = BitmapFactory.decodeByteArray(m_arData, 0, m_arData.length, options);

                // 뷰의 width에 따라 비율 조정
                // (the ratio is to the full width; the bitmap decoded is 1/scale of it)
                Matrix matrix = new Matrix();
                matrix.postScale(ratio * scale, ratio * scale);
                resource = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (m_objAttr.getBorderRadius() > 0) {
            float radius = m_objAttr.getBorderRadius() * GraphicLib.s_fScale;
            resource = GraphicLib.getRoundedCroppedBitmap(resource, objAtom.getRect(), radius);
        }

        if (m_objAttr.getClickEffect() > 0) {
            m_readOnlyImageView.setImageDrawable(GraphicLib.getPressedColorRippleDrawable(Color.parseColor("#E7E7E7")
                    , GraphicLib.bitmapToDrawable(resource, objContext)));
        } else {
            m_readOnlyImageView.setImageBitmap(resource);
        }
        // setImagetop on the touch view runs 100 ms later on a Handler of the current thread.
        new Handler().postDelayed(() -> m_readOnlyImageView.setImagetop(m_readOnlyImageView), 100);
    }
    /**
     * Grows or shrinks the atom so the image fills its width at the image's aspect ratio. The
     * atom's rect uses unscaled units and the bitmap uses pixels. At scale 2.0, an 800x600 bitmap
     * in a rect 200 wide and 100 high gives 400 units, ratio 0.5, 300 units high, and a new height
     * of 150. That is a plusheight of 50 and a view height of 300 px.
     */
    public void setHorzScrollMatchImage(Bitmap resource) {
        double dUnitWidth = resource.getWidth() / GraphicLib.s_fScale;
        double rated = (objAtom.getRect().getWidth() / dUnitWidth);

        double dUnitHeight = Math.round(resource.getHeight() / GraphicLib.s_fScale);
        double calcheight = dUnitHeight * rated;
        int setcalcheight = (int) Math.round(calcheight);

        // plusheight is negative when the image is shorter than the rect, and then it shrinks the
        // stored bounds and the form.
        int plusheight = setcalcheight - objAtom.getRect().getHeight();

        // The bounds row is the atom's script index outside a scroll atom and -1 inside one.
        int nIndex = -1;
        if (objAtom.getScrollAtom() == null) {
            nIndex = objAtom.getScriptIndex();
        }

        // The unscaled height is stored in the rect. The pixel height then goes to the layout
        // params, the view bottom and the base image view.
        objAtom.getRect().setHeight(setcalcheight);
        setcalcheight = Math.round(setcalcheight * GraphicLib.s_fScale);

        objAtom.getAtomView().getLayoutParams().height = (setcalcheight);
        objAtom.getAtomView().setBottom(objAtom.getAtomView().getTop() + setcalcheight);
        m_wndImageView.getLayoutParams().height = setcalcheight;

        if (m_objAttr.getBorderRadius() > 0) {
            float radius = m_objAttr.getBorderRadius() * GraphicLib.s_fScale;
            resource = GraphicLib.getRoundedCroppedBitmap(resource, objAtom.getRect(), radius);
        }
        if (m_objAttr.getClickEffect() > 0) {
            m_wndImageView.setImageDrawable(GraphicLib.getPressedColorRippleDrawable(Color.parseColor("#E7E7E7")
                    , GraphicLib.bitmapToDrawable(resource, objContext)));
        } else {
            m_wndImageView.setImageBitmap(resource);
        }
        objAtom.getAtomView().requestLayout();

        int nRowIndex = nIndex;
        // Bounds and form changes run 200 ms later on a Handler of the current thread.
        new Handler().postDelayed(() -> calandAnimate(plusheight, nRowIndex), 200);
    }

    /**
     * Replays the height change after 200 ms, and is skipped when either value is -1.
     */
    public void reCalandAnimate(int nPlusHeight, int nRowIndex) {
        if (nPlusHeight != -1 && nRowIndex != -1) {
            new Handler().postDelayed(() -> calandAnimate(nPlusHeight, nRowIndex), 200);
        }
    }

    /**
     * Forgets the bytes and the last local path, but keeps m_strUrlValue and the raw value.
     * Editable fields get the camera placeholder back, with a ripple if a click effect is on.
     */
    public void clearEmptyImage() {
        m_arData = null;
        m_strPath = "";
        m_wndImageView.setImageDrawable(null);
        m_wndImageView.setImageBitmap(null);

        if (!m_objAttr.getReadOnly()) {
            m_wndImageView.setImageResource(android.R.drawable.ic_menu_camera);
            if (m_objAttr.getClickEffect() > 0) {
                m_wndImageView.setImageDrawable(GraphicLib.getPressedColorRippleDrawable(Color.parseColor("#E7E7E7"), m_wndImageView.getDrawable()));
            }
        }
        drawBorder();
        m_wndImageView.invalidate();
    }
    /**
     * Picture types 0 and 4 center the image, types 1 and 5 stretch it, and type 3, type 2 and any
     * other value fit it centered. Only the base view is affected.
     */
    public void setScaleType() {
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

        switch (m_objAttr.getPictureType()) {
            case 0:
                scaleType = ImageView.ScaleType.CENTER;
                break;
            case 1:
                scaleType = ImageView.ScaleType.FIT_XY;
                break;
            case 3:
                scaleType = ImageView.ScaleType.FIT_CENTER;
                break;
            case 4:
                scaleType = ImageView.ScaleType.CENTER;
                break;
            case 5:
                scaleType = ImageView.ScaleType.FIT_XY;
                break;
            default:
                break;
        }

        m_wndImageView.setScaleType(scaleType);
    }

    public void setOriginPath(String strUri) {
        m_strOriginPath = strUri;
    }
    public String getOriginPath() {
        return m_strOriginPath;
    }

    /**
     * Returns the bytes, loading them on demand. When none are held and a source is known, the
     * background thread is interrupted and the source is read on the calling thread: an "http"
     * prefix is downloaded, anything else is read as a file. These are the source's raw bytes, not
     * Glide's re-encoding. A failure gives null.
     */
    public byte[] getImage() {
        if (m_arData == null && !StringLib.isEmpty(m_strUrlValue)) {
            if (m_objByteThread != null) {
                try {
                    m_objByteThread.interrupt();
                } catch (Exception e) {
                    if (m_objByteThread.isAlive()) {
                        Log.e("PictureAtom", "Failed to stop byte thread");
                    }
                }
            }

            try {
                if (m_strUrlValue.startsWith("http")) {
                    m_arData = getByteArrayImage(m_strUrlValue);
                } else {
                    m_arData = FileLib.getByteArray(new File(m_strUrlValue));
                }

            } catch (Exception e) {
                m_arData = null;
                Log.e("PictureAtom", "Cannot Get Byte");
            }
        }

        return m_arData;
    }
    /**
     * Reads the whole response one byte at a time through a buffered stream into a buffer that
     * starts at 1024 bytes and grows. Connection and read errors are thrown to the caller.
     */
    private byte[] getByteArrayImage(String strUrl) throws Exception {
        URL url = new URL(strUrl);
        InputStream stream = url.openConnection().getInputStream();
        BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(1024);

        int current = 0;
        while ((current = bufferedInputStream.read()) != -1) {
            byteArrayBuffer.append((byte) current);
        }
        return byteArrayBuffer.toByteArray();
    }

    public String getVarName() {
        return objAtom.getVarName();
    }
    public PictureAtom getAtom() {
        return objAtom;
    }

    /**
     * Adds nPlusHeight to the row's stored bounds rect, or creates a rect of just that height when
     * the row has none. For example, a stored height of 120 plus 50 becomes 170. The rect is
     * stored again, the model form grows by the same amount, and each BoundsStatus gets the new
     * height.
     */
    private void calandAnimate(int nPlusHeight, int nRowIndex) {
        Rectangle objBoundsRect;

        if (objAtom.getBoundsRect().get(nRowIndex) != null) {
            objBoundsRect = objAtom.getBoundsRect().get(nRowIndex);
            int orgHeight = objBoundsRect.getHeight();
            objBoundsRect.setHeight((orgHeight + nPlusHeight));
        } else {
            objBoundsRect = new Rectangle();
            objBoundsRect.setHeight(nPlusHeight);
        }

        // 애니메이션에 적용할 rect값 저장
        objAtom.addBoundsRect(nRowIndex, objBoundsRect, 0);

        // row 증가로 변경될 model의 높이에 대해 계산
        calculateModelView(nPlusHeight);

        //적용할 animation에 대해서 계산
        animateTheAtoms(nRowIndex);
    }
    /**
     * Only a MapModelActivity host is resized. The first view's form keeps its width and gets the
     * frame's form height plus nPlusHeight. It is flagged as a dynamic change, and the model view
     * is laid out again.
     */
    public void calculateModelView(int nPlusHeight) {
        LightJDoc objDocument = objAtom.getDocument();

        if (objDocument.getActivityCtx() instanceof MapModelActivity) {
            int nheight = objDocument.getFrameAttrib().getFormHeight();

            int setheight = Math.round(nPlusHeight);

            objDocument.getFirstView().getViewAttrib().setFormSize(objDocument.getFirstView().getViewAttrib().getFormWidth(), nheight + setheight);
            objDocument.getFirstView().getViewAttrib().setDynamicFormChange(true);

            ((MapModelActivity) objDocument.getActivityCtx()).getModelView().setInitLayout(objDocument.getActivityCtx());
            ((MapModelActivity) objDocument.getActivityCtx()).getModelView().requestLayout();
        }
    }
    /**
     * Gives each BoundsStatus in the attributes the row's stored height and skips entries of any
     * other type. A bounds rect must already exist for the row, which calandAnimate stores just
     * before calling this.
     */
    @Override
    public void animateTheAtoms(int nRowIndex) {
        PictureAttrib pictureAttrib = (PictureAttrib) objAtom.getAttrib();
        LightJDoc document = objAtom.getDocument();

        for (Object objAttrib : pictureAttrib.getBoundsStatus()) {
            if (objAttrib instanceof BoundsStatus) {
                BoundsStatus objBoundsStatus = (BoundsStatus) objAttrib;
                int nHeight = objAtom.getBoundsRect().get(nRowIndex).getHeight();
                objBoundsStatus.setBoundStatus(document, objAtom, nHeight, nRowIndex);
            }
        }
    }

    /**
     * Uploads a file as a multipart post with three parts. "file" has no MIME type and "userfile"
     * has the type found from the extension. "filename" holds the name as UTF-8 text. The method
     * returns true only on HTTP 200 and gives false on an IOException; runtime errors propagate.
     */
    public boolean executeHttpFileAction(String strUrl, String strFile, File objFile) {
        int nResult = HttpURLConnection.HTTP_INTERNAL_ERROR;
        boolean bRes = true;

        try {
            MimeOpener mimeOpener = new MimeOpener();
            // Digits are stripped from the extension before the MIME lookup, so "scan3.jpg" gives
            // "jpg" and "img.jp2" gives "jp". A name without a dot uses the whole name.
            String strExtension = strFile.substring(strFile.lastIndexOf(".") + 1);

            if (strExtension != null) {
                strExtension = strExtension.replaceAll("[0123456789]", "");
            }
            String strMime = mimeOpener.getMimeType(strExtension);
            URL objUrl = new URL(strUrl);

            // HTTPS goes through the SSL port with the default socket factory, and plain HTTP
            // through the post port. Both send the device's "mac" header.
            if (StringLib.isHttpSecure(strUrl)) {
                HttpsURLConnection objConnection = (HttpsURLConnection) DataService.createURLobj(objUrl, DataService.s_nSSLPort).openConnection();
                objConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                DataService.setPropertyUrlConnection(objConnection, 0);
                objConnection.setRequestProperty("mac", InstantService.s_strWifiMac);

                MultipartEntity multipartEntity = new MultipartEntity();
                FileBody fileBody = new FileBody(objFile, strMime);
                FileBody fileBodyByte = new FileBody(objFile);
                multipartEntity.addPart("file", fileBodyByte);
                multipartEntity.addPart("userfile", fileBody);

                Charset objCharset = Charset.defaultCharset();
                // If the text part cannot be built, the upload goes ahead without the "filename"
                // part.
                try {
                    objCharset = Charset.forName("utf-8");
                    multipartEntity.addPart("filename", new StringBody(strFile, objCharset));
                } catch (UnsupportedEncodingException e1) {
                }
                HttpLib.multipost(objConnection, multipartEntity);

                nResult = objConnection.getResponseCode();
                if (nResult != HttpURLConnection.HTTP_OK) {
                    bRes = false;
                }

                objConnection.disconnect();
            } else {
                HttpURLConnection objConnection = (HttpURLConnection) DataService.createURLobj(objUrl, DataService.s_nPostPort).openConnection();
                DataService.setPropertyUrlConnection(objConnection, 0);
                objConnection.setRequestProperty("mac", InstantService.s_strWifiMac);

                MultipartEntity multipartEntity = new MultipartEntity();
                FileBody fileBody = new FileBody(objFile, strMime);
                FileBody fileBodyByte = new FileBody(objFile);
                multipartEntity.addPart("file", fileBodyByte);
                multipartEntity.addPart("userfile", fileBody);

                Charset objCharset = Charset.defaultCharset();
                try {
                    objCharset = Charset.forName("utf-8");
                    multipartEntity.addPart("filename", new StringBody(strFile, objCharset));
                } catch (UnsupportedEncodingException e1) {
                }

                HttpLib.multipost(objConnection, multipartEntity);

                nResult = objConnection.getResponseCode();
                if (nResult != HttpURLConnection.HTTP_OK) {
                    bRes = false;
                }

                objConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            bRes = false;
        }

        return bRes;
    }

    /**
     * Fetches a URL and returns the open response stream, which the caller reads and closes. A
     * non-200 status gives null. Status codes of 400 and above make getInputStream throw, which
     * the IOException catch also turns into null.
     */
    public InputStream executeHttpFileGetAction(String strUrl) {
        URL objUrl;
        InputStream objStream = null;
        int nResult = HttpURLConnection.HTTP_INTERNAL_ERROR;

        try {
            objUrl = new URL(strUrl);

            if (StringLib.isHttpSecure(strUrl)) {
                HttpsURLConnection objConnection = (HttpsURLConnection) DataService.createURLobj(objUrl, DataService.s_nSSLPort).openConnection();

                objConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                DataService.setPropertyUrlConnection(objConnection, 0);

                objConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objConnection.setRequestProperty("mac", InstantService.s_strWifiMac);
                objStream = objConnection.getInputStream();
                nResult = objConnection.getResponseCode();

                if (nResult != HttpURLConnection.HTTP_OK) {
                    objStream = null;
                }
            } else {
                HttpURLConnection objConnection = (HttpURLConnection) DataService.createURLobj(objUrl, DataService.s_nPostPort).openConnection();
                DataService.setPropertyUrlConnection(objConnection, 0);

                objConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objConnection.setRequestProperty("mac", InstantService.s_strWifiMac);
                objStream = objConnection.getInputStream();
                nResult = objConnection.getResponseCode();

                if (nResult != HttpURLConnection.HTTP_OK) {
                    objStream = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            objStream = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            objStream = null;
        }
        return objStream;
    }
    /**
     * Stores bytes for this control's row and returns false, changing nothing, when the atom has
     * no scroll owner. In an ExtensionScrollAtom with a valid position, the first call writes the
     * bytes to a new temp PNG and deletes it if it came out empty. That path becomes the row's
     * value. When m_strUrlValue already holds a source, that value is stored for the row as it is.
     */
    public boolean updateScrollvalue(final byte[] arData) {
        Scrollable objScrollable = objAtom.getScrollAtom();
        if (objScrollable != null) {
            if (objScrollable instanceof ExtensionScrollAtom) {
                ExtensionScrollAtom recyclerScrollAtom = (ExtensionScrollAtom) objScrollable;
                int pos = (recyclerScrollAtom).getViewPosition(this);
                if (pos >= 0) {
                    //if scroll image is first imageview update, make filename
                    if (StringLib.isEmpty(m_strUrlValue)) {
                        String path = FileLib.getTempPath() + "/" + getVarName() + "_" + System.currentTimeMillis() + ".png";
                        m_strUrlValue = path;
                        m_strOriginPath = path;

                        try {
                            FileLib.deleteFile(new File(path));
                            FileLib.writeFile(new File(path), arData);

                            if (new File(path).length() == 0) {
                                FileLib.deleteFile(new File(path));
                            }
                        } catch (IOException e) {
                            Log.e("PictureofAtom", "파일 생성 실패.");
                        }
                    }
                    recyclerScrollAtom.setValue(pos, objAtom.getVarName(), m_strUrlValue);
                }
            } else {
                // In other scroll owners, nothing is stored per row. Instead, when the selected
                // row is the last control row, the atom moves on, so 3 rows with row 2 selected
                // calls moveNextAtom.
                int rowCount = objScrollable.getControl().getControlRowCount();
                int nCurrentIndex = objScrollable.getSelectedRow();

                if (nCurrentIndex + 1 >= rowCount) {
                    objAtom.moveNextAtom(getScrollRowPos());
                }
            }

            // The bytes are kept whenever a scroll owner exists, even when the adapter position
            // was invalid.
            m_arData = arData;
            return true;
        }
        return false;
    }

    /**
     * Shows row bytes without rounding or ripple. Type 5 still resizes the atom, and other types
     * reapply the scale type. Null or empty bytes clear the field, and runtime errors are printed
     * and swallowed.
     */
    public void setScrollImage(final byte[] arData, final int nRowIndex) {

        // create bitmap image
        try {
            if (arData != null && arData.length > 0) {
                Glide.with(objContext).load(arData).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (m_objAttr.getPictureType() == 5) {
                            setHorzScrollMatchImage(resource);
                        } else {
                            setScaleType();
                            m_wndImageView.setImageBitmap(resource);
                        }
                    }
                });

                m_arData = arData;
            } else {
                clearEmptyImage();
            }
        } catch (RuntimeException e) {
            // if there is a runtime error, do nothing
            e.printStackTrace();
        }

    }
    /**
     * Returns the touch view when one exists, so setValue's initial clear affects the touch view
     * for picture type 4 rather than the base view.
     */
    public ImageView getImageView() {
        if (m_readOnlyImageView != null) {
            return m_readOnlyImageView;
        } else {
            return m_wndImageView;
        }
    }
}
