/*
 * Custom view that draws a 3x3 grid of dots and records a gesture password as the indices of the
 * dots touched, in order. Touch handling selects dots, appends their indices as strings to
 * pattern, and links each newly hit dot from the previous one through linkedIndex. Each draw first
 * runs the auto-connect checks, which select a middle dot that a straight link skipped over and
 * splice it into pattern; it then draws connector lines by following links from currentDot, and
 * finally draws the dots. On finger up the concatenated pattern is passed to the hosting
 * GesturePasswordActivity, and the next touch resets everything.
 */
package com.dortefen.crm.qudao.logic.mx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.ImageOptions;
import com.dortefen.crm.qudao.logic.mx.activity.GesturePasswordActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格解锁View
 *
 */
public class NinePointLineView extends View {

    /**
     * Last measured size; onMeasure compares against it to decide whether to lay the dots out
     * again.
     */
    private int viewWidth;
    private int viewHeight;
    private int touchX;
    private int touchY;
    private int lastX;
    private int lastY;
    private Bitmap normalDot;
    /**
     * Half the normal bitmap's width; used with selectedDotOffset to center the normal bitmap
     * inside a cell sized by the selected bitmap.
     */
    private int normalDotOffset;
    private Bitmap selectedDot;
    /**
     * Width of the selected bitmap, which sets both the cell size in layoutDots and the hit area
     * in hitTest.
     */
    private int selectedDotWidth;
    private int selectedDotOffset;
    /**
     * Indexed 0 to 8 row by row, left to right; the entries stay null until the first layout with
     * a non-zero size.
     */
    private DotNode[] dots = new DotNode[9];
    /**
     * Dot where the gesture started on ACTION_DOWN; connector lines are drawn by following links
     * from it.
     */
    private DotNode currentDot = null;
    /**
     * Set on finger up; while it is true the next touch event resets the view instead of being
     * handled.
     */
    private boolean finished = false;
    /**
     * Selected indices as single-digit strings in entry order, including middle dots inserted by
     * the auto-connect checks.
     */
    private List<String> pattern = new ArrayList<String>();
    String normalDotUri = "drawable://" + R.drawable.gesture_dot_normal;
    String selectedDotUri = "drawable://" + R.drawable.gesture_dot_selected;
    private Paint linePaint = new Paint();
    private Paint dotPaint = new Paint();
    private GesturePasswordActivity activity;

    public NinePointLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (GesturePasswordActivity) context;
        // The bitmaps are loaded synchronously, without caching, because their widths are needed
        // right away for offsets and layout. The context must be a GesturePasswordActivity or the
        // cast above throws.
        normalDot = ImageLoader.getInstance().loadImageSync(normalDotUri, ImageOptions.NO_CACHE_OPTIONS);
        normalDotOffset = normalDot.getWidth() / 2;
        selectedDot = ImageLoader.getInstance().loadImageSync(selectedDotUri, ImageOptions.NO_CACHE_OPTIONS);
        selectedDotWidth = selectedDot.getWidth();
        selectedDotOffset = selectedDotWidth / 2;
        initPaint();
    }

    public NinePointLineView(Context context) {
        super(context);
        this.activity = (GesturePasswordActivity) context;
        normalDot = ImageLoader.getInstance().loadImageSync(normalDotUri, ImageOptions.NO_CACHE_OPTIONS);
        normalDotOffset = normalDot.getWidth() / 2;
        selectedDot = ImageLoader.getInstance().loadImageSync(selectedDotUri, ImageOptions.NO_CACHE_OPTIONS);
        selectedDotWidth = selectedDot.getWidth();
        selectedDotOffset = selectedDotWidth / 2;

        initPaint();
    }

    /**
     * Returns a copy of pattern with currentIndex inserted right after the entry for linkedIndex.
     * Example: pattern [0, 2] and insertIntoPattern(0, 1) give [0, 1, 2]. If linkedIndex is not in
     * pattern, indexOf returns -1 and the copy is unchanged.
     */
    private List<String> insertIntoPattern(int linkedIndex, int currentIndex) {
        int index = pattern.indexOf(new Integer(linkedIndex).toString());
        List<String> newPattern = new ArrayList<String>();
        int i = 0;
        while (i < pattern.size()) {
            newPattern.add(pattern.get(i));
            if (i == index) {
                newPattern.add(new Integer(currentIndex).toString());
            }
            i++;
        }

        return newPattern;
    }

    /**
     * The auto-connect checks run on every draw, so a skipped middle dot becomes selected and
     * enters pattern on the frame after the link across it is made. They do not change
     * linkedIndex, so the line is still drawn straight from the outer dot through the middle one.
     */
    private void drawDots(Canvas canvas) {
        for (int i = 0; i < dots.length; i++) {
            this.autoConnectRow(i, dots);
            this.autoConnectColumn(i, dots);
            this.autoConnectDiagonal(i, dots);
        }

        if (currentDot != null) {
            drawConnector(canvas, currentDot);
        }

        // Selected dots are drawn at the cell origin; unselected ones at the shifted image origin
        // so the normal bitmap sits centered in the same cell.
        for (DotNode dot : dots) {
            if (dot == null) {
                continue;
            }
            if (dot.isSelected()) {
                canvas.drawBitmap(selectedDot, dot.getCellX(), dot.getCellY(), dotPaint);
            } else {
                canvas.drawBitmap(normalDot, dot.getImageX(), dot.getImageY(), dotPaint);
            }
        }
    }

    private void drawLine(Canvas canvas, float startX, float startY, float endX, float endY) {
        canvas.drawLine(startX, startY, endX, endY, linePaint);
    }

    /**
     * Recursively follows linkedIndex, drawing one segment from each dot's center to the next,
     * until it reaches a dot whose linkedIndex is its own index.
     */
    private void drawConnector(Canvas canvas, DotNode dot) {
        if (dot.isLinked()) {
            int index = dot.getLinkedIndex();
            drawLine(canvas, dot.getCenterX(), dot.getCenterY(), dots[index].getCenterX(),
                    dots[index].getCenterY());

            drawConnector(canvas, dots[index]);
        }
    }

    /**
     * Wide, round-capped, anti-aliased stroke for the connector lines.
     */
    private void setupLinePaint(Paint linePaint) {
        linePaint.setColor(0x881A85FF);
        linePaint.setStrokeWidth(30);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * DOWN selects the first dot under the finger, makes it currentDot and the first pattern
     * entry; a down outside every dot records nothing. MOVE selects any unselected dot under the
     * finger, links the last pattern entry's dot to it and appends it. UP marks the gesture
     * finished and reports the pattern. Exceptions thrown here are caught and logged by
     * onTouchEvent.
     */
    private void handleTouch(MotionEvent event) {
        int action = event.getAction();
        int touchX;
        int touchY;
        switch (action) {
            // Because getAction() is not masked, multi-pointer actions fall through to default.
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchY = (int) event.getY();

                // The loop stops at the first hit; cells do not overlap while margin is positive.
                for (DotNode dot : dots) {
                    if (dot.hitTest(touchX, touchY)) {

                        dot.setSelected(true);
                        currentDot = dot;
                        lastX = dot.getCenterX();
                        lastY = dot.getCenterY();
                        pattern.add(new Integer(dot.getIndex()).toString());
                        break;
                    }
                }

                this.invalidate(0, 0, viewWidth, viewHeight);
                break;
            case MotionEvent.ACTION_UP:
                this.touchX = 0;
                this.touchY = 0;
                lastX = 0;
                lastY = 0;
                finished = true;
                invalidate();
                activity.onGesturePasswordEntered(getPwd());
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = (int) event.getX();
                touchY = (int) event.getY();

                this.touchX = touchX;
                this.touchY = touchY;

                for (int i = 0; i < dots.length; i++) {
                    DotNode dot = dots[i];
                    if (dot.hitTest(touchX, touchY) && !dot.isSelected()) {
                        dot.setSelected(true);
                        lastX = dot.getCenterX();
                        lastY = dot.getCenterY();
                        int size = pattern.size();

                        // pattern is empty here only when the down landed outside every dot; this
                        // dot then starts the pattern without a predecessor, and currentDot stays
                        // null.
                        if (size != 0) {
                            String lastIndex = pattern.get(size - 1);
                            // Every entry is a single digit, so parsing the last one back gives
                            // its index in dots.
                            dots[new Integer(lastIndex).intValue()].setLinkedIndex(dot
                                    .getIndex());
                        }
                        pattern.add(new Integer(dot.getIndex()).toString());
                        break;
                    }
                }

                invalidate(0, 0, viewWidth, viewHeight);
                break;
            default:
                break;
        }
    }

    /**
     * Lays out square cells of selectedDotWidth with equal gaps: margin = (width - 3 * cell) / 4,
     * placed before, between and after the columns. Example: width 900 and cell 180 give margin 90
     * and columns at x = 90, 360 and 630. Rows reuse the same margin and spacing starting at y =
     * margin, so the height does not affect placement.
     */
    private void layoutDots(DotNode[] dots) {
        int length = dots.length;
        int offset = selectedDotWidth;

        int margin = (viewWidth - offset * 3) / 4;
        int startCellX = margin;
        int startCellY = margin;

        int startImgX = margin + selectedDotOffset - normalDotOffset;
        int startImgY = margin + selectedDotOffset - normalDotOffset;

        for (int i = 0; i < length; i++) {
            // Indices 3 and 6 begin the second and third rows: x goes back to margin and y moves
            // down one cell plus one margin.
            if (i == 3 || i == 6) {
                startCellX = margin;
                startCellY += offset + margin;

                startImgX = margin + selectedDotOffset - normalDotOffset;
                startImgY += offset + margin;
            }

            dots[i] = new DotNode(i, startImgX, startImgY, startCellX, startCellY);
            startCellX += offset + margin;
            startImgX += offset + margin;

        }
    }

    /**
     * Only the middle column qualifies. When that dot is unselected, both row neighbors are
     * selected, and one neighbor links directly to the other, the middle dot is selected and
     * inserted into pattern right after the neighbor that made the link. Example: the path 3 to 5
     * sets dots[3].linkedIndex = 5, so "4" is inserted after "3".
     */
    private boolean autoConnectRow(int index, DotNode[] dots) {
        boolean result = false;
        int curIndex = index;
        // 一行中间的点被两侧已选中且相连的点跨过时自动选中
        if (dots[curIndex] != null && !dots[curIndex].isSelected()) {
            // The modulus test comes first so indices in the outer columns never reach the
            // neighbor lookups at index - 1 or + 1.
            if (((curIndex + 1) % 3 == 2)
                    && (dots[curIndex - 1].linkedIndex == curIndex + 1
                    || dots[curIndex + 1].linkedIndex == curIndex - 1)
                    && dots[curIndex - 1].isSelected()
                    && dots[curIndex + 1].isSelected()) {
                int firstIndex = 0;

                if (dots[curIndex - 1].linkedIndex == curIndex + 1) {
                    firstIndex = curIndex - 1;
                } else {
                    firstIndex = curIndex + 1;
                }
                pattern = insertIntoPattern(firstIndex, dots[curIndex].getIndex());
                result = true;
                dots[curIndex].setSelected(true);
            }
        }

        return result;

    }

    private void initPaint() {
        setupLinePaint(linePaint);
    }

    /**
     * The same check done vertically for the middle row, indices 3 to 5, whose neighbors lie three
     * above and three below. Example: the path 1 to 7 selects 4 and inserts it after "1".
     */
    private boolean autoConnectColumn(int index, DotNode[] dots) {
        boolean result = false;
        int curIndex = index;
        // 中间一行的点被上下已选中且相连的点跨过时自动选中

        if (curIndex >= 3 && curIndex <= 5 && dots[curIndex] != null && !dots[curIndex].isSelected()) {
            if ((dots[curIndex - 3].linkedIndex == curIndex + 3
                    || dots[curIndex + 3].linkedIndex == curIndex - 3)
                    && dots[curIndex - 3].isSelected()
                    && dots[curIndex + 3].isSelected()) {
                int firstIndex = 0;

                if (dots[curIndex - 3].linkedIndex == curIndex + 3) {
                    firstIndex = curIndex - 3;
                } else {
                    firstIndex = curIndex + 3;
                }
                pattern = insertIntoPattern(firstIndex, dots[curIndex].getIndex());
                result = true;
                dots[curIndex].setSelected(true);
            }
        }

        return result;

    }

    /**
     * Only the center dot 4 is checked, against the diagonals 0 to 8 and 2 to 6. The first test
     * returns early unless one end of either diagonal links straight to the other; after that the
     * 0 to 8 pair is tried before the 2 to 6 pair.
     */
    private boolean autoConnectDiagonal(int index, DotNode[] dots) {
        boolean result = false;
        int curIndex = index;
        // 只处理中间的点4
        if (curIndex != 4 || dots[curIndex] == null || dots[curIndex].isSelected()) {
            return result;
        }
        if (dots[curIndex
                - 4].linkedIndex != curIndex + 4
                && dots[curIndex
                + 4].linkedIndex != curIndex - 4
                && dots[curIndex
                - 2].linkedIndex != curIndex + 2
                && dots[curIndex
                + 2].linkedIndex != curIndex - 2) {
            return result;
        }
        if (dots[curIndex - 4].isSelected()
                && dots[curIndex + 4].isSelected()) {
            int firstIndex = 0;

            if (dots[curIndex
                    - 4].linkedIndex == curIndex + 4) {
                firstIndex = curIndex
                        - 4;
            } else if (dots[curIndex
                    + 4].linkedIndex == curIndex - 4) {
                firstIndex = curIndex
                        + 4;

            } else {
                return result;
            }

            pattern = insertIntoPattern(firstIndex, dots[curIndex].getIndex());
            result = true;
            dots[curIndex].setSelected(true);
        } else if (dots[curIndex - 2].isSelected()
                && dots[curIndex + 2].isSelected()) {
            int firstIndex = 0;

            if (dots[curIndex
                    - 2].linkedIndex == curIndex + 2) {
                firstIndex = curIndex
                        - 2;
            } else if (dots[curIndex
                    + 2].linkedIndex == curIndex - 2) {
                firstIndex = curIndex
                        + 2;

            } else {
                return result;
            }

            pattern = insertIntoPattern(firstIndex, dots[curIndex].getIndex());
            result = true;
            dots[curIndex].setSelected(true);
        }

        return result;
    }

    /**
     * Joins the pattern entries in order; for example [0, 1, 2, 5] gives "0125".
     */
    private String getPwd() {
        StringBuffer sb = new StringBuffer();
        for (String p : pattern) {
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * Clears every selection and link (a dot linked to itself counts as unlinked), empties pattern
     * and clears finished, so the next gesture starts fresh.
     */
    public void reset() {
        for (DotNode dot : dots) {
            if (dot != null) {
                dot.setSelected(false);
                dot.setLinkedIndex(dot.getIndex());
            }
        }
        pattern.clear();
        finished = false;
        invalidate();
    }

    /**
     * drawDots skips null entries in dots, so a draw before layout shows nothing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (touchX != 0 && touchY != 0 && lastX != 0 && lastY != 0) {
        }
        drawDots(canvas);
        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The dots are laid out from the measured size, and only when it changes, so a later
        // measure pass keeps the dots selected so far.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() != viewWidth || getMeasuredHeight() != viewHeight) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            if (viewWidth != 0 && viewHeight != 0) {
                this.layoutDots(dots);
            }
        }
    }

    /**
     * When a gesture has finished, the next event only resets the view and returns false. For an
     * ACTION_DOWN this means the rest of that touch sequence is not delivered here, so the user
     * has to touch again to start a new pattern.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        try {
            if (finished) {
                reset();
                result = false;
            } else {
                handleTouch(event);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * One grid cell. linkedIndex equal to index means no outgoing link; any other value names the
     * next dot the connector goes to. Cell coordinates are the top-left of the cell at the
     * selected bitmap's size; image coordinates are where the normal bitmap is drawn.
     */
    private class DotNode {

        private boolean selected;
        private int linkedIndex;
        private int index;
        private int imageX;
        private int imageY;
        private int cellX;
        private int cellY;

        public DotNode(int index, int imageX, int imageY, int cellX, int cellY) {
            this.index = index;
            this.linkedIndex = index;
            this.imageX = imageX;
            this.imageY = imageY;
            this.cellX = cellX;
            this.cellY = cellY;
        }

        public void setLinkedIndex(int index) {
            this.linkedIndex = index;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Strict inequalities, so a point exactly on the cell border does not count as a hit.
         */
        public boolean hitTest(int x, int y) {
            boolean xAlign = x > cellX && x < cellX + selectedDotWidth;
            boolean yAlign = y > cellY && y < cellY + selectedDotWidth;

            return xAlign && yAlign;
        }

        public int getIndex() {
            return index;
        }

        public int getImageX() {
            return imageX;
        }

        public int getImageY() {
            return imageY;
        }

        public int getCellX() {
            return cellX;
        }

        public int getCellY() {
            return cellY;
        }

        /**
         * The center is taken from the cell origin, which is also the selected bitmap's origin, so
         * lines meet the middle of that bitmap.
         */
        public int getCenterX() {
            return cellX + selectedDotOffset;
        }

        public int getCenterY() {
            return cellY + selectedDotOffset;
        }

        public boolean isLinked() {
            return linkedIndex != index;
        }

        public int getLinkedIndex() {
            return linkedIndex;
        }

    }

}
