/*
 * Draws an analog clock from a face image and three hand images inflated from a layout, tinted
 * with one color (the second hand red), faded by one opacity, and rotated to a time. main()
 * rebuilds everything from the fields, and each of the setOpacity, setColor and setShowSeconds
 * setters calls it again. The whole view is scaled so that its fixed 260dp base size matches the
 * width of the document atom named by the attributes. setTime turns a calendar, or an "HHmmss"
 * string, into hand angles. In auto-play, a handler calls it each second while the view is
 * attached.
 */
package com.bralador.lib.VectorAnalogClock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bralador.pqandroid.R;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.topsmartatom.AnalogClockAttrib;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.TypeX;
import com.bralador.pqcore.topapp.gdi.ObjectImage;

import java.util.Calendar;

public class VectorAnalogClock extends RelativeLayout
{
	private AppCompatImageView analogFace, analogHour, analogMinute, analogSecond;
	private Handler objHandler;
	private Runnable objTick;
	private boolean showSeconds = true;
	private int color = Color.BLACK;
	private float scale = 1;
	/**
	 * Ratio of the wanted diameter to sizeInPixels, set by setDiameterInPixels and multiplied by
	 * scale in setScale.
	 */
	private float scaleMultiplier = 1f;
	private float opacity = 1;
	private int diameterInPixels = 0;
	private float diameterInDp  = 0;
	private int sizeInDp;
	private int sizeInPixels;
	/**
	 * 3.5dp in pixels, used by setPositionFor to shift each hand.
	 */
	private int dp;
	private int faceId;
	private int hourId;
	private int minuteId;
	private int secondId;
	private Context ctx;

	private AnalogClockAttrib m_objAttrib = null;
	private LightJDoc	m_objDoc= null;

	public VectorAnalogClock(Context context, final LightJDoc objDoc, final AnalogClockAttrib objAttrib) {
		super(context);
		ctx = context;
		m_objAttrib = objAttrib;
		m_objDoc= objDoc;
		// objDoc and objAttrib must be non-null, since main dereferences both during construction.
		initializeSimple();
	}
	
	//initialize
	public void initializeSimple(){
		faceId = R.drawable.vector_analog_clock_clock_face;
		hourId = R.drawable.vector_analog_clock_hours_hand;
		minuteId = R.drawable.vector_analog_clock_minutes_hand;
		secondId = R.drawable.vector_analog_clock_second_hand;
		main(ctx);
	}
	
	public int getDiameterInPixels(){ return diameterInPixels; }
	/** The base size that the face and hands are laid out at before the clock scales itself. */
	public int getSizeInPixels(){ return sizeInPixels; }
	public float getDiameterInDp(){ return diameterInDp; }
	public float getScale(){ return scale; }
	public float getOpacity(){ return opacity; }
	public int getColor(){ return color; }
	public boolean isShowingSeconds(){ return showSeconds; } 
	
	
	/**
	 * The view scale is scaleMultiplier times scale, so a 130px diameter on a 260px base (0.5)
	 * with scale 2 draws at 1.0.
	 */
	public VectorAnalogClock setScale(float s){
		scale = s;
		setScaleY(scaleMultiplier * scale);
		setScaleX(scaleMultiplier * scale);
		return this;
	}

	public VectorAnalogClock setDiameterInPixels(int pixels){
		diameterInPixels = pixels;
		// The float operands avoid integer division: 520/780 gives 0.667 here, but 0 in int math.
		// sizeInPixels is already set, since main computes it before calling this.
		scaleMultiplier = (diameterInPixels + 0f) / (sizeInPixels + 0f);
		setScale(scale);
		return this;
	}

	public VectorAnalogClock setOpacity(float a){
		opacity = a;
		main(ctx);
		return this;
	}

	public VectorAnalogClock setColor(int c){
		color = c;
		main(ctx);
		return this;
	}

	public VectorAnalogClock setShowSeconds(boolean b){
		showSeconds = b;
		main(ctx);
		return this;
	}

	/**
	 * Rebuilds drawables, layout, sizing and time from the current fields; every setter calls it
	 * again, and the views and ticks of the last build go.
	 */
	private void main(Context context){
		// inflate appends the layout to this view, so without clearing, each rebuild would stack
		// another set of face and hands. Pending ticks from the last build are dropped too.
		removeAllViews();
		if (objHandler != null)
			objHandler.removeCallbacksAndMessages(null);
		Drawable clockImage = AppCompatResources.getDrawable(context,faceId);

		// A key of -1 means no custom face. Otherwise the bundled face is replaced only when the
		// stored image has a bitmap.
		if (m_objAttrib.getClockImageKey() != -1) {
			ObjectImage objImg = m_objAttrib.getImage(m_objAttrib.getClockImageKey());
			if (objImg.getImage() != null) {
				clockImage = new BitmapDrawable(objImg.getImage());
			}
		}
		Drawable hours = AppCompatResources.getDrawable(context,hourId);
		Drawable minutes = AppCompatResources.getDrawable(context,minuteId);
		Drawable seconds = AppCompatResources.getDrawable(context,secondId);

		// Opacity 0 to 1 maps to alpha 0 to 255, for example 0.5 gives 127.
		int alfa = (int)(opacity * 255);
		clockImage.setAlpha(alfa);
		hours.setAlpha(alfa);
		minutes.setAlpha(alfa);
		seconds.setAlpha(alfa);


		// mutate before tinting gives each drawable its own state, so the tint does not reach
		// other users of the same resource.
		Drawable compatClock = DrawableCompat.wrap(clockImage);
		Drawable compatHours = DrawableCompat.wrap(hours);
		Drawable compatMinutes = DrawableCompat.wrap(minutes);
		Drawable compatSeconds = DrawableCompat.wrap(seconds);

		// A custom clock face image keeps its own colors
		if (m_objAttrib.getClockImageKey() == -1) {
			DrawableCompat.setTint(compatClock.mutate(), color);
		}
		DrawableCompat.setTint(compatHours.mutate(), color);
		DrawableCompat.setTint(compatMinutes.mutate(), color);
		DrawableCompat.setTint(compatSeconds.mutate(), Color.RED);
		 
		inflate(context, R.layout.vector_analog_clock, this);
		analogFace = findViewById(R.id.face);
		analogHour = findViewById(R.id.hour);
		analogMinute = findViewById(R.id.minute);
		analogSecond = findViewById(R.id.second);

		// A hidden second hand is still rotated on each tick.
		if(!showSeconds){ analogSecond.setVisibility(GONE); }

		analogFace.setAdjustViewBounds(true);
		analogHour.setAdjustViewBounds(true);
		analogMinute.setAdjustViewBounds(true);
		analogSecond.setAdjustViewBounds(true);

		// FIT_END puts each hand image at the bottom of its view, so the top padding below
		// shortens the hand without moving its base.
		analogHour.setScaleType(ImageView.ScaleType.FIT_END);
		analogMinute.setScaleType(ImageView.ScaleType.FIT_END);
		analogSecond.setScaleType(ImageView.ScaleType.FIT_END);

		// Width of the atom the attributes point to, which becomes the target diameter below.
		int nWidth = m_objDoc.getAtomByVarName(m_objAttrib.getProperVar()).getOriginRect().getWidth();
		
		sizeInDp = 260;
		// For example, at density 2 this gives 520px.
		sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,sizeInDp,getResources().getDisplayMetrics());

		ViewGroup.LayoutParams objFaceParam = analogFace.getLayoutParams();
		objFaceParam.width = sizeInPixels;
		objFaceParam.height = sizeInPixels;

		analogFace.setLayoutParams(objFaceParam);

		ViewGroup.LayoutParams objSecondParam = analogSecond.getLayoutParams();
		objSecondParam.height = sizeInPixels;
		analogSecond.setLayoutParams(objSecondParam);
		// At 520px the top padding is 208px for the minute and second hands and 247px for the hour
		// hand, leaving less room for the hour image.
		analogSecond.setPadding(0,(int)(sizeInPixels/2.5f),0,0);

		ViewGroup.LayoutParams objMinuteParam = analogMinute.getLayoutParams();
		objMinuteParam.height = sizeInPixels;
		analogMinute.setLayoutParams(objMinuteParam);
		analogMinute.setPadding(0,(int)(sizeInPixels/2.5f),0,0);

		ViewGroup.LayoutParams objHourParam = analogHour.getLayoutParams();
		objHourParam.height = sizeInPixels;
		analogHour.setLayoutParams(objHourParam);
		analogHour.setPadding(0,(int)(sizeInPixels/2.1f),0,0);

		analogFace.setImageDrawable(compatClock);
		analogHour.setImageDrawable(compatHours);
		analogMinute.setImageDrawable(compatMinutes);
		analogSecond.setImageDrawable(compatSeconds);

		dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3.5f,getResources().getDisplayMetrics());

		// Must run after sizeInPixels is computed, since the multiplier divides by it.
		setDiameterInPixels((int) (nWidth * GraphicLib.s_fScale));
		setPositionFor(analogSecond);
		setPositionFor(analogMinute);
		setPositionFor(analogHour);
		// setTime runs at once so the hands are right before the first tick a second later.
		if (m_objAttrib.isAutoPlay()) {
			setTime("");
			// The runnable posts itself again every 1000 ms, while the clock is on the screen.
			objHandler = new Handler();
			objHandler.postDelayed(objTick = new Runnable() {
				@Override
				public void run() {
					setTime("");
					objHandler.postDelayed(this, 1000);
				}
			}, 1000);
		}
		else {
			// Without auto-play, the time comes from the attributes' calendar and is set only
			// once.
			setTime("");
		}
	}

	/** An auto-play clock put back on the screen ticks again. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a reattach from queuing a second chain of ticks.
		if (objHandler != null && objTick != null) {
			objHandler.removeCallbacks(objTick);
			objHandler.postDelayed(objTick, 1000);
		}
	}

	/** Off the screen the ticks stop, so they no longer hold the clock. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (objHandler != null)
			objHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * In the children's own (unscaled) units: the hand's foot goes up to the face's centre, less the
	 * 3.5dp offset.
	 */
	private void setPositionFor(View view){ view.setTranslationY(-sizeInPixels / 2 + dp); }

	/**
	 * With an empty string, the calendar comes from the attributes, or from the current time in
	 * auto-play. A six-character "HHmmss" string overrides the hour, minute and second. main
	 * always passes "".
	 */
	public void setTime(String strValue){
		Calendar calendar;
		if (!m_objAttrib.isAutoPlay()) { calendar = m_objAttrib.getCalendar(); }
		else {
			calendar = Calendar.getInstance();
		}
		int secondValue = calendar.get(Calendar.SECOND);
		int minuteValue = calendar.get(Calendar.MINUTE);
		// HOUR is the 12-hour field, 0 to 11.
		int hour12hrValue = calendar.get(Calendar.HOUR);

		// Override time value with an "HHmmss" string
		if (!StringLib.isEmpty(strValue)) {
			// The override applies only when all three pieces are read without an exception. A
			// string shorter than six characters keeps the calendar values. The hour is not
			// reduced: 13 gives 390°, which draws as 30°.
			try {
				int hourOverride = TypeX.toInt(strValue.substring(0, 2));
				int minuteOverride = TypeX.toInt(strValue.substring(2, 4));
				secondValue = TypeX.toInt(strValue.substring(4, 6));
				hour12hrValue = hourOverride;
				minuteValue = minuteOverride;
			} catch (Exception e) {}
		}

		// 6° per second, so 30 s gives 180°.
		float seconds = secondValue * 6;
		// The pivot sits 4px above the bottom of the hand view, in its own units: the scale of the
		// whole clock applies to it as to the hand.
		analogSecond.setPivotY(sizeInPixels - 4);
		// The pivot is 3px in from the hand view's left edge.
		analogSecond.setPivotX(3);
		analogSecond.setRotation(seconds);

		// 6° per minute plus 0.1° per second, so 15 min 30 s gives 93°.
		float min = minuteValue * 6 + secondValue * .1f;
		analogMinute.setPivotY(sizeInPixels - 4);
		analogMinute.setPivotX(3);
		analogMinute.setRotation(min);


		// 30° per hour, 0.5° per minute and about 1/600° per second, so 3:30:00 gives 105°.
		float hour = hour12hrValue * 30 + minuteValue * .5f + secondValue * .00166666667f;
		analogHour.setPivotY(sizeInPixels - 4);
		analogHour.setPivotX(3);
		analogHour.setRotation(hour);
	}

}
