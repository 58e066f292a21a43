/*
 * Paints a horizontal bar as two lines on top of the stock ProgressBar drawing. The first line
 * runs from the left padding to a point set by getProgress()/getMax() and takes its colour from
 * the raw progress. The second line fills the rest up to the right padding in a flat colour.
 * onDraw rebuilds the gradient on every frame.
 */
package com.talsaro.sport.history.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.talsaro.sport.R;

public class SpeedProgressView extends ProgressBar{

	
	private Paint speedPaint;
	private int speed;
	
	LinearGradient mLinearGradientClamp;
	@Override
	public void setProgressDrawable(Drawable d) {
		super.setProgressDrawable(d);
	}
	public SpeedProgressView(Context context) {
		this(context,null);
		init();
	}
	public SpeedProgressView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
		init();
	}
	public SpeedProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		speedPaint = new Paint();
	}
	
	public void setSpeed(int speed){
		this.speed = speed;
	}
	
	/**
	 * Builds a clamped two-stop gradient from (start, x) to (end, y); the second stop changes once
	 * progress exceeds 10. onDraw replaces this field on each draw.
	 */
	public void setGradient(int progress,int start ,int x, int end, int y){
		if(progress > 10){
			mLinearGradientClamp = new LinearGradient(start,x, end, y, new int[] {Color.parseColor("#FFE400"),Color.parseColor("#11D59C")}, null, Shader.TileMode.CLAMP);
		}else{
			mLinearGradientClamp = new LinearGradient(start,x, end, y, new int[] {Color.parseColor("#FFE400"),Color.parseColor("#FF3A00")}, null, Shader.TileMode.CLAMP);
		}
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (null == canvas) {
			return;
		}
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int w = width - getPaddingRight() - getPaddingLeft();
		int h = height - getPaddingTop() - getPaddingBottom();

		// Filled fraction: with max 100 and progress 60 it is 0.6, so a 200px content width and
		// 10px left padding put endX at 130.
		float currnetProgress = getProgress() * 1.0f / getMax();
		speedPaint.setStrokeWidth(w);
		speedPaint.setAntiAlias(true);
		speedPaint.setColor(0xFF888888);
		int startX = getPaddingLeft();
		int startY = h/2;
		int endX = (int)(currnetProgress * w)+getPaddingLeft();
		int endY = h/2;
		
		mLinearGradientClamp = new LinearGradient(startX,startY, endX, endY, new int[] {Color.parseColor("#FFE400"),getContext().getResources().getColor(R.color.nokia_theme)}, null, Shader.TileMode.CLAMP);
		// The thresholds test raw progress, not the fraction: up to 40 draws the flat theme
		// colour, 100 or more a fixed colour, and anything between uses the gradient ending at
		// endX.
		if(getProgress() <= 40){
			speedPaint.setColor(getContext().getResources().getColor(R.color.nokia_theme));
		}else{
			if(getProgress() >= 100){
				speedPaint.setColor(Color.parseColor("#ED4D46"));
			}else{
				speedPaint.setShader(mLinearGradientClamp);
			}
		}	

		canvas.drawLine(startX, startY, endX, endY, speedPaint);
		speedPaint.setColor(getResources().getColor(R.color.color_F0F0F0));
		// Clearing the shader after the filled line keeps the remainder flat, and each frame
		// starts without a gradient.
		speedPaint.setShader(null);
		canvas.drawLine(endX, endY,width - getPaddingRight(),endY, speedPaint);
	}


}
