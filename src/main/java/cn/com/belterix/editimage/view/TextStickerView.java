package cn.com.belterix.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts written on a picture of the image editor: each an Area (lines of text, a color, where it
 * is). A tap on a text makes it the active one (to edit it again); a drag moves it.
 */
public class TextStickerView extends View {

    /** One text on the picture. */
    public static class Area {
        private String content;
        private int color;
        private float x;
        private float y;
        private boolean active;
        private final Rect bounds = new Rect();

        Area(String content, int color, float x, float y) {
            this.content = content;
            this.color = color;
            this.x = x;
            this.y = y;
        }

        public String getContent() {
            return content;
        }

        public int getColor() {
            return color;
        }

        public boolean isActive() {
            return active;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public interface OnAreaClickListener {
        void onAreaClick(Area area);
    }

    private final List<Area> areas = new ArrayList<Area>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Area dragging;
    private float lastX;
    private float lastY;
    private boolean moved;
    private OnAreaClickListener listener;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics()));
    }

    public void setOnAreaClickListener(OnAreaClickListener listener) {
        this.listener = listener;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    /** The text being edited, or null. */
    public Area getActiveArea() {
        for (Area a : areas) {
            if (a.active) {
                return a;
            }
        }
        return null;
    }

    /** Writes text: replaces the active text, or adds a new one in the middle. */
    public void submit(String text, int color) {
        Area active = getActiveArea();
        if (text == null || text.trim().length() == 0) {
            if (active != null) {
                areas.remove(active);
            }
        } else if (active != null) {
            active.content = text;
            active.color = color;
            active.active = false;
        } else {
            areas.add(new Area(text, color, getWidth() / 4f, getHeight() / 2f));
        }
        invalidate();
    }

    public void clearActive() {
        for (Area a : areas) {
            a.active = false;
        }
    }

    public List<Area> getAreas() {
        return areas;
    }

    public void clear() {
        areas.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTexts(canvas, 0, 0, 1f);
    }

    /**
     * Draws the texts on canvas, the view's point (0,0) at (left, top) and its sizes times scale:
     * the same texts drawn onto the saved picture.
     */
    public void drawTexts(Canvas canvas, float left, float top, float scale) {
        float size = paint.getTextSize();
        for (Area a : areas) {
            TextPaint p = new TextPaint(paint);
            p.setColor(a.color);
            p.setTextSize(size * scale);
            String[] lines = a.content.split("\n");
            float lineHeight = p.getFontSpacing();
            float maxWidth = 0;
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], left + a.x * scale, top + a.y * scale + i * lineHeight, p);
                maxWidth = Math.max(maxWidth, p.measureText(lines[i]));
            }
            if (scale == 1f) {
                a.bounds.set((int) a.x, (int) (a.y - lineHeight), (int) (a.x + maxWidth),
                        (int) (a.y + (lines.length - 1) * lineHeight + lineHeight / 3));
            }
        }
    }

    private Area areaAt(float x, float y) {
        for (int i = areas.size() - 1; i >= 0; i--) {
            if (areas.get(i).bounds.contains((int) x, (int) y)) {
                return areas.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = areaAt(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                return dragging != null;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (Math.abs(dx) + Math.abs(dy) > 2) {
                        moved = true;
                    }
                    dragging.x += dx;
                    dragging.y += dy;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (dragging != null && !moved) {
                    clearActive();
                    dragging.active = true;
                    if (listener != null) {
                        listener.onAreaClick(dragging);
                    }
                }
                dragging = null;
                return true;
            default:
                return dragging != null;
        }
    }
}
