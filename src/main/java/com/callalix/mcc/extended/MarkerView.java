/*
 * A custom view that draws a background image from an asset and overlays symbol markers (lines,
 * circles and crosses) on it. The image is scaled to the view's height, keeps its aspect ratio and
 * is centered. onMeasure derives the scale factors from the asset's native size; the first onDraw
 * builds the scaled bitmap and boundingRect, then turns queued marks from image coordinates into
 * markers in view coordinates. On a touch, the view selects the topmost marker under the finger or
 * places a new marker of the armed type, drags the active marker, and on release drops markers
 * that ended outside the image. A SymbolStateListener, if set, is told of selections, additions
 * and removals.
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

public class MarkerView extends View {

    /**
     * Target size of the scaled background, set in onMeasure and read when the bitmap is first
     * built.
     */
    private int mDesWidth;
    private int mDesHeight;
    private Context mContext;
    private Paint mBitmapPaint;
    private Paint mPaint;
    private Bitmap mParentBitmap;
    /**
     * View-space area covered by the background; it stays null until the first onDraw builds the
     * bitmap.
     */
    Rect boundingRect;
    private Bitmap mdelrect;
    private Bitmap mdel;

    /**
     * Native pixel size of the asset; the scale factors are computed against it.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Markers in drawing order, so later entries are painted on top; hit-testing walks this list
     * from the end for that reason.
     */
    private ArrayList<SymbolMarker> imageMarkers;
    /**
     * Marks queued by addmark in image coordinates; only entries present at the first onDraw
     * become markers.
     */
    private ArrayList<PreviousMarkerIno> checkoutMarksInfo;
    /**
     * Arms placement of a new marker on the next touch that misses every marker; touching an
     * existing marker disarms it.
     */
    boolean isAddonTouchEnable;

    boolean isVertialLineSymbol;

    int currentSymbolId;

    /**
     * View pixels per asset pixel; these convert between stored image coordinates and view
     * coordinates.
     */
    private float widthScaleFactor;
    private float heightScaleFactor;

    /**
     * Guards loadSymbols so the queued marks are converted only once.
     */
    boolean isSymbolLoaded;

    SymbolStateListener symbolStateListener;

    public SymbolStateListener getSymbolStateListener() {
        return symbolStateListener;
    }

    public void setSymbolStateListener(SymbolStateListener symbolStateListener) {
        this.symbolStateListener = symbolStateListener;
    }

    /**
     * Width divided by height of the asset, used in onMeasure to derive the image width from the
     * view height.
     */
    private float imageAspectRation;
    boolean isDeletionEnabled;


    /**
     * Marker moved by the current gesture, cleared on ACTION_UP; it is separate from each marker's
     * isSelected flag, which persists across gestures.
     */
    SymbolMarker selectedMarker;

    Rect delBoundingRect;


    /**
     * Returns the first marker whose isSelected flag is set, or null, rather than the drag target
     * held in selectedMarker.
     */
    public SymbolMarker getSelectedMarker() {
        for (int i = 0; i < imageMarkers.size(); i++) {
            if (imageMarkers.get(i).isSelected())
                return imageMarkers.get(i);
        }
        return null;
    }

    /**
     * Maps a view x into asset coordinates: remove the image's left offset, then divide by the
     * scale. With left 200 and factor 1.25, x = 450 gives (450 - 200) / 1.25 = 200.
     */
    public int getScaledX(int x) {
        Util.LogD("X", "" + x);
        int sx = (int) ((x - boundingRect.left) / widthScaleFactor);
        return sx;
    }

    /**
     * Divides y by the scale without a top offset; the bitmap is scaled to the measured height, so
     * boundingRect.top works out to 0 when the view's height matches it.
     */
    public int getScaledY(int y) {
        Util.LogD("Y", "" + y);
        int sy = (int) ((y) / heightScaleFactor);
        return sy;

    }

    public MarkerView(Context context) {
        super(context);
        this.mContext = context;
        intit();
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        intit();
    }

    /**
     * Decodes the asset once only to read its native size and aspect ratio, then recycles it; the
     * drawn copy is decoded again in loadParentBitmap.
     */
    private void intit() {
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.GREEN);
        Bitmap bitmap = Util.getBitmapFromAsset(mContext.getAssets(), "markerbg.jpg");
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        imageAspectRation = (mWidth) / (float) mHeight;
        bitmap.recycle();
        imageMarkers = new ArrayList<>();
        checkoutMarksInfo = new ArrayList<>();
        this.setOnTouchListener(touchListener);
    }

    // Types 3, 4 and 9 are line markers, 1, 2 and 8 circles, 6 a cross.
    private void loadSymbols() {
        // Set first, so the conversion runs once even when nothing is queued. Each stored point
        // becomes boundingRect.left + x * widthScaleFactor (and likewise for y); with left 200 and
        // factor 1.25, x = 80 lands at 300. Loaded markers are blue, take their editability from
        // the deletable flag, and only the large dent circle is filled.
        isSymbolLoaded = true;
        if (checkoutMarksInfo == null)
            return;
        for (int i = 0; i < checkoutMarksInfo.size(); i++) {
            PreviousMarkerIno markInfo = checkoutMarksInfo.get(i);
            if (markInfo.getType() == Constant.SYMBOL_MARKER_SCRATCH_THIN || markInfo.getType() == Constant.SYMBOL_MARKER_SCRATCH || markInfo.getType() == Constant.SYMBOL_MARKER_MEDIUM_SCRATCH) {
                int x1 = boundingRect.left + (int) (markInfo.getX1() * widthScaleFactor);
                int y1 = boundingRect.top + (int) (markInfo.getY1() * heightScaleFactor);

                int x2 = boundingRect.left + (int) (markInfo.getX2() * widthScaleFactor);
                int y2 = boundingRect.top + (int) (markInfo.getY2() * heightScaleFactor);

                RotatableLineMarker marker = new RotatableLineMarker(x1, y1, x2, y2, markInfo.getType(), Color.BLUE, heightScaleFactor);
                marker.setIsEditable(markInfo.isDeleteable());
                imageMarkers.add(marker);
                marker.setId(markInfo.getId());
            } else if (markInfo.getType() == Constant.SYMBOL_MARKER_LARGE_DENT || markInfo.getType() == Constant.SYMBOL_MARKER_SMALL_DENT || markInfo.getType() == Constant.SYMBOL_MARKER_MEDIUM_DENT) {
                boolean isFilled = false;
                if (markInfo.getType() == Constant.SYMBOL_MARKER_LARGE_DENT) {
                    isFilled = true;
                }
                int x1 = boundingRect.left + (int) (markInfo.getX1() * widthScaleFactor);
                int y1 = boundingRect.top + (int) (markInfo.getY1() * heightScaleFactor);
                CircleMarker marker = new CircleMarker(x1, y1, markInfo.getType(), Color.BLUE, heightScaleFactor, isFilled);
                marker.setIsEditable(markInfo.isDeleteable());
                marker.setId(markInfo.getId());
                imageMarkers.add(marker);
            } else if (markInfo.getType() == Constant.SYMBOL_MARKER_CRACK) {
                int x1 = boundingRect.left + (int) (markInfo.getX1() * widthScaleFactor);
                int y1 = boundingRect.top + (int) (markInfo.getY1() * heightScaleFactor);
                CrossMarker marker = new CrossMarker(x1, y1, markInfo.getType(), Color.BLUE, heightScaleFactor);
                marker.setIsEditable(markInfo.isDeleteable());
                marker.setId(markInfo.getId());
                imageMarkers.add(marker);
            }
        }

    }

    /**
     * Queues a mark in asset coordinates; loadSymbols consumes the queue only during the first
     * onDraw, so marks added later are not shown.
     */
    public void addmark(int type, int x1, int y1, int x2, int y2, String id, boolean isDeleteable) {
        PreviousMarkerIno info = new PreviousMarkerIno(type, x1, y1, x2, y2, id, isDeleteable);
        checkoutMarksInfo.add(info);
    }

    /**
     * Appends markers already built in view coordinates and redraws at once, skipping the queue.
     */
    public void addSymbols(ArrayList<SymbolMarker> markers) {
        if (imageMarkers != null) {
            imageMarkers.addAll(markers);
            invalidate();
        }
    }

    /**
     * Scales the asset to the measured target size and centers it in the view. With a view width
     * of 1000 and a bitmap width of 600, left is 200, and boundingRect spans the drawn bitmap.
     */
    private void loadParentBitmap(int width, int height) {
        mParentBitmap = Util.getBitmapFromAsset(mContext.getAssets(), "markerbg.jpg");
        mParentBitmap = Bitmap.createScaledBitmap(mParentBitmap, width, height, true);
        int left = getWidth() / 2 - mParentBitmap.getWidth() / 2;
        int top = getHeight() / 2 - mParentBitmap.getHeight() / 2;
        boundingRect = new Rect(left, top, left + width, top + height);
    }


    /**
     * Last touch position; ACTION_MOVE computes drag deltas from it.
     */
    int lastX = 0, lastY = 0;

    /**
     * Resets the isSelected flag on every marker; the drag target in selectedMarker is left
     * unchanged.
     */
    public void clearSelection() {
        for (int i = 0; i < imageMarkers.size(); i++) {
            imageMarkers.get(i).setIsSelected(false);
        }
        invalidate();
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                // The hit-test comes first, so a tap on an existing marker selects it instead of
                // placing a new one, even while placement is armed.
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();

                    SymbolMarker marker = selectMarkerOntouch(lastX, lastY);
                    if (marker != null) {
                        clearSelection();
                        selectedMarker = marker;
                        marker.setIsSelected(true);
                        isAddonTouchEnable = false;
                        if (symbolStateListener != null) {
                            symbolStateListener.onSymbolSelected(selectedMarker);
                        }
                    } else if (isAddonTouchEnable == true) {
                        // New markers are placed only when the tap falls inside the image.
                        if (boundingRect.contains(lastX, lastY)) {
                            // Small and medium dents become hollow red circles and the large dent
                            // a filled one; each new marker gets an id from the current time in
                            // milliseconds. New circles and crosses are not stored in
                            // selectedMarker, so they cannot be dragged until touched again.
                            if (currentSymbolId == Constant.SYMBOL_MARKER_SMALL_DENT) {
                                clearSelection();
                                CircleMarker circleMarker = new CircleMarker(lastX, lastY, currentSymbolId, Color.RED, heightScaleFactor, false);
                                circleMarker.setId(System.currentTimeMillis() + "");
                                circleMarker.setIsSelected(true);
                                imageMarkers.add(circleMarker);
                                if (symbolStateListener != null) {
                                    symbolStateListener.onSymbolAdded(circleMarker);
                                }
                            } else if (currentSymbolId == Constant.SYMBOL_MARKER_MEDIUM_DENT) {
                                clearSelection();
                                CircleMarker circleMarker = new CircleMarker(lastX, lastY, currentSymbolId, Color.RED, heightScaleFactor, false);
                                circleMarker.setId(System.currentTimeMillis() + "");
                                circleMarker.setIsSelected(true);
                                imageMarkers.add(circleMarker);
                                if (symbolStateListener != null) {
                                    symbolStateListener.onSymbolAdded(circleMarker);
                                }
                            } else if (currentSymbolId == Constant.SYMBOL_MARKER_LARGE_DENT) {
                                clearSelection();
                                CircleMarker circleMarker = new CircleMarker(lastX, lastY, currentSymbolId, Color.RED, heightScaleFactor, true);
                                circleMarker.setId(System.currentTimeMillis() + "");
                                circleMarker.setIsSelected(true);
                                imageMarkers.add(circleMarker);
                                if (symbolStateListener != null) {
                                    symbolStateListener.onSymbolAdded(circleMarker);
                                }
                            } else if (currentSymbolId == Constant.SYMBOL_MARKER_SCRATCH || currentSymbolId == Constant.SYMBOL_MARKER_MEDIUM_SCRATCH || currentSymbolId == Constant.SYMBOL_MARKER_SCRATCH_THIN) {
                                clearSelection();
                                // The line starts with zero length at the touch point, and its end
                                // follows the finger during ACTION_MOVE because it becomes
                                // selectedMarker.
                                RotatableLineMarker scratchMarker = new RotatableLineMarker(lastX, lastY, lastX, lastY, currentSymbolId, Color.RED, heightScaleFactor);
                                scratchMarker.setIsSelected(true);
                                // A new line is stretched from its end point while dragging
                                scratchMarker.selectedPoint = 2;
                                selectedMarker = scratchMarker;
                                scratchMarker.setId(System.currentTimeMillis() + "");
                                imageMarkers.add(scratchMarker);
                                if (symbolStateListener != null) {
                                    symbolStateListener.onSymbolAdded(scratchMarker);
                                }
                            } else if (currentSymbolId == Constant.SYMBOL_MARKER_CRACK) {
                                clearSelection();
                                CrossMarker crossMarker = new CrossMarker(lastX, lastY, currentSymbolId, Color.RED, heightScaleFactor);
                                crossMarker.setId(System.currentTimeMillis() + "");
                                crossMarker.setIsSelected(true);
                                imageMarkers.add(crossMarker);
                                if (symbolStateListener != null) {
                                    symbolStateListener.onSymbolAdded(crossMarker);
                                }
                            }
                        }
                    }
                    break;

                // Moves only an editable drag target, by the offset since the last event; lastX
                // and lastY advance only when a move is applied.
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int fx = lastX;
                    int fy = lastY;
                    if (selectedMarker != null) {
                        if (selectedMarker.isEditable) {
                            selectedMarker.updatePosition(x - lastX, y - lastY);
                            lastX = x;
                            lastY = y;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The release check runs only when this gesture had a drag target.
                    if (selectedMarker != null) {
                        if (selectedMarker.markerType == Constant.SYMBOL_MARKER_SCRATCH || selectedMarker.markerType == Constant.SYMBOL_MARKER_SCRATCH_THIN
                                || selectedMarker.markerType == Constant.SYMBOL_MARKER_MEDIUM_SCRATCH) {
                            RotatableLineMarker lineMarker = (RotatableLineMarker) selectedMarker;
                            // After dragging, a line shorter than 4 units at the current scale is
                            // widened by 10 units along x, moving its end alone.
                            int distance = Util.getDistancebetweenTwoPoints(lineMarker.startX, lineMarker.startY, lineMarker.endX, lineMarker.endY);
                            // Lines that are too short get a minimum length
                            if (distance < (int) (4 * heightScaleFactor)) {
                                lineMarker.selectedPoint = 2;
                                lineMarker.updatePosition((int) (10 * heightScaleFactor), 0);
                            }
                            // A line is kept only when both of its end points lie inside the
                            // image; otherwise it is removed and the listener is told.
                            if ((boundingRect.contains(lineMarker.startX, lineMarker.startY) && boundingRect.contains(lineMarker.endX, lineMarker.endY)) == false) {
                                imageMarkers.remove(selectedMarker);
                                if (symbolStateListener != null) {
                                    symbolStateListener.onRemoved(selectedMarker);
                                }
                            }

                        } else {
                            // Other markers are judged by the center of their own bounding rect
                            // against the image area.
                            if ((boundingRect.contains(selectedMarker.boundingRect.centerX(), selectedMarker.boundingRect.centerY())) == false) {
                                imageMarkers.remove(selectedMarker);
                                if (symbolStateListener != null) {
                                    symbolStateListener.onRemoved(selectedMarker);
                                }
                            }
                        }
                    }


                    // Ends the drag; the marker keeps its isSelected flag, so removeSelectedMarker
                    // can still find it.
                    selectedMarker = null;
                    break;
            }
            // Redraws after every event, and returning true keeps the move and up events of the
            // gesture coming to this listener.
            invalidate();
            return true;
        }
    };

    /**
     * Arms placement: the next touch that hits no marker creates a marker of this type.
     */
    public void addSymbolOntouch(int symbolId) {
        isAddonTouchEnable = true;
        currentSymbolId = symbolId;
    }

    /**
     * Arms placement like addSymbolOntouch and also records the orientation flag.
     */
    public void addLineSymbolOntouch(int symbolId, boolean isVertical) {
        isAddonTouchEnable = true;
        currentSymbolId = symbolId;
        isVertialLineSymbol = isVertical;
    }

    /**
     * The background is drawn first, then every marker in list order. The bitmap is built lazily
     * because it needs the measured target size and getWidth()/getHeight(), and it must exist
     * before loadSymbols, which reads boundingRect.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mParentBitmap == null)
            loadParentBitmap(mDesWidth, mDesHeight);
        if (mParentBitmap != null)
            canvas.drawBitmap(mParentBitmap, getWidth() / 2 - mParentBitmap.getWidth() / 2, getHeight() / 2 - mParentBitmap.getHeight() / 2, mBitmapPaint);
        if (isSymbolLoaded == false) {
            loadSymbols();
        }
        for (int i = 0; i < imageMarkers.size(); i++) {
            imageMarkers.get(i).draw(canvas, mPaint);
        }

    }

    /**
     * The image width is derived from the offered height through the aspect ratio, while the view
     * itself takes the full offered width. For an 800x400 asset and a height of 500, the width
     * becomes 1000 and both scale factors are 1.25.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size_h = MeasureSpec.getSize(heightMeasureSpec);
        int size_w = MeasureSpec.getSize(widthMeasureSpec);

        int updatedWidth = (int) (size_h * imageAspectRation);
        widthScaleFactor = (updatedWidth / (float) mWidth);
        heightScaleFactor = (size_h / (float) mHeight);
        mDesWidth = updatedWidth;
        mDesHeight = size_h;
        setMeasuredDimension(size_w, size_h);
        Util.LogD("Image res", mWidth + " : " + mHeight + " " + imageAspectRation);
        Util.LogD("View Res", updatedWidth + " : " + size_h);

    }

    /**
     * Scans from the last marker so that the topmost match wins. On a line, a point only in the
     * start rect selects point 1, only in the end rect point 2, and otherwise a point on the line
     * selects 3. A point inside both end rects falls through to the on-line test.
     */
    private SymbolMarker selectMarkerOntouch(int x, int y) {
        for (int i = imageMarkers.size() - 1; i > -1; i--) {
            SymbolMarker symbolMarker = imageMarkers.get(i);
            if (symbolMarker.markerType == Constant.SYMBOL_MARKER_SCRATCH || symbolMarker.markerType == Constant.SYMBOL_MARKER_SCRATCH_THIN || symbolMarker.markerType == Constant.SYMBOL_MARKER_MEDIUM_SCRATCH) {
                RotatableLineMarker lineMarker = (RotatableLineMarker) symbolMarker;
                if (lineMarker.boundingRect.contains(x, y) && !lineMarker.boundingRectEnd.contains(x, y)) {
                    lineMarker.selectedPoint = 1;
                    return lineMarker;
                } else if (lineMarker.boundingRectEnd.contains(x, y) && !lineMarker.boundingRect.contains(x, y)) {
                    lineMarker.selectedPoint = 2;
                    return lineMarker;
                } else if (lineMarker.isPointonLine(x, y)) {
                    lineMarker.selectedPoint = 3;
                    return lineMarker;
                }
            } else {
                if (symbolMarker.boundingRect.contains(x, y)) {
                    return symbolMarker;
                }
            }
        }
        return null;
    }

    /**
     * Removes the marker flagged as selected, which may come from an earlier gesture, notifies the
     * listener, and redraws even when nothing was removed.
     */
    public void removeSelectedMarker() {
        SymbolMarker selected = getSelectedMarker();
        if (selected != null) {
            imageMarkers.remove(selected);
            if (symbolStateListener != null) {
                symbolStateListener.onRemoved(selected);
            }
        }
        invalidate();
    }

}
