/*
 * Draws two line series from lists of health records in the top two thirds of a fixed 90dp white
 * panel, with three legend squares and labels below them. onDraw rescales from the largest value
 * in sbpList, then joins each point to the one before it, starting at the chart's bottom-left
 * corner. The sbp line uses the blue paint and the dbp line the green paint, and both share the
 * same scale.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.rhealth.db.entities.HealthInfoEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BrokenLineView extends FrameLayout {
    private Paint paint;
    private Paint testPaint;
    private Paint dbpPaint;
    private float brokePointX = 0;
    private float brokePointsbpY = 0;
    private float brokePointdbpY = 0;
    private List<HealthInfoEntity> sbpList = new ArrayList<>();
    private List<HealthInfoEntity> dbpList;
    private List<HealthInfoEntity> gluList;
    private List<HealthInfoEntity> heartRateList;
    private List<HealthInfoEntity> weightList;
    private float sbpmaxValue=0;
    private float dbpmaxValue=0;
    private String viewType;

    public BrokenLineView(Context context) {
        super(context);
        initView(context);
    }

    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BrokenLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Parses each record's value as a float and raises sbpmaxValue to the largest one. The field
     * only grows, so a maximum seen in an earlier draw still sets the scale after smaller data; an
     * empty list leaves it unchanged.
     */
    private void getMaxValue(List<HealthInfoEntity> list){
        List<Float> floatList=new ArrayList<>();
        for (int i=0;i<list.size();i++){
            floatList.add(Float.parseFloat(list.get(i).getValue()));
        }
        sbpmaxValue=Math.max(sbpmaxValue,list.size()>0? Collections.max(floatList):0);

    }

    public List getsbpBrokePoint(List<HealthInfoEntity> list) {
        List<Integer> days=new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Calendar mCalendar = Calendar.getInstance();
            // getCreatedate is in seconds, so it is multiplied by 1000 to give Date its
            // milliseconds; the hour is read in the device's default time zone.
            mCalendar.setTime(new Date(list.get(i).getCreatedate() * 1000));//获取时间戳 转为当地时间s
            days.add(mCalendar.get(Calendar.HOUR_OF_DAY));
        }
        return days;
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(AndroidUtilities.dp(2));
            paint.setColor(getResources().getColor(R.color.md_blue_400));
            paint.setAntiAlias(true);
        }
        if (testPaint == null) {
            testPaint = new Paint();
            testPaint.setTextSize(AndroidUtilities.dp(12));
            testPaint.setColor(getResources().getColor(R.color.md_grey_600));
            testPaint.setAntiAlias(true);
        }
        if (dbpPaint == null) {
            dbpPaint = new Paint();
            dbpPaint.setColor(getResources().getColor(R.color.md_green_500));
            dbpPaint.setStrokeWidth(AndroidUtilities.dp(2));
            dbpPaint.setAntiAlias(true);
        }
        setBackgroundColor(Color.WHITE);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        brokePointX = 0 ;
        // Both series start at x = 0 on the bottom edge of the chart area.
        brokePointsbpY =  canvas.getHeight() * 2/ 3;
        brokePointdbpY =  canvas.getHeight() * 2/ 3;
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // The integer arithmetic runs before the float conversion: a height of 270px gives
            // 180.
            float realHeight = height * 2 / 3;//折线图占2/3
            getMaxValue(sbpList);
            // Example: a realHeight of 180 and a maximum of 150 give a scale of 1.2, so a value of
            // 120 is drawn at y = 180 - 144 = 36. With no positive maximum, the scale is 0 and
            // every point lies on the baseline.
            float sbpScale = this.sbpmaxValue <= 0 ? 0 : realHeight / this.sbpmaxValue;
            // The width is split into 24 integer slots and point i sits at slot i+1, so x follows
            // the list position, not the recorded hour; a width of 1080px puts the first point at
            // 45.
            float dpWidth = width / 24;
            List<Integer> hours = getsbpBrokePoint(sbpList);
            for (int i = 0; i < hours.size(); i++) {
                // dbpList must hold at least as many records as sbpList, since both lists are
                // indexed by the same i.
                canvas.drawLine(brokePointX, brokePointsbpY ,dpWidth*(i+1), realHeight-Float.parseFloat(sbpList.get(i).getValue())*sbpScale, paint);
                canvas.drawLine(brokePointX, brokePointdbpY , dpWidth * (i + 1), realHeight-Float.parseFloat(dbpList.get(i).getValue()) * sbpScale, dbpPaint);
                brokePointX = dpWidth * (i + 1);
                brokePointsbpY =realHeight-Float.parseFloat(sbpList.get(i).getValue())*sbpScale;
                brokePointdbpY =realHeight-Float.parseFloat(dbpList.get(i).getValue())*sbpScale;
            }
            float legendSpacing = width/3;
            float legendCenterY = height*5/6;
            float squareInset = AndroidUtilities.dp(6);
            float squareRight = AndroidUtilities.dp(18);
            float labelOffset = AndroidUtilities.dp(24);
            // Each legend square spans from 6dp to 18dp into its third of the width, and 6dp above
            // and below the line at five sixths of the height. Its label starts 24dp in, with the
            // baseline 4dp below that line.
            for(int i=0;i<3;i++){
                float rectLeft=i*legendSpacing;
                float rectTop=legendCenterY-squareInset;
                float rectRight=i*legendSpacing+squareRight;
                float rectBottom=legendCenterY+squareInset;
                canvas.drawRect(rectLeft+squareInset,rectTop,rectRight,rectBottom,paint);
                canvas.drawText("舒张压",rectLeft+labelOffset,legendCenterY+AndroidUtilities.dp(4),testPaint);
            }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 90dp whatever the parent asks, while the width spec
        // passes through.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(90), MeasureSpec.EXACTLY));
    }


    public void setViewType(String viewType){
        this.viewType=viewType;
    }
}
