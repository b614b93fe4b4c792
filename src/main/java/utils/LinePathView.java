/*
 * Collects every stroke in one Path fed by touch events and redrawn in onDraw with a round-capped
 * paint; the touched flag records whether that path has content. save renders the same path onto a
 * fresh white bitmap of the view's size, optionally crops it, and writes it out.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad: draws the finger's strokes, tells whether anything was drawn, clears, and saves
 * the drawing as a PNG (black strokes on white).
 */
public class LinePathView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touched;

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                // A tiny segment makes a tap without movement leave a dot; moveTo alone draws
                // nothing.
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            // Other actions add no points and leave touched and the drawing unchanged.
            default:
                return true;
        }
        touched = true;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /** True once something was drawn since the last clear(). */
    public boolean getTouched() {
        return touched;
    }

    public void clear() {
        path.reset();
        touched = false;
        invalidate();
    }

    /**
     * Writes the drawing to path as a PNG. With clearBlank the image is cropped to the strokes
     * plus blank pixels of margin on each side.
     */
    public void save(String path, boolean clearBlank, int blank) throws IOException {
        // Uses the current width and height, so the view must be laid out; the white fill makes
        // the PNG opaque.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(this.path, paint);
        if (clearBlank && touched) {
            RectF bounds = new RectF();
            this.path.computeBounds(bounds, true);
            // Bounds follow the path's centre line, so half the stroke width is added: stroke 6 px
            // and blank 10 give margin 13.
            int margin = blank + (int) Math.ceil(paint.getStrokeWidth() / 2);
            Rect r = new Rect((int) bounds.left - margin, (int) bounds.top - margin,
                    (int) bounds.right + margin, (int) bounds.bottom + margin);
            // intersect trims the rectangle to the bitmap and returns false when nothing overlaps,
            // which keeps the full image.
            if (r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                bitmap = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
