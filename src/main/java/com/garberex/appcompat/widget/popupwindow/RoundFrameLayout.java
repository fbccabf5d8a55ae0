/*
 * Clips its children to a rounded rectangle inset by the padding. onSizeChanged computes that
 * rectangle, and each dispatchDraw builds a rounded path from it and the radius. On API 28 and
 * newer the canvas is clipped to the path; on older versions an offscreen layer is masked with a
 * DST_IN paint. Only child drawing is affected, because the view's own background is drawn outside
 * dispatchDraw and keeps square corners.
 */
package com.garberex.appcompat.widget.popupwindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import coui.support.appcompat.R;

/**
 * 设定所有圆角
 */
public class RoundFrameLayout extends FrameLayout {

    private Path path;
    private float radius;
    private Paint paint;
    private RectF clipRect;

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
        // The radius comes from rfRadius; with the given fallback of 0 the corners stay square.
        radius = array.getDimension(R.styleable.RoundFrameLayout_rfRadius, 0);

        array.recycle();

        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipRect = new RectF();
        // DST_IN keeps destination pixels only where the source is drawn, which drawWithSaveLayer
        // uses as a mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            drawWithClip(canvas);
        } else {
            drawWithSaveLayer(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 200x100 view with 10 px padding on every side gives the rectangle
        // (10,10)-(190,90). Until the first size change the rectangle is empty.
        clipRect.set(
                getPaddingLeft(),
                getPaddingTop(),
                w - getPaddingRight(),
                h - getPaddingBottom()
        );
    }

    public void setRadius(float r) {
        radius = r;
        // postInvalidate may be called off the UI thread; the new radius takes effect at the next
        // draw.
        postInvalidate();
    }

    /**
     * 适用于 android p 以上
     * 画布裁剪
     *
     * @param canvas 需要裁剪的画布
     */
    private void drawWithClip(Canvas canvas) {
        canvas.save();
        canvas.clipPath(buildClipPath());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * 适用于 android p以下 的老版本
     * 画布保存，然后再和按照圆角遮罩进行混合
     *
     * @param canvas 需要截取的画布
     */
    private void drawWithSaveLayer(Canvas canvas) {
        // Children draw into an offscreen layer bounded by clipRect; drawing the rounded path with
        // the DST_IN paint then erases layer pixels outside the path, and restore composites the
        // result onto the canvas.
        canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        // dst_in 以自身部分为内容留下，其余擦除的方法
        canvas.drawPath(buildClipPath(), paint);
        canvas.restore();
    }

    private Path buildClipPath() {
        // The path object is reused, so it is reset each time; otherwise rounded rectangles from
        // earlier draws would accumulate.
        path.reset();
        path.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        return path;
    }
}
