// Stand-in for the uk.co.deanwild materialshowcaseview help-overlay library, which is not served
// here: only the members this app calls, written from its callers.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A help overlay: it darkens the whole activity except a circle (or a rectangle) around its
 * target view, and shows its content text below the target, or above it when the target is in
 * the lower half. With dismissOnTouch a tap anywhere dismisses it. An overlay with a single-use
 * id shows only once: the id is recorded in SharedPreferences when it is dismissed, and resetAll
 * forgets every recorded id (sequence ids too).
 */
public class MaterialShowcaseView extends FrameLayout {
    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final int MASK_COLOR = Color.argb(220, 0, 0, 0);

    private View target;
    private boolean rectangleShape;
    private boolean fullWidth;
    private boolean dismissOnTouch;
    private String singleUseId;
    private final TextView contentTextView;
    private final List<IShowcaseListener> listeners = new ArrayList<>();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;

    public MaterialShowcaseView(Context context) {
        super(context);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        maskPaint.setColor(MASK_COLOR);

        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        contentTextView.setPadding(padding, 0, padding, 0);
        contentTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(contentTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setClickable(true);
        setOnClickListener(v -> {
            if (dismissOnTouch) {
                dismiss();
            }
        });
    }

    public void addShowcaseListener(IShowcaseListener listener) {
        listeners.add(listener);
    }

    public boolean hasFired() {
        return singleUseId != null && isFired(getContext(), singleUseId);
    }

    /**
     * Adds the overlay over the activity's window. Returns false, showing nothing, when its
     * single-use id has already fired.
     */
    public boolean show(Activity activity) {
        if (hasFired()) {
            return false;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (IShowcaseListener listener : new ArrayList<>(listeners)) {
            listener.onShowcaseDisplayed(this);
        }
        return true;
    }

    private void dismiss() {
        if (singleUseId != null) {
            setFired(getContext(), singleUseId);
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        for (IShowcaseListener listener : new ArrayList<>(listeners)) {
            listener.onShowcaseDismissed(this);
        }
    }

    /**
     * Forgets every single-use id and sequence id, so all overlays show again.
     */
    public static void resetAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    static boolean isFired(Context context, String id) {
        return prefs(context).getBoolean(id, false);
    }

    static void setFired(Context context, String id) {
        prefs(context).edit().putBoolean(id, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The target is measured on every draw, so the hole follows it once it has been laid out. A
     * missing or not yet laid-out target gives no hole and centred text.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        RectF hole = getHoleRect();
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);

        float textY;
        if (hole == null) {
            textY = (getHeight() - contentTextView.getHeight()) / 2f;
        } else {
            if (rectangleShape) {
                mask.addRect(hole, Path.Direction.CW);
            } else {
                mask.addCircle(hole.centerX(), hole.centerY(), hole.width() / 2f, Path.Direction.CW);
            }
            textY = hole.centerY() < getHeight() / 2f ? hole.bottom + padding : hole.top - padding - contentTextView.getHeight();
        }
        canvas.drawPath(mask, maskPaint);
        contentTextView.setY(textY);

        super.dispatchDraw(canvas);
    }

    /**
     * The target's bounds in this view, widened by the padding. A circle's bounds are the square
     * around the circle that encloses the target.
     */
    private RectF getHoleRect() {
        if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
            return null;
        }
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        RectF rect = new RectF(left, top, left + target.getWidth(), top + target.getHeight());

        if (rectangleShape) {
            rect.inset(-padding / 2f, -padding / 2f);
            if (fullWidth) {
                rect.left = 0;
                rect.right = getWidth();
            }
            return rect;
        }
        float radius = Math.max(rect.width(), rect.height()) / 2f + padding / 2f;
        return new RectF(rect.centerX() - radius, rect.centerY() - radius, rect.centerX() + radius, rect.centerY() + radius);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentTextView.setText(text);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /**
         * The overlay shows only until it is first dismissed under this id.
         */
        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        /**
         * A rectangle around the target instead of a circle; with fullWidth it spans the whole
         * width of the screen.
         */
        public Builder withRectangleShape(boolean fullWidth) {
            showcaseView.rectangleShape = true;
            showcaseView.fullWidth = fullWidth;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
