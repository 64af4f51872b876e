/*
 * Backs a script-driven image atom: it builds DecorImageofAtom views, either the single main view
 * m_wndImage or one view per row inside a scroll atom, and fills them from a file path or from an
 * image key held in its DecorImgAttrib. Files are decoded by makeBitmapImage, which applies rotate
 * and flip and then either pushes the bitmap into m_wndImage or stores it in m_objCustomBitmap, so
 * drawView, drawItem and the path setters read that shared field after calling it. Click,
 * long-click, touch and drop handlers forward user input to the document's numbered script
 * actions. Script reads and writes arrive as numeric IDs through getProperty, setProperty and
 * action, which map short aliases onto the 26x and 28x IDs handled by get_ImageProperty and
 * set_ImageProperty. createControl(Context) must run first, since several members use m_wndImage
 * without a null check.
 */
package com.bralador.pqbos.topatom;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.bralador.lib.library.FileLib;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.control.DecorImageofAtom;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.pqcore.topapp.gdi.ObjectImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Look subclass whose state is split between the attribute object (path, key, display, rotate,
 * flip, hidden) and the fields below, which hold decode results, the temp JPEG path and the drag
 * setting.
 */
public class DecorImage extends Look {
	/**
	 * Main view, set by createControl(Context); null until then, and the target of every setter
	 * that takes no row.
	 */
	protected DecorImageofAtom m_wndImage = null;
	/**
	 * Bitmap from the last makeBitmapImage call made outside the ExtensionScrollAtom case, or
	 * copied from the attribute cache in drawItem; dropped in onDestroyProc.
	 */
	private Bitmap m_objCustomBitmap = null;
	/**
	 * Set only when an image-key bitmap is applied, then passed to expandImage on each click.
	 */
	private int m_nDisplayType;
	/**
	 * Written by script property 841 or 19 and read by the long-click handler each time it fires.
	 */
	private boolean m_bDragEnable=false;
	/**
	 * Path of the JPEG copy written when the display type equals 100; passed to expandImage, used
	 * as a fallback in makeBitmapImage, and its folder is deleted in onDestroyProc.
	 */
	private String m_strpath;
	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		super.serialize(ar);
	}
	/**
	 * create a window atom;
	 */
	public void createWindowAtom(Context context, ViewGroup rootLayout) {
		super.createWindowAtom(context, rootLayout); 
	}

	protected View createControl(Context context) {
		// Uses the document's activity context, not the passed one; the field must be assigned
		// before drawView(null, -1) runs, since a null view makes drawView paint m_wndImage.
		m_wndImage =  new DecorImageofAtom(m_objDoc.getActivityCtx(), this);
		//set the StyleType of ImageView  and the Display Type.
		m_wndImage.setLandStyle(getAttrib(), 1);
		// Row -1 keeps makeBitmapImage out of its per-row lookup, so the main view records the
		// path.
		drawView(null, -1);
		setEventListener(m_wndImage);
		return m_wndImage;
	}
	/**
	 * in list of scroll atom, child view creation
	 */
	protected android.view.View createControl(Context context, int nRow, int nCol) {
		// Unlike the single-view overload this leaves m_wndImage alone; each row gets its own
		// view, positioned by setScrollPosition before drawView paints it for that row.
		DecorImageofAtom wndImg = new DecorImageofAtom(context, this);
		//set the StyleType of ImageView  and the Display Type.
		wndImg.setLandStyle(getAttrib(), 1);
		wndImg.setScrollPosition(nRow, nCol);
		drawView(wndImg, nRow);
		setEventListener(wndImg);
		wndImg.invalidate();
		return wndImg;
	}
	/**
	 * set a Layout to a Control;
	 */
	public void resetLayout(boolean bShowControl) {
		super.resetLayout(bShowControl);
			// Layout params are reset only for the main view, and only when the frame is in
			// horizontal mode.
			if(m_wndImage != null)
				if(m_objDoc.getFrameAttrib().isHorizontalView())
					m_wndImage.resetLayoutParams();
	}

	/**
	 * move the rectangle position of the current atom;
	 */
	public void moveControl(View wndAtom, Rectangle rcAtom) {
		super.moveControl(wndAtom, rcAtom);
		// Runs after super.moveControl, so setRect receives m_rc as it stands after that call.
		this.setRect(m_rc); 
	}
	/**
	 * the some of events will be added if the image ornament is defined;
	 * @param wndImage
	 */
	
	protected void setEventListener(final DecorImageofAtom wndImage) {
		//put the event listener;
		if(this.getScrollAtom()==null) {
		// Only atoms outside a scroll atom accept drops; the tag set here is the var name that a
		// long-click drag carries as its ClipData item text.
		wndImage.setTag(this.getVarName());
		wndImage.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				// Only ACTION_DROP runs a script; every drag event still returns true, which keeps
				// this view receiving the rest of the drag.
				if (event.getAction() == DragEvent.ACTION_DROP) {
					Log.d("DragClickListener","ACTION_DROP");
					String[] args = new String[2];
					ClipData data = event.getClipData();
					// The clip label, which the dragging atom sets to its proper var, becomes
					// args[0], with this atom's proper var as args[1], for script action 46 at
					// index -1.
					CharSequence charSequence = data.getDescription().getLabel();
					args[0] = charSequence.toString();
					args[1] = getAttrib().getProperVar();
					m_objDoc.executeScriptAction(-1, 46, args, false);
				} 
				return true;
			}
		});
		}
		wndImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Click order: animation 100, this atom's action 53 (its after-action runs only
				// when the first call does not return -1), the group atom's action 53 with args
				// "2" and the var name, the scroll atom's row click script, and finally
				// expandImage.
				PlayAnimation(100);
				int ret = m_objDoc.executeScriptAction(m_nScrIndex,  53, null, true);
				if(-1 != ret)
					m_objDoc.executeScriptAfterAction(m_nScrIndex,  53, null);
				if(groupAtomindex != -1) {
					String[] args= new String[2];
					args[0] = "2";
					args[1] = getVarName();
					m_objDoc.executeScriptAction(groupAtomindex, 53, args , false);
				}
				if(getScrollAtom()!=null && getScrollAtom() instanceof ExtensionScrollAtom)
				{
					ExtensionScrollAtom scroll = (ExtensionScrollAtom) getScrollAtom();
					// A position of -1 falls back to the scroll atom's selected row before the row
					// click script runs.
					int row = scroll.getViewPosition(view);
					if(row == -1) {
						row = getScrollAtom().getSelectedRow();
					}
					scroll.scrollClickScript(row,getVarName());
				}
				((DecorImageofAtom) view).expandImage(m_nDisplayType,m_strpath);
			}
		});
		wndImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Every event reaches the gesture detector first; down, up and move then report
				// consumed, while other actions return false.
				wndImage.getGestureDetector().onTouchEvent(motionEvent);
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						return true;
				}
				return false;
			}
		});
		wndImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Animation 101 plays on every long click, whether or not a drag follows.
				PlayAnimation(101);
				// m_bDragEnable is read at long-click time. The drag starts only when it is set,
				// after a 100 ms vibration.
				if(m_bDragEnable){
					// The drag payload: item text is the view's tag and the ClipData label is the
					// proper var of the atom owning v, which the drop handler reads back as
					// args[0].
					ClipData.Item item = new ClipData.Item((CharSequence)v.getTag());
					String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
					ClipData data =  new ClipData(((DecorImageofAtom)v).getDecoImageAtom().getAttrib().getProperVar(), mimeTypes, item);
					View.DragShadowBuilder dragshadow = new View.DragShadowBuilder(v);
					Vibrator vibrator = (Vibrator) m_objDoc.getActivityCtx().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
					// v itself is passed as the local state of the drag.
					v.startDrag(data, dragshadow, v, 0);
				}
				// Script action 50 runs whether or not a drag started, with its after-action gated
				// on a result other than -1.
				int ret = m_objDoc.executeScriptAction(m_nScrIndex,  50, null, true);
				if(-1 != ret)
					m_objDoc.executeScriptAfterAction(m_nScrIndex,   50, null);
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});


	}

	/**
	 * Paints m_wndImage when wndImg is null, otherwise the given row view. An existing file at the
	 * resolved path wins: GIFs go to setGifImage and other files go through makeBitmapImage; when
	 * no file exists there it falls back to the attribute's image key.
	 */
	public void drawView(DecorImageofAtom wndImg, int nRow) {
		DecorImgAttrib ai = (DecorImgAttrib) getAttrib();
		String imgPath = ai.getImagePath();
		imgPath = FileLib.getRealFilepath(imgPath, m_objDoc.getProjectName());
		// An empty resolved path returns at once, so the image-key fallback below runs only when a
		// path is set but no file exists at it.
		if(StringLib.isEmpty(imgPath))
			return;
		Bitmap targetbitmap = null;
		if(!StringLib.isEmpty(imgPath)&&new File(imgPath).exists()){
			// The unresolved attribute path is passed because makeBitmapImage resolves it again;
			// for a local GIF it returns null and only the GIF call below shows anything.
			targetbitmap = makeBitmapImage(ai.getImagePath(),nRow);
			// Lower-cased with Locale.ROOT, so "a.GIF" also takes the GIF branch.
			if(imgPath.toLowerCase(Locale.ROOT).endsWith("gif")){
				if(wndImg==null)
					m_wndImage.setGifImage(imgPath);
				else
					wndImg.setGifImage(imgPath);
			}else{
				// Outside an ExtensionScrollAtom the image comes from the m_objCustomBitmap side
				// effect of makeBitmapImage, not from the returned value.
				if(getScrollAtom() instanceof ExtensionScrollAtom && m_wndImage!=null){
					if(wndImg==null)
						m_wndImage.setImage(targetbitmap);
					else
						wndImg.setImage(targetbitmap);
				}else{
					// The attribute is handed m_objCustomBitmap even when it is null, but the view
					// is updated only for a non-null bitmap.
					ai.setBitmapImage(m_objCustomBitmap);
					if(m_objCustomBitmap!=null){
						if(wndImg==null)
							m_wndImage.setImage(m_objCustomBitmap);
						else
							wndImg.setImage(m_objCustomBitmap);
					}
				}
			}
		}else{
			// Key fallback: a key below 0, or no ObjectImage for it, leaves the view unchanged.
			int imgkey = ai.getImageKey();
			if(-1 < imgkey) {		
				ObjectImage objImg = ai.getImage(imgkey);			
				if(objImg != null) {				
					// GIF detection here uses the ObjectImage's own path and is case-sensitive on
					// ".gif".
					if(objImg.getImagePath().endsWith(".gif")){
						// GIF bytes go to setGifImage; when that throws, or no bytes exist, the
						// static bitmap is shown instead with the same display-type and JPEG-copy
						// steps as the plain branch.
						byte[] bytearray = objImg.getByteImage();
						if(bytearray!=null)
							try {
								if(wndImg!=null)
									wndImg.setGifImage(bytearray);
								else
									m_wndImage.setGifImage(bytearray);
							}catch (Exception ex) {
								Bitmap img = objImg.getImage();
								if(img!=null) {
									m_nDisplayType = ai.getDisplayType();
									if(ai.getDisplayType() == 100) {
										m_strpath = saveBitmaptoJpeg(img, getVarName());
									}
									if(wndImg!=null)
										wndImg.setImage(img);
									else
										m_wndImage.setImage(img);
								}
							}
						else{
							Bitmap img = objImg.getImage();
							if(img!=null) {
								m_nDisplayType = ai.getDisplayType();
								if(ai.getDisplayType() == 100) {
									m_strpath = saveBitmaptoJpeg(img, getVarName());
								}
								if(wndImg!=null)
									wndImg.setImage(img);
								else
									m_wndImage.setImage(img);
							}
						}
					}else{
						Bitmap img = objImg.getImage();
						if(img!=null) {
							m_nDisplayType = ai.getDisplayType();
							if(ai.getDisplayType() == 100) {
								m_strpath = saveBitmaptoJpeg(img, getVarName());
							}
							// Rotate and flip apply only in the non-GIF key branch, and only after
							// the JPEG copy is written, so the saved copy keeps the untransformed
							// image.
							img = updateRotateType(img, ai.getRotateType());
							img = updateFlipType(img, ai.getFlipType());
							if(wndImg!=null)
								wndImg.setImage(img);
							else
								m_wndImage.setImage(img);
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the image-key logic of drawView's fallback without checking any file path;
	 * set_ImageProperty(264) calls it right after storing a new key.
	 */
	public void drawViewImageKey(DecorImageofAtom wndImg) {
		DecorImgAttrib ai = (DecorImgAttrib) getAttrib();
		int imgkey = ai.getImageKey();
		if(-1 < imgkey) {
			ObjectImage objImg = ai.getImage(imgkey);
			if(objImg != null) {
				if(objImg.getImagePath().endsWith(".gif")){
					byte[] bytearray = objImg.getByteImage();
					if(bytearray!=null)
						try {
							if(wndImg!=null)
								wndImg.setGifImage(bytearray);
							else
								m_wndImage.setGifImage(bytearray);
						}catch (Exception ex) {
							Bitmap img = objImg.getImage();
							if(img!=null) {
								m_nDisplayType = ai.getDisplayType();
								if(ai.getDisplayType() == 100) {
									m_strpath = saveBitmaptoJpeg(img, getVarName());
								}
								if(wndImg!=null)
									wndImg.setImage(img);
								else
									m_wndImage.setImage(img);
							}
						}
					else{
						Bitmap img = objImg.getImage();
						if(img!=null) {
							m_nDisplayType = ai.getDisplayType();
							if(ai.getDisplayType() == 100) {
								m_strpath = saveBitmaptoJpeg(img, getVarName());
							}
							if(wndImg!=null)
								wndImg.setImage(img);
							else
								m_wndImage.setImage(img);
						}
					}
				}else{
					Bitmap img = objImg.getImage();
					if(img!=null) {
						m_nDisplayType = ai.getDisplayType();
						if(ai.getDisplayType() == 100) {
							m_strpath = saveBitmaptoJpeg(img, getVarName());
						}
						img = updateRotateType(img, ai.getRotateType());
						img = updateFlipType(img, ai.getFlipType());
						if(wndImg!=null)
							wndImg.setImage(img);
						else
							m_wndImage.setImage(img);
					}
				}
			}
		}
	}

	/**
	 * Maps rotate types 1, 2 and 3 to 90, 180 and 270 degrees; any other value, 0 included,
	 * returns the same bitmap object. For example set_ImageProperty turns script value 1138 into
	 * 1138 - 1137 = 1, a 90 degree turn.
	 */
	public Bitmap updateRotateType(Bitmap bitmap, int nRotateType) {
		switch(nRotateType) {
			case 1: // 90'
				bitmap = GraphicLib.getRotateBitmap(bitmap, 90f);
				break;
			case 2: // 180'
				bitmap = GraphicLib.getRotateBitmap(bitmap, 180f);
				break;
			case 3: // 270'
				bitmap = GraphicLib.getRotateBitmap(bitmap, 270f);
				break;
			default:
				break;
		}
		return bitmap;
	}

	/**
	 * Passes flip types 1 to 3 to GraphicLib unchanged; any other value returns the input bitmap.
	 */
	public Bitmap updateFlipType(Bitmap bitmap, int nFlipType) {
		switch(nFlipType) {
			case 1:
				bitmap = GraphicLib.getFlipBitmap(bitmap, 1);
				break;
			case 2:
				bitmap = GraphicLib.getFlipBitmap(bitmap, 2);
				break;
			case 3:
				bitmap = GraphicLib.getFlipBitmap(bitmap, 3);
				break;
			default:
				break;
		}
		return bitmap;
	}

	/**
	 * the session is called when the current object is deleted;
	 */
	public void onDestroyProc() {
		// Drops the bitmap reference and deletes the folder of the JPEG copy, so for m_strpath
		// "dir/img.jpg" it passes "dir"; a path without "/" deletes nothing. Any exception is
		// logged and swallowed so destruction carries on.
		super.onDestroyProc();
		if(m_objCustomBitmap != null)
			m_objCustomBitmap = null;
		try{
			if(!StringLib.isEmpty(m_strpath)
					&&m_strpath.lastIndexOf("/")!=-1) {
				deleteTempFiles(m_strpath.substring(0,m_strpath.lastIndexOf("/")));
			}
		}catch(Exception e){
			Log.e("DecorImage","Error on Deleting Temp Files");
		}
	}

	/**
	 * draw the Item of the graphic object on Canvas;
	 */
	public void drawItem(Paint pPaint, Canvas pCanvas, Rect rc) {
		// Draw order: attribute-cached bitmap, else a fresh decode, else the image-key bitmap.
		DecorImgAttrib ai = (DecorImgAttrib)getAttrib();
		m_objCustomBitmap = ai.getBitmapImage();
		if(m_objCustomBitmap==null) {
			// The return value is ignored. makeBitmapImage fills m_objCustomBitmap as a side
			// effect, and the next line caches that in the attribute so later draws skip decoding.
			makeBitmapImage(ai.getImagePath(),-1);
			ai.setBitmapImage(m_objCustomBitmap);
		}
		// The pen-filled rectangle is drawn first, so the image paints over it.
		if(ai.isPenFill()) {
			GraphicLib.setPenStyle(pPaint, ai.getPen(ai.getPenKey()));
			pCanvas.drawRect(rc,pPaint);
		}
		if(m_objCustomBitmap != null){
			GraphicLib.drawImageRect(pPaint, pCanvas, m_objCustomBitmap, rc);
		}else {
			// Reached only when no file bitmap exists; a missing key or image draws nothing beyond
			// the optional fill.
			int imgkey = ai.getImageKey();

			if(-1 < imgkey ) {			
				//we get the image in here;
				ObjectImage objImg = ai.getImage(imgkey);			
				if(objImg != null) {
					Bitmap img = objImg.getImage();
					if(img != null)
						GraphicLib.drawImageRect(pPaint, pCanvas, img, rc);
				}
			}			
		}
		// Calls this class's invalidate, which also syncs the main view's visibility with the
		// hidden flag.
		invalidate();
	}

	/**
	 * set the value of the property
	 * @param strValue
	 */
	public void setValue(String strValue, int nRow) {
		// Stores the path in the attribute and on the main view for the given row, without
		// decoding; set_ImageProperty calls makeBitmapImage afterwards for that.
		super.setValue(strValue);
		DecorImgAttrib ai = (DecorImgAttrib) getAttrib();
		ai.setImagePath(strValue);
		m_wndImage.setValue(strValue, nRow);
	}
	/**
	 * make a bitmap image from a image path.
	 */
	private Bitmap makeBitmapImage(String strImagePath, int nRow) {
		// Returns the decoded, rotated and flipped bitmap, or null for an empty path, a local GIF
		// path, a missing file or an empty project name.
		Bitmap bmp=null;
		if(!StringLib.isEmpty(strImagePath)) {
			String strCurrentPath = null;

			strCurrentPath =FileLib.getRealFilepath(strImagePath, getProjectName());
			// Paths containing "http" skip this early return; only local paths ending in ".gif"
			// return null here.
			if (!strCurrentPath.contains("http")) {
				if(strCurrentPath.endsWith(".gif")) //for GIF image
					return null;
			}

			if(m_strpath == null && (strCurrentPath == null || strCurrentPath.isEmpty()==true))
				return null;

			// An empty resolved path falls back to the previous m_strpath.
			if(strCurrentPath.isEmpty() && m_strpath != null )
				strCurrentPath = m_strpath;

			String proName = m_objDoc.getEnvironmentInfo().getProjectName();
			if (StringLib.isEmpty(proName) != true) {
				String strPath = FileLib.getProjectPath(proName);
				// Tries the path relative to the project folder first, then the path as given.
				File file = new File(strPath, strCurrentPath);
				if(!file.exists()) {
					file = new File(strCurrentPath);
				}
				if (file.exists()) {
					try {
						DecorImgAttrib deco = (DecorImgAttrib)getAttrib();
						// Scoped-storage files are read through a stream from the document's
						// context; others are decoded straight from their absolute path.
						if(FileLib.isScopedStorage(m_objDoc.getContext(),file))
							bmp = BitmapFactory.decodeStream(FileLib.openInputStream(m_objDoc.getContext(), file));
						else
							bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
						bmp = updateRotateType(bmp, deco.getRotateType());
						bmp = updateFlipType(bmp, deco.getFlipType());
						// In an ExtensionScrollAtom with a main control, the bitmap goes straight
						// to that view and m_objCustomBitmap keeps its old value. Callers that
						// read m_objCustomBitmap afterwards rely on this split.
						if(getScrollAtom() instanceof ExtensionScrollAtom && m_wndImage!=null)
							m_wndImage.setImage(bmp);
						else
							m_objCustomBitmap = bmp;
						// The attribute's display type is pushed to the main view after every
						// successful decode.
						if(m_wndImage!=null)
							m_wndImage.updateDisplayType(deco.getDisplayType());
						// For a real row in an ExtensionScrollAtom the row view is looked up under
						// "row:varName", for example "3:img1" for row 3; when found it gets the
						// path and bitmap and the list refreshes. In every other case the main
						// view records the path.
						if(getScrollAtom() instanceof ExtensionScrollAtom && nRow!=-1){
							ExtensionScrollAtom list = (ExtensionScrollAtom) getScrollAtom() ;
							DecorImageofAtom wndImg = (DecorImageofAtom) list.getChangedPropertyView().get(nRow + ":" + getVarName());
							if(wndImg!=null){
								wndImg.setDecorImagerPath(strCurrentPath);
								wndImg.setImage(bmp);
								list.getControl().recyclerNotify();
							}
						}else
							m_wndImage.setDecorImagerPath(strCurrentPath);
					}catch(OutOfMemoryError e) {
						// Out of memory clears the cached bitmap instead of propagating; a missing
						// file is only printed.
						m_objCustomBitmap = null;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bmp;
	}


	/**@param wNameID the action ID
	 * @param pvaArgs the action arguments

	 * @param pValue the return value
	 * @throws PQScriptException
	 */
	@Override
	public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue,int nScrollRowIndex) throws PQScriptException {
		// Row-aware read: the image IDs and their short aliases 0 to 5 and 20 go to
		// get_ImageProperty with the row, so a scroll atom answers from that row's view. Any other
		// ID falls to the three-argument overload, which ignores the row.
		switch( wNameID )
		{
			case 0:
				return get_ImageProperty( 265, pvaArgs, pValue,nScrollRowIndex );
			case 1:
				return get_ImageProperty( 281, pvaArgs, pValue,nScrollRowIndex );
			case 2:
				return get_ImageProperty( 282, pvaArgs, pValue,nScrollRowIndex );
			case 3:
				return get_ImageProperty( 266, pvaArgs, pValue,nScrollRowIndex );
			case 4:
				return get_ImageProperty( 283, pvaArgs, pValue,nScrollRowIndex );
			case 5:
				return get_ImageProperty( 284, pvaArgs, pValue,nScrollRowIndex );
			case 20:
				return get_ImageProperty( 264, pvaArgs, pValue,nScrollRowIndex );

			case 264:
				return get_ImageProperty( 264, pvaArgs, pValue,nScrollRowIndex );
			case 265:
				return get_ImageProperty( 265, pvaArgs, pValue,nScrollRowIndex );
			case 266:
				return get_ImageProperty( 266, pvaArgs, pValue,nScrollRowIndex );

			case 281:
				return get_ImageProperty( 281, pvaArgs, pValue,nScrollRowIndex );
			case 282:
				return get_ImageProperty( 282, pvaArgs, pValue,nScrollRowIndex );
			case 283:
				return get_ImageProperty( 283, pvaArgs, pValue,nScrollRowIndex );
			case 284:
				return get_ImageProperty( 284, pvaArgs, pValue,nScrollRowIndex );
			default:
				return this.getProperty( wNameID, pvaArgs, pValue );
		}
	}

	@Override
	public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
		// Row-less read using row -1. 841 and 19 answer directly with the drag flag; 251, 286, 300
		// to 304 and their short aliases 14, 18, 15, 16, 11, 12, 13 go to the base helpers;
		// unknown IDs return 3.
		switch( wNameID )
		{	
		case 0:
			return get_ImageProperty( 265, pvaArgs, pRetVal, -1 );
		case 1:
			return get_ImageProperty( 281, pvaArgs, pRetVal, -1 );
		case 2:
			return get_ImageProperty( 282, pvaArgs, pRetVal, -1 );
		case 3:
			return get_ImageProperty( 266, pvaArgs, pRetVal, -1 );
		case 4:
			return get_ImageProperty( 283, pvaArgs, pRetVal, -1 );
		case 5:
			return get_ImageProperty( 284, pvaArgs, pRetVal, -1 );

		case 251:
		case 14:
			return get_AtomProperty( 251, pvaArgs, pRetVal );

		//Atom's Attribute
		case 286:
		case 18:
			return get_GdiProperty( 286, pvaArgs, pRetVal );

		case 841:
		case 19:
		{
			pRetVal.setValue(m_bDragEnable);
			return 0;
		}
		case 11:
			return get_RefProperty( 302, pvaArgs, pRetVal );
		case 12:
			return get_RefProperty( 303, pvaArgs, pRetVal );
		case 13:
			return get_RefProperty( 304, pvaArgs, pRetVal );
		case 15:
			return get_AtomProperty( 300, pvaArgs, pRetVal );
		case 16:
			return get_AtomProperty( 301, pvaArgs, pRetVal );
		case 20:
			return get_ImageProperty( 264, pvaArgs, pRetVal, -1 );

		case 264:
			return get_ImageProperty( 264, pvaArgs, pRetVal, -1 );
		case 265:
			return get_ImageProperty( 265, pvaArgs, pRetVal, -1 );
		case 266:
			return get_ImageProperty( 266, pvaArgs, pRetVal, -1 );
		case 281:
			return get_ImageProperty( 281, pvaArgs, pRetVal, -1 );
		case 282:
			return get_ImageProperty( 282, pvaArgs, pRetVal, -1 );
		case 283:
			return get_ImageProperty( 283, pvaArgs, pRetVal, -1 );
		case 284:
			return get_ImageProperty( 284, pvaArgs, pRetVal, -1 );

		case 300:
			return get_AtomProperty( 300, pvaArgs, pRetVal );
		case 301:
			return get_AtomProperty( 301, pvaArgs, pRetVal );
		case 302:
			return get_RefProperty( 302, pvaArgs, pRetVal );
		case 303:
			return get_RefProperty( 303, pvaArgs, pRetVal );
		case 304:
			return get_RefProperty( 304, pvaArgs, pRetVal );
		default: 
			return 3;
		}
	}

	/**
	 * looked up a image property when a scripting engine processing
	 */
	public int get_ImageProperty(Integer wNameID, CVariantX[] pvaArgs, CVariantX pValue, int nRowIndex) {
		// Reads from the main view, or from the row's view when a scroll atom exists, and takes
		// the attribute of the atom that view belongs to. Returns 7 for a null attribute, 3 for
		// unlisted IDs, 0 otherwise.
		Scrollable scroll =  getScrollAtom();
		DecorImageofAtom listItem = m_wndImage;
		if (scroll != null) {
			if (scroll instanceof ExtensionScrollAtom)
				listItem = (DecorImageofAtom) ((ExtensionScrollAtom)scroll).getAtomView(this,nRowIndex,false);
			else
				listItem = (DecorImageofAtom)scroll.getAtomView(this, nRowIndex);
		}
		DecorImgAttrib attrib = (DecorImgAttrib) listItem.getDecoImageAtom().getAttrib();
		if (attrib == null) return 7;
			
		switch( wNameID )
		{
		case 265:
			// The path comes from the view, not the attribute, so it reflects the last
			// setDecorImagerPath call on that view.
			pValue.setValue(listItem.getDecorImagePath());
			break;

		case 264:
			pValue.setValue(attrib.getImageKey());
			break;

		case 266:
			// Display type is reported with offset 1097, so type 3 reads as 1100.
			pValue.setValue(attrib.getDisplayType() + 1097);
			break;
		case 281:
			pValue.setValue(attrib.isCheckWeb() );
			break;
		case 282:
			// Alignments 1, 2, 4, 16, 32, 64, 256, 512 and 1024 map in order to 1110 through 1118;
			// any other value leaves pValue unset and still returns 0.
			int align = attrib.getImageAlign();
			switch(align)
			{
				case 1:
					pValue.setValue(1110);
					break;						
				case 2:
					pValue.setValue(1111);
					break;						
				case 4:
					pValue.setValue(1112);
					break;									
				case 16:
					pValue.setValue(1113);
					break;							
				case 32:
					pValue.setValue(1114);
					break;						
				case 64:
					pValue.setValue(1115);
					break;
				case 256:
					pValue.setValue(1116);
					break;
				case 512:
					pValue.setValue(1117);
					break;
				case 1024:
					pValue.setValue(1118);
					break;

			}
			break;
		case 283:
			// Rotate and flip use offsets 1137 and 1119, so rotate type 2 reads as 1139 and flip
			// type 1 as 1120.
			pValue.setValue(attrib.getRotateType() + 1137);
			break;
		case 284:
			pValue.setValue(attrib.getFlipType() + 1119);
			break;
		default: 
			return 3;
		}
		return 0;
	}
	
	/**
	 * setting a image property when scripting engine was processing;
	 */
	public int set_ImageProperty(Integer wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
		// Row-less write against the main view and this atom's attribute; IDs without a case, 281
		// and 282 among them, return 3.
		DecorImgAttrib attrib = (DecorImgAttrib) getAttrib();
		String strPath = null;
		switch( wNameID )
		{
		case 306:
			// 306 is the move action reached from action().
			raw_MoveAtom( pvaArgs, pValue );
			break;
		case 265: // 이미지의 경로를 재지정하는 기능입니다. 
			// Order: setValue stores the path, makeBitmapImage decodes into m_objCustomBitmap (or
			// straight into m_wndImage inside an ExtensionScrollAtom), the attribute cache takes
			// the field, and the view shows it only when it is non-null.
			strPath = pValue.toStringX();
			setValue(strPath, -1);
			makeBitmapImage(strPath, -1);
			DecorImgAttrib doi = (DecorImgAttrib) getAttrib();
			doi.setBitmapImage(m_objCustomBitmap);
			m_wndImage.setDecorImagerPath(strPath);
			if(m_objCustomBitmap!=null)
				m_wndImage.setImage(m_objCustomBitmap);
			fireModelViewInvalidate();
			break;
		case 286:
		{
			boolean bHidden = pValue.toBoolean();
			// Hiding goes through the attribute, so invalidate below turns it into GONE or
			// VISIBLE.
			m_pAttrib.setHidden(bHidden);
			fireModelViewInvalidate();
			invalidate();
			break;
		}
		case 266: // 이미지의 형태를 변경하는 기능입니다. 
			int nDisplayType = pValue.toInt();
			// This is the inverse of the get offset, for example 1098 becomes display type 1.
			nDisplayType -= 1097;
			attrib.setDisplayType(nDisplayType);
			m_wndImage.updateDisplayType(nDisplayType);
			break;
		case 264:
			int imgkey = pValue.toInt();
			// Stores the new key in GDI slot 3 before redrawing from it.
			attrib.setGDIKey(3, imgkey);
			drawViewImageKey(m_wndImage);
			break;
		case 283:

			int nRotate = pValue.toInt();
			// Rotation is applied to whatever bitmap the view shows now and is not stored in the
			// attribute, so writing 1138 twice turns the image 180 degrees in total while a read
			// of 283 still reports the old type.
			Bitmap resultBitmap = updateRotateType(m_wndImage.getImage(), nRotate - 1137);
			m_wndImage.setImage(resultBitmap);
			break;
		case 284:
			int nFlip = pValue.toInt();
			// Flip works the same way on the current view bitmap, with offset 1119 removed first.
			Bitmap bitmap = updateFlipType(m_wndImage.getImage(), nFlip - 1119);
			m_wndImage.setImage(bitmap);
			break;
		default: 
			return 3;
		}
		return 0;
	}

	public int set_ImageProperty(Integer wNameID, CVariantX[] pvaArgs, CVariantX pValue,int nRowIndex) {
		// Row-aware write that needs a scroll atom. In an ExtensionScrollAtom the row's view is
		// fetched and registered as changed under its tag; other scroll atoms hand back the row
		// view directly. Only 265 and 286 are handled.
		DecorImgAttrib attrib = (DecorImgAttrib) getAttrib();
		String strPath = null;
		DecorImageofAtom listItem=null;
		Scrollable scroll =  getScrollAtom();
		boolean isScroll = false;
		if(scroll instanceof ExtensionScrollAtom){
			ExtensionScrollAtom listview = (ExtensionScrollAtom)scroll;
			listItem = (DecorImageofAtom) listview.getAtomView(this,nRowIndex,false);
			listview.addChangedPropertyView(nRowIndex,(String)listItem.getTag(),listItem);
			isScroll = true;
		}else
			listItem = (DecorImageofAtom)scroll.getAtomView(this, nRowIndex);
		switch( wNameID )
		{
	
		case 265: // 이미지의 경로를 재지정하는 기능입니다.
			// Inside an ExtensionScrollAtom nothing is decoded: the row view gets the path and, if
			// present, m_objCustomBitmap.
			if(isScroll){
				strPath = pValue.toStringX();
				listItem.setValue(strPath,nRowIndex);
				listItem.setDecorImagerPath(strPath);
				// m_objCustomBitmap here is whatever bitmap was last built for this atom, not one
				// decoded from strPath.
				if(m_objCustomBitmap!=null)
					listItem.setImage(m_objCustomBitmap);
				fireModelViewInvalidate();
			}else{
				strPath = pValue.toStringX();
				// Outside an ExtensionScrollAtom the path is decoded for the row, the attribute
				// cache takes m_objCustomBitmap, and the row view shows it when non-null.
				setValue(strPath, nRowIndex);
				Bitmap changeBitmap = makeBitmapImage(strPath, nRowIndex);
				listItem.setDecorImagerPath(strPath);
				if(isScroll)
					listItem.setImage(changeBitmap);
				else {
					DecorImgAttrib doi = (DecorImgAttrib) getAttrib();
					doi.setBitmapImage(m_objCustomBitmap);
				}
				if(m_objCustomBitmap!=null)
					listItem.setImage(m_objCustomBitmap);
				fireModelViewInvalidate();
			}
			break;
		case 286:
			// Hides only the row's view; the attribute's hidden flag is untouched.
			listItem.setHidden(pValue.toBoolean());
			fireModelViewInvalidate();
			invalidate();
			break;
		default: 
			return 3;
		}
		return 0;
	}


	@Override
	public int setProperty(int wPropID, CVariantX[] pvaArgs, CVariantX pValue,int nScrollRowIndex)
			throws PQScriptException {
		// Outside a scroll atom this returns 0 and does nothing. In an ExtensionScrollAtom the row
		// view is registered as changed; in other scroll atoms this atom's attribute is swapped
		// for the row's before the write.
		Scrollable scroll = getScrollAtom(); // 해당 아톰이 속해있는 Scroll Atom을 가져옴.
		if (scroll != null) {
			if(scroll instanceof ExtensionScrollAtom){
				ExtensionScrollAtom listview = (ExtensionScrollAtom)scroll;
				View convertview = listview.getAtomView(this,nScrollRowIndex,false);
				listview.addChangedPropertyView(nScrollRowIndex,getVarName(),convertview);

			}
			else{
				// row값이 바뀔때 마다 해당 아톰의 Attrib를 가져와서 Setting한다.
				Attrib element = scroll.getLookAtomAttrib(this, nScrollRowIndex);
				if (element != null)
					setAttrib(element);
			}
		}else{
			return 0;
		}
		// Only hidden (18 or 286) and path (0 or 265) are written per row; other IDs return 3.
		switch(wPropID) {
			case 18:
			case 286:
				return set_ImageProperty(286,pvaArgs, pValue,nScrollRowIndex);
			case 0:
			case 265:
				return set_ImageProperty(265,pvaArgs, pValue,nScrollRowIndex);
		}
		return 3;
	}

	/**
	 * setting a property value of the item in the list view
	 */

	public int setProperty( int wPropID, CVariantX[] pvaArgs, CVariantX pValue) {
		// Row-less write: short IDs 0 to 5 map in order to 265, 281, 282, 266, 283 and 284, and
		// unknown IDs return 3.
		switch(wPropID) {
			case 0:
				return set_ImageProperty(265,pvaArgs, pValue);
			case 1:
				return set_ImageProperty(281,pvaArgs, pValue);
			case 2:
				return set_ImageProperty(282,pvaArgs, pValue);
			case 3:
				return set_ImageProperty(266,pvaArgs, pValue);
			case 4:
				return set_ImageProperty(283,pvaArgs, pValue);
			case 5:
				return set_ImageProperty(284,pvaArgs, pValue);
			case 251:
			case 14:
				return set_AtomProperty(251, pvaArgs, pValue);
			//Atom's Attribute
			case 286:
			case 18:
				return set_GdiProperty(286, pvaArgs, pValue );

			case 841:
			case 19:
			{
				// Storing the flag also re-registers every listener on the main view.
				m_bDragEnable=pValue.toBoolean();
				setEventListener(m_wndImage);
				return 0;
			}
			case 11:
				// 11 and 302 go to set_NULL_EX, while 12, 13, 303 and 304 go to set_RefProperty.
				return set_NULL_EX( 302, pvaArgs, pValue );
			case 12:
				return set_RefProperty( 303, pvaArgs, pValue );
			case 13:
				return set_RefProperty( 304, pvaArgs, pValue );
			case 15:
				return set_AtomProperty(300, pvaArgs, pValue );
			case 16:
				return set_AtomProperty(301, pvaArgs, pValue );
			case 20:
				return set_ImageProperty(264,pvaArgs, pValue);

			case 264:
				return set_ImageProperty(264,pvaArgs, pValue);
			case 265:
				return set_ImageProperty(265,pvaArgs, pValue);
			case 266:
				return set_ImageProperty(266,pvaArgs, pValue);
			case 281:
				return set_ImageProperty(281,pvaArgs, pValue);
			case 282:
				return set_ImageProperty(282,pvaArgs, pValue);
			case 283:
				return set_ImageProperty(283,pvaArgs, pValue);
			case 284:
				return set_ImageProperty(284,pvaArgs, pValue);

			case 300:
				return set_AtomProperty(300, pvaArgs, pValue );
			case 301:
				return set_AtomProperty(301, pvaArgs, pValue );
			case 302:
				return set_NULL_EX( 302, pvaArgs, pValue );
			case 303:
				return set_RefProperty( 303, pvaArgs, pValue );
			case 304:
				return set_RefProperty( 304, pvaArgs, pValue );
			default:
				return 3;
		}
	}

	@Override
	public int action(int wPropID, CVariantX[] pvaArgs, CVariantX pRetVal) {
		// 17 and 306 run the move action; any other ID is handled as a property read.
		switch( wPropID )
		{
		case 17        :
		case 306        :	
			return set_ImageProperty(306, pvaArgs, pRetVal );			
		default: 
			return getProperty( wPropID, pvaArgs, pRetVal );
		}
	}
	@Override
	/**
	 * this image will be appeared as Animation;
	 */
	public void startAnimation(Animation ani){
		this.m_wndImage.startAnimation(ani);
	}

	public String saveBitmaptoJpeg(Bitmap bitmap, String strName){

		// Builds the deploy folder plus "/.imagetemp", the page part of the document path and the
		// name with ".jpg". For a document path ending "/page1.QEBP" and name "img1" this gives
		// deploy + "/.imagetemp/page1//img1.jpg". The document path must contain "/page" before
		// ".QEBP", or substring throws.
		String pjtPath = m_objDoc.getFilePath();
		int idx = pjtPath.lastIndexOf("/page");
		pjtPath = pjtPath.substring(idx,pjtPath.lastIndexOf(".QEBP"))+"/";
		strName += ".jpg";
		String strPath = FileLib.getDeployPath() + "/.imagetemp" + pjtPath + "/";

		try {
			File file = new File(strPath + strName);
			FileLib.createFile(file);
			FileOutputStream out;
			if(FileLib.isScopedStorage(m_objDoc.getContext(),file))
				out = (FileOutputStream) FileLib.openOutputStream(m_objDoc.getContext(),file);
			else
				out = new FileOutputStream(file);
			// Writes JPEG at quality 100; the path is returned even when the file could not be
			// opened.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			try {
				out.close();
			} catch (IOException e) {
	    		e.printStackTrace();
	    	}
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", e.getMessage());
		}
		return strPath+strName;
	}
	/**
	 * 데코 세팅값중 히든값이 있는 경우에 이미지 그리기를 막는다.
	 */
	@Override
	public void invalidate(){
		// A hidden attribute maps to GONE, so the image also gives up its layout space.
		if(((DecorImgAttrib) getAttrib()).isHidden()) {
			m_wndImage.setVisibility(View.GONE);
		}else {
			m_wndImage.setVisibility(View.VISIBLE);
		}
		m_wndImage.invalidate();

	}
	/**
	 * 해당 아톰의 실제 컨트롤을 리턴합니다.
	 */

	public DecorImageofAtom getControl(){
		return  m_wndImage;
	}
	/**
	 * set a visibility of a atom view on this screen for VisibleList
	 * @param nVisibility ,View.GONE is true
	 */
	public void setVisibility(int nVisibility){
		// Any value other than VISIBLE, INVISIBLE included, hides the main view through setHidden.
		if (nVisibility == View.VISIBLE)
		{
			m_wndImage.setHidden(false);
		}
		else
		{
			m_wndImage.setHidden(true);
		}
	}
	public boolean isDragenable() {
		return m_bDragEnable;
	}
	
}
