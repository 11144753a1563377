/*
 * Holds one subtitle cue, either text or a bitmap, with its start time, duration, colors, text
 * size and a placement box given as fractions of the container. The static defaults are copied
 * into each new instance by the constructors. show() turns the cue into a view nested inside a
 * transparent wrapper FrameLayout, sizes and positions it from the container's current pixel size,
 * and adds it to the container. hide() removes that wrapper, so it only has an effect after a
 * show() that produced a view.
 */
package com.cytavex.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.cytavex.hss.HSSLog;

public class LgySubtitle {
	/**
	 * Read only in the constructors, so changing a default affects subtitles created afterwards,
	 * not existing ones.
	 */
	public static int sDefaultBackgroundColor = Color.TRANSPARENT;
	public static int sDefaultColor = Color.WHITE;
	public static int sDefaultTextGravity = Gravity.CENTER;
	/**
	 * With the extents below, the default box runs from 10% to 90% of the width and from 80% to
	 * 100% of the height.
	 */
	public static double sDefaultTopMargin = 0.80;
	public static double sDefaultLeftMargin = 0.10;
	
	public static int sDefaultHorizontalAlignment = Gravity.CENTER;
	public static int sDefaultVerticalAlignment = Gravity.BOTTOM;
	public static double sDefaultHorizontalExtent = 0.8;
	public static double sDefaultVerticalExtent = 0.2;
	/**
	 * Values up to 5 are relative to the container height; see show().
	 */
	public static float sDefaultTextSize = 1;
	
	/**
	 * Floor on the pixel text size, as a fraction of the container height: 0.01 of 720 px gives 7
	 * px.
	 */
	public static double sMinTextSize = 0.01;

	// text subtitle :
	public String mText;
	
	// start time :
	public double mStart;
	
	// duration :
	public long mDuration;
	
	// horizontal relative position of the subtitle (left when from 0.0, right when 1.0) :
	public double mLeftMargin;
	
	// vertical relative position of the subtitle (top when from 0.0, bottom when 1.0) :
	public double mTopMargin;
	
	// size of the bounding box relative to the screen where the subtitle is drawn :
	// vertical extent proportion to the screen, relative to the margin. Used for alignment :
	public double mVerticalExtent;
	
	// horizontal extent proportion to the screen, relative to the margin. Used for alignment :
	public double mHorizontalExtent;
	
	// vertical alignment of the text (bottom by default) :
	public int mVerticalAlignment;
	
	// horizontal alignment of the text (center by default) :
	public int mHorizontalAlignment;
	
	// text size
	public float mTextSize;
	// text alignment inside text box
	public int mTextAlignment;
	
	// bitmap subtitle :
	
	// the bitmap to show (takes precedence over the text) :
	public Bitmap mBitmap;

	// text color :
	public int mColor;
	/**
	 * Applied only to a text subtitle's TextView, not to a bitmap.
	 */
	public int mBackgroundColor;
	
	// identifier
	public int mId;
	
	/**
	 * Remembered by show() so that hide() can remove the view from the same container.
	 */
	public FrameLayout mContainer;
	/**
	 * After show() this is the wrapper FrameLayout, not the TextView or ImageView inside it.
	 */
	public View mView;
	
	public LgySubtitle(int id, String text, double start) {
		mId = id;
		mText = text;
		mStart = start;
		
		mLeftMargin = sDefaultLeftMargin;
		mTopMargin = sDefaultTopMargin;
		mVerticalAlignment = sDefaultVerticalAlignment;
		mHorizontalAlignment = sDefaultHorizontalAlignment;
		mVerticalExtent = sDefaultVerticalExtent;
		mHorizontalExtent = sDefaultHorizontalExtent;
		
		mColor = sDefaultColor;
		mBackgroundColor = sDefaultBackgroundColor;
		
		mTextSize = sDefaultTextSize;
		mTextAlignment = sDefaultTextGravity;
	}
	
	/**
	 * mText stays null here, so show() adds nothing unless a bitmap is set first.
	 */
	public LgySubtitle(int id, double start) {
		mId = id;
		mStart = start;
		
		mLeftMargin = sDefaultLeftMargin;
		mTopMargin = sDefaultTopMargin;
		mVerticalAlignment = sDefaultVerticalAlignment;
		mHorizontalAlignment = sDefaultHorizontalAlignment;
		mVerticalExtent = sDefaultVerticalExtent;
		mHorizontalExtent = sDefaultHorizontalExtent;
		
		mColor = sDefaultColor;
		mBackgroundColor = sDefaultBackgroundColor;
		
		mTextSize = sDefaultTextSize;
		mTextAlignment = sDefaultTextGravity;
	}
	
	public double getStartTime() {
		return mStart;
	}
	
	public String getText() {
		return mText;
	}
	
	public void setText(String text) {
		mText = text;
	}
	
	public int getColor() {
		return mColor;
	}
	
	public void setColor(int color) {
		mColor = color;
	}
	
	public int getBackgroundColor() {
		return mBackgroundColor;
	}
	
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}
	
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	/**
	 * The parameter is ignored; the stored bitmap is returned.
	 */
	public Bitmap getBitmap(Bitmap bitmap) {
		return mBitmap;
	}
	
	public int getId() {
		return mId;
	}
	
	public void setDuration(long duration) {
		mDuration = duration;
	}
	
	public long getDuration() {
		return mDuration;
	}
	
	public double getLeftMargin() {
		return mLeftMargin;
	}
	
	public void setLeftMargin(double margin) {
		mLeftMargin = margin;
	}
	
	public double getTopMargin() {
		return mTopMargin;
	}
	
	public void setTopMargin(double margin) {
		mTopMargin = margin;
	}
	
	public double getVerticalExtent() {
		return mVerticalExtent;
	}
	
	public void setVerticalExtent(double extent) {
		mVerticalExtent = extent;
	}
	
	public double getHorizontalExtent() {
		return mHorizontalExtent;
	}
	
	public void setHorizontalExtent(double extent) {
		mHorizontalExtent = extent;
	}
	
	public void setVerticalAlignment(int alignment) {
		mVerticalAlignment = alignment;
	}
	
	public int getVerticalAlignment() {
		return mVerticalAlignment;
	}
	
	public void setHorizontalAlignment(int alignment) {
		mHorizontalAlignment = alignment;
	}
	
	public int getHorizontalAlignment() {
		return mHorizontalAlignment;
	}
	
	public void setTextSize(float size) {
		mTextSize = size;
	}
	
	public float getTextSize() {
		return mTextSize;
	}
	
	public void setTextAlignment(int alignment) {
		mTextAlignment = alignment;
	}
	
	public int getTextAlignment() {
		return mTextAlignment;
	}
	
	public View getView() {
		return mView;
	}
	
	/**
	 * A null container, or a cue with neither bitmap nor text, returns without adding anything or
	 * changing mView.
	 */
	public void show(FrameLayout container) {
		if(container == null){
			return;
		}
		
		mContainer = container;
		
		// Measured size at call time; a container that has not been laid out yet reports 0, which
		// makes every margin and every relative text size 0.
		int w = mContainer.getWidth();
		int h = mContainer.getHeight();
		
		if(mBitmap != null) {
			ImageView imgView = new ImageView(container.getContext());
			imgView.setImageBitmap(mBitmap);
			imgView.setScaleType(ScaleType.FIT_CENTER);
			mView = imgView;
		} else if(mText != null) {
			
			TextView tv = new TextView(container.getContext());
			Spanned s = null;
			try{
				s = Html.fromHtml(mText);
			}catch(Exception e){}
			// When markup parsing succeeds, mColor is not applied, so the text takes its color
			// from the markup or the TextView default; mColor is used only in the plain-text
			// fallback.
			if(s != null){
				tv.setText(s);
			}else{
				tv.setText(mText);
				tv.setTextColor(mColor);
			}
			
			HSSLog.d( "LgySubtitle", "subtitle text: " + mText);

			tv.setBackgroundColor(mBackgroundColor);
			tv.setGravity(mTextAlignment);
			// The box gravity computed below uses the text alignment, so a value from
			// setHorizontalAlignment is overwritten whenever a text subtitle is shown.
			mHorizontalAlignment = mTextAlignment;
			tv.setPadding(4, 4, 4, 4);
			// A zero size is stored back as 0.5, so later shows also use 0.5.
			if(mTextSize == 0){
				mTextSize = 0.5f;
			}

			tv.setLineSpacing(2f, 1f);
			// sizes above 5 are absolute pixels, smaller ones scale with the container height
			int size;
			if(mTextSize > 5){
				size = (int)mTextSize;
			}else{
				// Relative sizes scale with the container height: mTextSize 1 in a 720 px
				// container gives 1*720/15*0.8 = 38.4, truncated to 38 px; 0.5 gives 19 px.
				size = (int)Math.max(0, mTextSize*h/15.0*0.8);
			}
			int min = (int)Math.max(0, sMinTextSize*h);
			// The larger of the computed size and the floor wins: max(38, 7) = 38 px.
			size = Math.max(size, min);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			String sizeInfo = "subtitles, will show, text size is " + mTextSize
					+ ", resulting font size: " + (mTextSize*h/15.0)
					+ ",gravity: " + tv.getGravity();
			tv.setShadowLayer(1, 1, 1, Color.GRAY);
			mView = tv;
		} else {
			return;
		}
		String containerInfo = "subtitles, will show. container size is " + w + "x" + h;
		
		// The wrapper fills the container minus the margins, forming the placement box.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// margins as ratio of the container size
		params.leftMargin = (int)(mLeftMargin*w);
		// Margins are fractions of the container, truncated to ints: in a 1280x720 container the
		// defaults give left 128 and top 576.
		params.topMargin = (int)(mTopMargin*h);
		
		// The far edges come from margin plus extent. With the defaults, 1.0-0.1-0.8 evaluates to
		// slightly below 0.1, so right is 127 px, and the bottom term is a tiny negative number
		// that truncates to 0. Margin plus extent above 1 gives a negative margin.
		params.rightMargin = (int)((1.0-mLeftMargin-mHorizontalExtent)*w);
		params.bottomMargin = (int)((1.0-mTopMargin-mVerticalExtent)*h);
		
		String marginInfo = "subtitles, will show. left="
				+ params.leftMargin
				+ ", top=" + params.topMargin
				+ ", right=" + params.rightMargin
				+ ", bottom=" + params.bottomMargin
				+ ", height=" + (h-params.topMargin-params.bottomMargin)
				+ ", gravity: " + params.gravity;
		FrameLayout layout = new FrameLayout(container.getContext());
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setLayoutParams(params);

		FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The content wraps its own size and sits inside the box by combining the horizontal (now
		// text) and vertical gravity.
		tvParams.gravity = mHorizontalAlignment | mVerticalAlignment;
		mView.setLayoutParams(tvParams);

		layout.addView(mView);

		// mView now refers to the wrapper, so hide() removes the content and its box together.
		mView = layout;

		mContainer.addView(mView);
		mContainer.requestLayout();
	}
	
	/**
	 * mContainer and mView stay set after removal.
	 */
	public void hide() {
		
		if(mContainer != null && mView != null) {
			mContainer.removeView(mView);
		}
	}
}
