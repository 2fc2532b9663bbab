/*
 * Draws a two-series bar chart of download and update values, with horizontal grid lines, value
 * labels on the right and optional x-axis labels. setData stores the lists, sets count to the
 * longer list and rounds the largest value up to a fixed scale step. draw() lays out the grid from
 * the measured size, sets labelOffset and then calls drawBars(), which places each download/update
 * pair through a shared ChartBarDrawer. Bars are scaled against maxValue, so setData should run
 * before the view is drawn.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.constellation.ChartBarDrawer;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.List;
import java.util.Map;

public class ChartControl extends View {
    private String unit="";
    /**
     * Number of bar pairs, the longer of the two lists; stays 0 until setData is called with a
     * non-null list.
     */
    private int count=0;
    private ChartBarDrawer barDrawer;
    private Paint paint;
    private List<Float> downloadValues;
    private List<Float> updateValues;
    private Map<Integer,String> xAxisLabels;
    /**
     * Top of the value scale. After setData it is at least 1.5, since even an all-zero series
     * rounds up to the first step, so valueToHeight never divides by zero once data is set.
     */
    private float maxValue=0;
    private int textSize = 16;
    /**
     * Upper limit for a single bar's width in pixels; narrow spacing lowers it to a third of the
     * bar spacing.
     */
    private int barWidth= 15;
    /**
     * Recomputed in draw() as two thirds of the bar spacing and then read by drawBars(), so draw()
     * must run first to place bars correctly.
     */
    private int labelOffset=15;

    /**
     * Scale ceilings; setData lifts maxValue to the first entry strictly greater than the data
     * maximum, and keeps the raw maximum if it is at or above 750.
     */
    private float scaleSteps[] = new float[]{1.5f,3f,7.5f,15,30,75,150,300,750};

    public ChartControl(Context context) {
        super(context);
        initPaint();
    }
    public ChartControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    public ChartControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    protected void initPaint(){
        barDrawer = new ChartBarDrawer();
        paint = new Paint();
        paint.setAntiAlias(true);
        // The dimension resource replaces the default text size of 16.
        textSize = (int) getContext().getResources().getDimension(R.dimen.chat_view_text);
    }

    public int getCount(){
        return count;
    }

    private int getLineWidth(){
        // Leaves 34dp on the right, where the value labels are drawn starting 5px past the line
        // end.
        return getMeasuredWidth()- ValueParser.dpToPx(34);
    }

    private int getChartHeight(){
        // Leaves 12dp at the bottom for the x-axis labels, which are drawn 3px above the view's
        // bottom edge.
        return getMeasuredHeight()- ValueParser.dpToPx(12);
    }

    /**
     * Linear scaling: with a chart height of 300, maxValue 15 and value 5, the bar is 300 * 5 / 15
     * = 100px tall.
     */
    private int valueToHeight(Float value){
        return (int) (getChartHeight() * value / maxValue);

    }

    private String formatValue( float value ){
        // Values of 10 or more are truncated to integers and smaller ones keep their decimals:
        // 12.7 becomes "12" plus the unit, 2.5 becomes "2.5" plus the unit.
        return (value>=10)?( (int) value + unit):(value + unit);
    }

    /**
     * A null list leaves the previously stored list of that series and its contribution to count
     * unchanged; a null unit becomes an empty suffix.
     */
    public void setData(List<Float> downloads,List<Float> updates,String unit){
        if( unit==null )unit="";
        this.unit = unit;
        maxValue = 0;
        if( downloads!=null ){
            downloadValues = downloads;
            float t;
            // maxValue is reset on each setData call, so the scale follows the latest values.
            for( float v : downloads ){
                t = Math.max(v,maxValue);
                maxValue = t;
            }
            count = downloads.size();
        }

        if( updates!=null ){
            updateValues = updates;
            float t;
            for( float v : updates ){
                t = Math.max(v,maxValue);
                maxValue = t;
            }
            count = Math.max(count,updates.size());
        }

        // round the maximum up to the next scale step
        for( float v : scaleSteps ){
            if( v > maxValue ){
                maxValue = v;
                break;
            }
        }
    }

    public void setXAxisText( Map<Integer,String> labels){
        // Keys are bar indices; only indices present in the map get a tick and a label.
        xAxisLabels = labels;
    }


    @Override
    public void draw(Canvas canvas) {
        // The integer height is divided by 3 before conversion to float, so each band is a whole
        // number of pixels.
        float h1 = getChartHeight() / 3;
        float linw = getLineWidth();
        // With a line width of 600 and count 5, the spacing is 100 and labelOffset becomes 66.
        int barSpace = (int) (linw / (count + 1));
        labelOffset = barSpace*2/3;
        paint.setColor( getContext().getResources().getColor(R.color.color_flow_chart_line));
        paint.setStrokeWidth(2);
        canvas.drawLine(10,h1*1,linw,h1*1,paint);
        canvas.drawLine(10,h1*2,linw,h1*2,paint);
        // Bars are drawn after the upper grid lines and before the baseline, so the thicker
        // baseline covers the bars' lower edge.
        drawBars(canvas);
        paint.setColor( getContext().getResources().getColor(R.color.color_flow_chart_line_bottom));
        paint.setStrokeWidth(3);
        canvas.drawLine(10,h1*3,linw,h1*3,paint);
        paint.setTextSize(textSize);
        // The upper line sits two thirds of the way up the chart, so it is labelled with two
        // thirds of maxValue.
        canvas.drawText(formatValue( maxValue*2/3 ),linw+5,h1*1,paint);
        canvas.drawText( formatValue(maxValue*1/3),linw+5,h1*2,paint);
        canvas.drawText( formatValue(0),linw+5,h1*3,paint);
        int x;
        for( int i=0;i<count;i++ ){
            if( xAxisLabels!=null && xAxisLabels.containsKey(i) ){
                x = barSpace*i+labelOffset;
                canvas.drawLine(x,h1*3,x,h1*3+4,paint);
                canvas.drawText( xAxisLabels.get(i),x,getMeasuredHeight()-3,paint);
            }
        }


    }

    public void drawBars(Canvas canvas){
        int width = getLineWidth();
        int w;
        int x;
        int barSpace = width / (count+1);
        // Download and update bars sit side by side, each w wide, starting at x and x + w.
        w = Math.min(barWidth,barSpace/3);
        barDrawer.barWidth = w;
        barDrawer.bottom = getChartHeight();
        for(int i=0;i<count;i++  ){
            x = barSpace*i+labelOffset;
            // The exception handlers let a null list, or an index past the end of the shorter
            // list, skip just that bar.
            try {
                paint.setColor( getContext().getResources().getColor(R.color.color_flow_chart_download));
                barDrawer.barHeight = valueToHeight(downloadValues.get(i));
                barDrawer.left = x;
                barDrawer.draw(canvas,paint);
            }catch (Exception e){

            }
            try {
                paint.setColor( getContext().getResources().getColor(R.color.color_flow_chart_update));
                barDrawer.barHeight = valueToHeight(updateValues.get(i));
                barDrawer.left = x + w;
                barDrawer.draw(canvas,paint);
            }catch ( Exception e ){

            }
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        draw(canvas);
    }
}
