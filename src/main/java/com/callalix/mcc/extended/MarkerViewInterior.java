/*
 * Shows an interior photo asset scaled to the view's full height and centred, draws symbol markers
 * over it, and lets the user tap to select, drag or place markers. onMeasure turns the asset size
 * into target dimensions and scale factors. The first onDraw builds the scaled bitmap and its
 * on-screen rectangle, then converts the queued saved marks into markers in view coordinates. The
 * touch listener handles down, move and up events and reports additions, selections and removals
 * to the optional SymbolStateListener. Saved marks must be queued through addmark before the first
 * draw, because they are converted only once.
 */
package com.callalix.mcc.extended;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.callalix.mcc.Interfaces.SymbolStateListener;
import com.callalix.mcc.Models.PreviousMarkerIno;
import com.callalix.mcc.Utils.Util;
import com.callalix.mcc.Utils.Constant;

import java.util.ArrayList;

public class MarkerViewInterior extends View {

    private Context mContext;


    private Paint mPaint;
    private Paint mBitmapPaint;

    private Bitmap mParentBitmap;
    private Bitmap mdel;


    private Bitmap mdelrect;


    /**
     * Natural pixel size of the asset, read once in intit and used as the denominators of the
     * scale factors.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Target size for the scaled bitmap, set in onMeasure and used on the first draw.
     */
    private int mDesWidth;
    private int mDesHeight;

    /**
     * Asset width divided by height; for example, a 1200x800 asset gives 1.5.
     */
    private float imageAspectRation;
    /**
     * View pixels per asset pixel on each axis, recomputed on every measure pass.
     */
    private float widthScaleFactor;
    private float heightScaleFactor;

    /**
     * Drawn in list order, so later markers appear on top; hit-testing walks the list backwards to
     * match.
     */
    private ArrayList<SymbolMarker> imageMarkers;
    /**
     * Saved marks in asset coordinates, waiting to be turned into markers by loadSymbols.
     */
    private ArrayList<PreviousMarkerIno> checkoutMarksInfo;

    /**
     * Last touch point in view coordinates; updated on each move so drag offsets are incremental.
     */
    int lastX = 0;
    int lastY = 0;

    boolean isDeletionEnabled;
    /**
     * Marker grabbed in the current gesture only; it is cleared on ACTION_UP, while the marker's
     * own selected flag persists.
     */
    SymbolMarker selectedMarker;

    /**
     * On-screen rectangle of the scaled image; it stays null until the first onDraw, and
     * getScaledX, loadSymbols and the touch handler all read it.
     */
    Rect boundingRect;
    Rect delBoundingRect;

    /**
     * Placement mode armed by addSymbolOntouch; it stays on after a marker is added, so each tap
     * on an empty spot adds another, and it is switched off when an existing marker is touched.
     */
    boolean isAddonTouchEnable;
    int currentSymbolId;
    SymbolStateListener symbolStateListener;
    boolean isSymbolLoaded;

    public SymbolStateListener getSymbolStateListener() {
        return symbolStateListener;
    }

    public void setSymbolStateListener(SymbolStateListener symbolStateListener) {
        this.symbolStateListener = symbolStateListener;
    }

    public MarkerViewInterior(Context context) {
        super(context);
        mContext = context;
        intit();
    }

    public MarkerViewInterior(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        intit();
    }

    /**
     * Scans from the start and returns the first marker whose selected flag is set, or null if
     * none is.
     */
    public SymbolMarker getSelectedMarker(){

        for (int i=0;i<imageMarkers.size();i++){

            if(imageMarkers.get(i).isSelected()){
                return imageMarkers.get(i);
            }

        }

        return null;
    }



    /**
     * Converts a view x back to asset pixels; for example, left 100, factor 0.5 and x 300 give
     * (300-100)/0.5 = 400.
     */
    public int getScaledX(int x){

        return (int) ((x - boundingRect.left)/widthScaleFactor);

    }

    /**
     * Subtracts no top offset; the scaled height equals the measured height, so the image top sits
     * at 0 when the view is laid out at that height.
     */
    public int getScaledY(int y){

        return (int) (y/heightScaleFactor);

    }

    /**
     * Decodes the asset only to read its size, then recycles it; the displayed copy is decoded
     * again at its scaled size in loadParentBitmap.
     */
    private void intit() {

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.GREEN);

        Bitmap bitmap = Util.getBitmapFromAsset(mContext.getAssets(), "car_interior.jpg");

        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();

        // The float cast avoids integer division, which would turn 1200/800 into 1.
        imageAspectRation = (float) mWidth /mHeight;

        bitmap.recycle();

        imageMarkers = new ArrayList<>();
        checkoutMarksInfo = new ArrayList<PreviousMarkerIno>();

        setOnTouchListener(touchListener);

    }

    /**
     * Inverse of getScaledX/getScaledY: view = rect origin + asset coordinate * factor, so x1 400
     * with factor 0.5 and left 100 becomes 300. Large dents load as non-editable circles, cracks
     * are editable according to isDeleteable, and other types are skipped.
     */
    private void loadSymbols(){

        // Set before the null check so conversion is attempted only once, even if there is nothing
        // to load.
        isSymbolLoaded = true;

        if(checkoutMarksInfo == null){
            return;
        }

        for(int i=0;i<checkoutMarksInfo.size();i++){

            PreviousMarkerIno markInfo = checkoutMarksInfo.get(i);

            if(markInfo.getType() == Constant.SYMBOL_MARKER_LARGE_DENT){

                CircleMarker circleMarker = new CircleMarker(boundingRect.left + (int)(markInfo.getX1()*widthScaleFactor), boundingRect.top + (int)(markInfo.getY1()*heightScaleFactor),markInfo.getType(), Color.BLUE, heightScaleFactor , true);
                circleMarker.setIsEditable(false);
                circleMarker.setId(markInfo.getId());
                imageMarkers.add(circleMarker);

            }else if(markInfo.getType() == Constant.SYMBOL_MARKER_CRACK) {

                CrossMarker marker = new CrossMarker(boundingRect.left + (int)(markInfo.getX1()*widthScaleFactor), boundingRect.top + (int)(markInfo.getY1()*heightScaleFactor),markInfo.getType(), Color.BLUE, heightScaleFactor);
                marker.setIsEditable(markInfo.isDeleteable());
                marker.setId(markInfo.getId());
                imageMarkers.add(marker);
            }
        }

    }



    /**
     * adds previously saved marker info, loaded onto the image on first draw
     */

    public void addmark(int startX, int startY, int type, int width, int height, String id){

        PreviousMarkerIno markInfo = new PreviousMarkerIno(startX,startY,type,width,height,id);

        checkoutMarksInfo.add(markInfo);

    }


    /**
     * add collection of symbols
     */

    public void addSymbols(ArrayList<SymbolMarker> collection){

        if(imageMarkers !=null) {
            imageMarkers.addAll(collection);
            invalidate();
        }
    }

    /**
     * Scales the asset to the target size and centres it; for example, a 1000-wide view with a
     * 600-wide bitmap gives drawableX = 500 - 300 = 200.
     */
    private void loadParentBitmap(int scaledWidth,int scaledHeight){

        Bitmap bitmap = Util.getBitmapFromAsset(mContext.getAssets(), "car_interior.jpg");
        mParentBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);

        int drawableX = (getWidth()/2) - (mParentBitmap.getWidth()/2);
        int drawableY = (getHeight()/2) - (mParentBitmap.getHeight()/2);

        boundingRect = new Rect(drawableX,drawableY, drawableX + scaledWidth,drawableY + scaledHeight);


    }



    /**
     * Clears only the markers' flags; the selectedMarker field is left unchanged.
     */
    public void clearSelection(){

        for(int i=0;i<imageMarkers.size();i++){
            imageMarkers.get(i).setIsSelected(false);
        }

        invalidate();

    }

    /**
     * The next tap inside the image that hits no existing marker creates a marker of this type.
     */
    public void addSymbolOntouch(int id){
        isAddonTouchEnable = true;
        currentSymbolId = id;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Deferred to the first draw, because centring needs getWidth/getHeight and the target
        // size from onMeasure.
        if (mParentBitmap == null) {
            loadParentBitmap(mDesWidth, mDesHeight);
        }


        if (mParentBitmap != null) {
            // Uses the same centring offset as boundingRect, so touches and drawing line up.
            canvas.drawBitmap(mParentBitmap, (getWidth()/2) - (mParentBitmap.getWidth()/2), (getHeight()/2) - (mParentBitmap.getHeight()/2), mBitmapPaint);
        }



        // Runs after the bitmap is loaded, so boundingRect and the scale factors are ready for
        // conversion.
        if(!isSymbolLoaded){
            loadSymbols();
        }


        // draw markers
        for (int i = 0; i < imageMarkers.size(); i++) {

            imageMarkers.get(i).draw(canvas, mPaint);

        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the image to the full available height and derives the width from the aspect ratio;
        // for example, a 1200x800 asset and a height of 600 give 900x600 and factors of 0.75.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //get resize dimensions
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int scaledWidth = (int) (imageAspectRation * measuredHeight);
        int scaledHeight = measuredHeight;

        widthScaleFactor = (float) scaledWidth / mWidth;
        heightScaleFactor = (float) scaledHeight / mHeight;

        mDesWidth = scaledWidth;
        mDesHeight = scaledHeight;

        // The view takes the full spec sizes whatever the measure mode.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    lastX = (int) event.getX();
                    lastY = (int) event.getY();

                    // Returns the topmost marker under the finger, or null.
                    SymbolMarker touchedMarker = selectMarkerOntouch(lastX, lastY);

                    if (touchedMarker != null) {

                        // Clearing first leaves exactly one marker flagged as selected.
                        clearSelection();
                        selectedMarker = touchedMarker;
                        selectedMarker.setIsSelected(true);
                        isAddonTouchEnable = false;


                        if(symbolStateListener !=null){
                            symbolStateListener.onSymbolSelected(selectedMarker);
                        }

                    } else {


                        // New markers are placed only inside the image; taps elsewhere, or with
                        // placement not armed, do nothing.
                        if (isAddonTouchEnable && boundingRect.contains(lastX, lastY)) {

                            if (currentSymbolId == Constant.SYMBOL_MARKER_SMALL_DENT) {

                                clearSelection();

                                CircleMarker circleMarker = new CircleMarker(lastX, lastY, currentSymbolId, Color.RED,heightScaleFactor, false);
                                // The id is the current time in milliseconds as text, so two
                                // markers added within the same millisecond would share an id.
                                circleMarker.setId(System.currentTimeMillis() +"");
                                // A new marker is flagged as selected but is not stored in
                                // selectedMarker, so it cannot be dragged in the same gesture and
                                // is skipped by the ACTION_UP bounds check.
                                circleMarker.setIsSelected(true);

                                imageMarkers.add(circleMarker);


                                if(symbolStateListener !=null){
                                    symbolStateListener.onSymbolAdded(circleMarker);
                                }

                            } else if (currentSymbolId == Constant.SYMBOL_MARKER_LARGE_DENT) {

                                clearSelection();

                                CircleMarker circleMarker = new CircleMarker(lastX, lastY, currentSymbolId, Color.RED,heightScaleFactor, true);
                                circleMarker.setId(System.currentTimeMillis() +"");
                                circleMarker.setIsSelected(true);

                                imageMarkers.add(circleMarker);


                                if(symbolStateListener !=null){
                                    symbolStateListener.onSymbolAdded(circleMarker);
                                }
                            } else if (currentSymbolId == Constant.SYMBOL_MARKER_CRACK) {


                                clearSelection();

                                CrossMarker markCross = new CrossMarker(lastX, lastY, currentSymbolId, Color.RED, heightScaleFactor);
                                markCross.setId(System.currentTimeMillis() +"");
                                markCross.setIsSelected(true);

                                imageMarkers.add(markCross);

                                if(symbolStateListener !=null){
                                    symbolStateListener.onSymbolAdded(markCross);
                                }

                            }

                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:

                    // These hold absolute positions; the offset passed to updatePosition is their
                    // difference from lastX/lastY.
                    int xDelta = (int) event.getX();
                    int yDelta = (int) event.getY();

                    int deltaX = lastX;
                    int deltaY = lastY;

                    if (selectedMarker != null) {

                        if (selectedMarker.isEditable) {

                            // Non-editable markers do not move, and lastX/lastY stay at the down
                            // point for them.
                            selectedMarker.updatePosition(xDelta - lastX, yDelta - lastY);

                            lastX = xDelta;
                            lastY = yDelta;
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // remove a marker dropped outside the image
                    if (selectedMarker != null) {

                        // A marker whose centre was dragged outside the image is deleted and
                        // reported as removed.
                        if (!boundingRect.contains(selectedMarker.boundingRect.centerX(), selectedMarker.boundingRect.centerY())) {
                            imageMarkers.remove(selectedMarker);

                            if(symbolStateListener !=null){
                                symbolStateListener.onRemoved(selectedMarker);
                            }

                        }
                    }

                    // Ends the drag; the marker's selected flag survives, so removeSelectedMarker
                    // can still find it later.
                    selectedMarker = null;


            }

            // Redraws after every event; returning true consumes ACTION_DOWN, so the move and up
            // events of the same gesture keep arriving.
            invalidate();

            return true;
        }

    };

    private SymbolMarker selectMarkerOntouch(int x, int y) {

        // Walks backwards so the marker drawn last, which is on top, wins when markers overlap.
        for (int i = imageMarkers.size() - 1; i > -1; i--) {

            SymbolMarker symbolMarker = imageMarkers.get(i);

            if (symbolMarker.boundingRect.contains(x, y) ) {
                return symbolMarker;
            }
        }

        return null;

    }

    /**
     * Works on the selected flag rather than the drag field; both branches remove the marker and
     * notify the listener, and the view redraws even when nothing was selected.
     */
    public void removeSelectedMarker(){

        SymbolMarker selectedMarker = getSelectedMarker();

        if(selectedMarker != null){

            if(selectedMarker.markerType == Constant.SYMBOL_MARKER_SCRATCH||selectedMarker.markerType == Constant.SYMBOL_MARKER_SCRATCH_THIN){

                LineMarker lineMarker = (LineMarker) selectedMarker;
                imageMarkers.remove(selectedMarker);


                if(symbolStateListener !=null){
                    symbolStateListener.onRemoved(selectedMarker);
                }

            }else{
                imageMarkers.remove(selectedMarker);

                if(symbolStateListener !=null){
                    symbolStateListener.onRemoved(selectedMarker);
                }
            }
        }

        invalidate();

    }

}
