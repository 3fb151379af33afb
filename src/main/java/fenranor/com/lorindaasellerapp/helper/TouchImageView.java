/*
 * Shows an image that can be dragged with one finger and pinch-zoomed, by drawing it through a
 * single Matrix. Every touch goes first to a ScaleGestureDetector, whose listener scales the
 * matrix and keeps saveScale between minScale and maxScale. A switch on the action then tracks the
 * mode and moves the matrix while dragging. After each scale or drag, fixTrans pulls the
 * translation back so the image stays in bounds, using origWidth and origHeight, which onMeasure
 * sets when it fits the drawable to the view at scale 1.
 */
package fenranor.com.lorindaasellerapp.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends androidx.appcompat.widget.AppCompatImageView{

    /**
     * The one transform shared by the touch listener, the scale listener, fixTrans and onMeasure;
     * after each change it is applied again with setImageMatrix.
     */
    Matrix matrix;

    /**
     * ACTION_DOWN sets DRAG, onScaleBegin sets ZOOM, and ACTION_UP or ACTION_POINTER_UP sets NONE;
     * ACTION_MOVE pans only in DRAG.
     */
    int mode= NONE;

    static final int NONE=0;
    static final int DRAG=1;
    static final int ZOOM=2;
    int oldMeasuredHeight,oldMeasuredWidth;
    static final int CLICK=3;

    /**
     * last is the previous pointer position, used for move deltas; start is the down position,
     * used to detect a tap on release.
     */
    PointF last=new PointF();
    PointF start=new PointF();
    float minScale=1f;
    float maxScale=3f;
    float[] m;
    int viewWidth, viewHeight;
    /**
     * Zoom relative to the fitted size, where 1 means fitted; origWidth*saveScale is the width
     * shown on screen.
     */
    float saveScale=1f;
    /**
     * Fitted size at scale 1, set in onMeasure; it stays zero until a drawable has been fitted.
     */
    protected float origWidth, origHeight;
    ScaleGestureDetector mScaleDetector;
    Context context;

    public TouchImageView(Context context) {
        super(context);
        sharedConstructing(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructing(context);
    }

    /**
     * Both constructors run this, so the detector, matrix and listener exist before any touch;
     * ScaleType.MATRIX makes the view draw through the matrix.
     */
    private void sharedConstructing(Context context) {
        super.setClickable(true);
        this.context=context;
        mScaleDetector=new ScaleGestureDetector(context, new ScaleListener());
        matrix=new Matrix();
        m=new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The detector sees each event first, so a pinch switches mode to ZOOM before the
                // switch runs, and ACTION_MOVE then stops panning.
                mScaleDetector.onTouchEvent(event);

                PointF curr=new PointF(event.getX(), event.getY());

                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        last.set(curr);
                        start.set(last);
                        mode=DRAG;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(mode==DRAG){
                            float deltaX=curr.x-last.x;
                            float deltaY=curr.y-last.y;
                            // An axis pans only when the scaled content is larger than the view on
                            // that axis: with a view of 1080 and content of 900, the result is 0
                            // and the image stays put.
                            float fixTransX=getFixDragTrans(deltaX, viewWidth, origWidth*saveScale);
                            float fixTransY=getFixDragTrans(deltaY, viewHeight, origHeight*saveScale);
                            matrix.postTranslate(fixTransX, fixTransY);
                            fixTrans();
                            last.set(curr.x, curr.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mode=NONE;
                        // Truncated distance from the down point; under 3 on both axes counts as a
                        // tap, so a move of 2.9 still clicks.
                        int xDiff = (int)Math.abs(curr.x-start.x);
                        int yDiff = (int)Math.abs(curr.y-start.y);
                        if(xDiff<3 && yDiff<3){
                            performClick();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        mode=NONE;
                        break;
                }

                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    public void setMaxZoom(float x){
        maxScale=x;
    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        //when a scale gesture is detected, use it to resize the image
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode=ZOOM;
            return true;
        }

        /**
         * When the scale is clamped, the factor is recomputed so the matrix lands exactly on the
         * limit: saveScale 2.8 times 1.2 gives 3.36, so saveScale becomes 3 and the factor becomes
         * 3/2.8, about 1.071.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor=detector.getScaleFactor();
            float prevScale=saveScale;
            saveScale*=mScaleFactor;
            if(saveScale>maxScale){
                saveScale=maxScale;
                mScaleFactor=maxScale/prevScale;
            } else if(saveScale<minScale) {
                saveScale=minScale;
                mScaleFactor=minScale/prevScale;
            }
            // While the content fits within the view on either axis, scale about the view centre;
            // once it is larger on both axes, scale about the pinch focus.
            if(origWidth*saveScale<=viewWidth||origHeight*saveScale<=viewHeight)
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth/2, viewHeight/2);
            else matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());

            fixTrans();
            return true;
        }
    }

    /**
     * Reads the current translation and posts a correction only if getFixTrans reports one on
     * either axis.
     */
    void fixTrans(){
        matrix.getValues(m);
        float transX=m[Matrix.MTRANS_X];
        float transY=m[Matrix.MTRANS_Y];

        float fixTransX=getFixTrans(transX, viewWidth, origWidth*saveScale);
        float fixTransY=getFixTrans(transY, viewHeight, origHeight*saveScale);

        if(fixTransX!=0||fixTransY!=0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth= MeasureSpec.getSize(widthMeasureSpec);
        viewHeight= MeasureSpec.getSize(heightMeasureSpec);

        if(oldMeasuredHeight==viewWidth&&oldMeasuredHeight==viewHeight||viewWidth==0||viewHeight==0)
            return;
        oldMeasuredHeight=viewHeight;
        oldMeasuredWidth=viewWidth;

        // Refits only while unzoomed, so a remeasure keeps the zoomed transform.
        if(saveScale==1){

            //fit to screen
            Drawable drawable = getDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
                return;

            int bmWidth = drawable.getIntrinsicWidth();
            int bmHeight = drawable.getIntrinsicHeight();

            Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

            // Fits the whole drawable: a 1080x1920 view and a 2000x1000 bitmap give 0.54 and 1.92,
            // so the scale is 0.54 and the image is 1080x540.
            float scaleX=(float) viewWidth/(float) bmWidth;
            float scaleY=(float) viewHeight/(float) bmHeight;

            float scale=Math.min(scaleX, scaleY);
            matrix.setScale(scale, scale);

            //space on the sides
            float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
            float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);

            // Half the spare space on each side centres the image, here (1920-540)/2 = 690 from
            // the top.
            redundantXSpace /= (float)2;
            redundantYSpace /= (float)2;

            matrix.postTranslate(redundantXSpace, redundantYSpace);

            origWidth= viewWidth - 2 * redundantXSpace;
            origHeight= viewHeight - 2 * redundantYSpace;

            setImageMatrix(matrix);
        }
        fixTrans();
    }

    float getFixDragTrans(float delta, float viewSize, float contentSize){
        return contentSize<=viewSize ? 0 : delta;
    }

    /**
     * Returns the shift that moves trans into range. Smaller content may sit anywhere inside the
     * view; larger content must cover it. With a view of 1080, content of 1620 and trans of 50,
     * the range is -540..0 and the result is -50.
     */
    float getFixTrans(float trans, float viewSize, float contentSize){
        float minTrans, maxTrans;

        if(contentSize<=viewSize){
            minTrans=0;
            maxTrans=viewSize-contentSize;
        } else{
            minTrans=viewSize-contentSize;
            maxTrans=0;
        }

        if(trans<minTrans)
            return -trans+minTrans;
        if(trans>maxTrans)
            return -trans+maxTrans;
        return 0;
    }
}
