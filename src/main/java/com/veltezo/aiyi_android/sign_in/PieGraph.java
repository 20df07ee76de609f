/*
 * Draws a ring gauge of a score. It has a grey backdrop, the score in large centred text and, when
 * totalScore is non-zero, a gradient arc covering score/totalScore of the circle with the rest of
 * the ring in grey. Slices act as markers: their values accumulate into angles from the top, and
 * each one gets a divider line labelled with its title and required score. Most setters store
 * state and post a redraw. onDraw derives all geometry from the current view size on every pass.
 */
package com.veltezo.aiyi_android.sign_in;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.XChartCalc;

import java.util.ArrayList;

public class PieGraph extends View {
	private Path path;
	/**
	 * Overwritten in onDraw with radius/3, so a value from setThickness only lasts until the next
	 * draw.
	 */
	private int thickness = 50;
	private LinearGradient gradient;
	private ArrayList<PieSlice> slices= new ArrayList<PieSlice>();
	private Paint paint;
	/**
	 * Must hold an integer string whenever totalScore is non-zero, because onDraw parses it with
	 * Integer.parseInt and would throw otherwise.
	 */
	private String score="0";
	private int totalScore=0;
	private int padding = 0;
	
	public interface OnSliceClickedListener {
		void onClick(int index);
	}

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PieGraph(Context context) {
		super(context);
	}

	public void setScore(String score,int totalScore){
		this.score=score;
		this.totalScore=totalScore;
		postInvalidate();
	}
	
    @Override 
    public void onDraw(Canvas canvas) { 
	    paint = new Paint();
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		invalidate();
		paint.setColor(0xfff3f3f3);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		canvas.drawColor(0xfff3f3f3);
		paint.reset();
        paint.setAntiAlias(true);		
		float startAngle = -90;
		int total=0;
		float border=0f;
		String member_score="(所需积分："+500+")";
		// The width of a sample label at the paint's reset text size is taken off the radius,
		// leaving room for slice labels outside the ring.
		float scoreWidth=paint.measureText(member_score);
		float centerX=getWidth()/2;
		float centerY=getHeight()/2;
		float radius;
		// The radius comes from the shorter half-dimension. For a 600x400 view, centerY is 200, so
		// the radius is 200 minus the label width.
		if(centerX<centerY){
			radius=centerX-scoreWidth-border;
		}else{
			radius=centerY-scoreWidth-border;
		}
		radius=radius-border;
		// The ring is a third of the radius thick, so the inner radius is two thirds of it.
		thickness=(int) (radius/3);			
		float innerRadius=radius-thickness;
		for(PieSlice slice:slices){
			total+=slice.getValue();
		}
		
		paint.setColor(0xfffafafa);
		// A lighter disc 1.25 times the ring radius sits behind the ring, and the slice divider
		// lines end 5 pixels beyond its edge.
		canvas.drawCircle(centerX, centerY, radius/4*5, paint);
		// With no total, no arc is drawn, which also avoids dividing by totalScore below; only an
		// empty grey ring and the score are shown.
		if(totalScore==0){
			paint.setColor(0xffececec);
			canvas.drawCircle(centerX, centerY, radius, paint);
			paint.setColor(0xfffafafa);
			canvas.drawCircle(centerX, centerY, innerRadius, paint);
			
			paint.setColor(0x00000000);

            int size = (int) (3 * radius / 5);
            paint.setStrokeWidth(0);
            paint.setColor(0xff000000);
            paint.setTextSize(size);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
			float scoreMainTextWidth=paint.measureText(score);
			canvas.drawText(score, centerX - scoreMainTextWidth / 2, centerY
					+ size / 2, paint);

			paint.setColor(0xff666666);
			paint.setTextSize(size/6);
            float myScoreWidth=paint.measureText("我的积分");
			canvas.drawText("我的积分", centerX-myScoreWidth/2, centerY*4/5, paint);
		}else{
			// The paint colour is still the light fill set above, so this blanks the centre inside
			// the ring.
			canvas.drawCircle(centerX, centerY, innerRadius, paint);
			
			paint.setColor(0x00000000);

            int size = (int) (3 * radius / 5);
            paint.setStrokeWidth(0);
            paint.setColor(0xff000000);
            paint.setTextSize(size);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
			float scoreMainTextWidth=paint.measureText(score);
			canvas.drawText(score, centerX - scoreMainTextWidth / 2, centerY
					+ size / 2, paint);

			paint.setColor(0xff666666);
			paint.setTextSize(size/4);
            float myScoreWidth=paint.measureText("我的积分");
			canvas.drawText("我的积分", centerX-myScoreWidth/2, centerY*4/5, paint);
			
			// 积分所占的角度，积分为0时至少显示1
			float myScore=(Integer.parseInt(score)==0?1:Integer.parseInt(score))*360/totalScore;
			
			path=new Path();
			// The gradient is built once, from the outer bounds at the first draw, and reused on
			// later draws.
			if(gradient==null){
				gradient = new LinearGradient(centerX-radius, centerY-radius, centerX+radius, centerY+radius, 0xffba16b4, 0xff0ec9a8, Shader.TileMode.REPEAT);
			}
			paint.setShader(gradient);
			// The outer arc runs clockwise from the top (-90, since canvas angles start at 3
			// o'clock), and the inner arc runs back the other way. Closing the path gives a filled
			// ring segment.
			path.arcTo(new RectF(centerX-radius, centerY-radius, centerX+radius, centerY+radius), startAngle, myScore);
			path.arcTo(new RectF(centerX-innerRadius ,centerY-innerRadius , centerX+innerRadius, centerY+innerRadius), startAngle+myScore, -myScore);
			path.close();
			canvas.drawPath(path, paint);
			
			path=new Path();
			paint.setShader(null);
			paint.setColor(0xffececec);
			// The grey remainder covers the other 360-myScore degrees with the same
			// outer-then-inner path shape.
			path.arcTo(new RectF(centerX-radius, centerY-radius, centerX+radius, centerY+radius), startAngle+myScore, 360-myScore);
			path.arcTo(new RectF(centerX-innerRadius ,centerY-innerRadius , centerX+innerRadius, centerY+innerRadius), startAngle+360, myScore-360);
			path.close();
			canvas.drawPath(path, paint);
			
			for(int i=0;i<slices.size();i++){
				PieSlice slice = slices.get(i);
				// Each slice's share of the summed values sets its sweep, and startAngle
				// accumulates, so each divider sits at the end of its slice.
				float sweep=slice.getValue()/total*360;
				startAngle=startAngle+sweep;
			    paint.setShader(null);
				paint.setColor(getResources().getColor(R.color.sign_in_gray));
				XChartCalc calc=new XChartCalc();
				calc.CalcArcEndPointXY(centerX, centerY, radius, startAngle);
				float lineStartX=calc.getPosX();
				float lineStartY=calc.getPosY();
				// The divider runs from the ring's outer edge out to 1.25*radius+5.
				calc.CalcArcEndPointXY(centerX, centerY, radius/4*5+5, startAngle);
				float lineEndX=calc.getPosX();
				float lineEndY=calc.getPosY();
				canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
				
				String title = slice.getTitle();
				String score = "(所需积分："+slice.getScore()+")";
				paint.setTextSize(size/4);
				Paint.FontMetrics fm = paint.getFontMetrics();
				float fontHeight=(float) Math.ceil(fm.descent - fm.ascent);
				// 根据分割线所在的角度放置标题和所需积分
				if (!TextUtils.isEmpty(title)) {
					if(startAngle>=-90&&startAngle<-45){
						canvas.drawText(title, lineEndX-paint.measureText(title)/2, lineEndY-fontHeight, paint);
						canvas.drawText(score, lineEndX-paint.measureText(score)/2, lineEndY, paint);
					}else if(startAngle>225&&startAngle<=271){
                        canvas.drawText(title, lineEndX-paint.measureText(title)/2, lineEndY-fontHeight-2, paint);
                        canvas.drawText(score, lineEndX-paint.measureText(score)/2, lineEndY-2, paint);
                    }else if(startAngle>=-45&&startAngle<45){
						canvas.drawText(title, lineEndX+(paint.measureText(score)-paint.measureText(title))/2, lineEndY-fontHeight, paint);
						canvas.drawText(score, lineEndX, lineEndY, paint);
					}else if(startAngle>=45&&startAngle<135&&startAngle!=90){
						canvas.drawText(title, lineEndX, lineEndY+fontHeight, paint);
						canvas.drawText(score, lineEndX, lineEndY+2*fontHeight, paint);
					}else if(startAngle==90){
						canvas.drawText(title, lineEndX-paint.measureText(title)/2, lineEndY+fontHeight, paint);
						canvas.drawText(score, lineEndX-paint.measureText(score)/2, lineEndY+2*fontHeight, paint);
					}else if(startAngle>=135&&startAngle<225){
                        canvas.drawText(title, lineEndX-(paint.measureText(score)-paint.measureText(title))/2, lineEndY-fontHeight, paint);
                        canvas.drawText(score, lineEndX-paint.measureText(score), lineEndY, paint);
                    }
                }
			}
		}
		}	
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
		Point point=new Point();
		point.x = (int) event.getX();
		point.y = (int) event.getY();
		// Every touch event is consumed, and down, up and cancel each post a redraw.
		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
			postInvalidate();
		}		
    	 return true;
    }
    
    /**
     * Returns the live list; changes made through it appear only after something else triggers a
     * redraw.
     */
    public ArrayList<PieSlice> getSlices() {
    	return slices;
    }
    
    public void setSlices(ArrayList<PieSlice> slices) {
    	// Keeps the caller's list itself rather than a copy.
    	this.slices = slices;
    	postInvalidate();
    }

    public PieSlice getSlice(int index) {
    	return slices.get(index);
    }
    
    /**
     * Replaces the list instead of emptying it and posts no redraw, so a list obtained earlier
     * from getSlices keeps its slices.
     */
    public void clearSlice(){
    	slices = new ArrayList<PieSlice>();
    }
    
    public void addSlice(PieSlice slice){
    	slices.add(slice);
    	postInvalidate();
    }

    public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
		postInvalidate();
	}

	/**
	 * Empties the current list in place, unlike clearSlice, and then redraws.
	 */
	public void removeSlices(){
    	for(int i=this.slices.size()-1; i>=0; --i)
    		slices.remove(i);
    	postInvalidate();
    }
    
    public int getPadding(){
    	return padding;
    }
    
    public void setPadding(int padding) {
		this.padding = padding;
	}

}
