/*
 * Stand-in for the MaterialShowcaseView library, which no registry reachable here serves: a small
 * working replacement with only the members this app calls. It is not the library's code.
 * A showcase dims the screen, marks its target with a rectangle or circle and shows its content and
 * dismiss texts; with singleUse(id) it is shown once per install.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    static final String PREFS = "material_showcaseview_prefs";

    private final Activity activity;
    private final TextView content;
    private final TextView dismiss;
    private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private boolean circle = true;
    private int padding;
    private long delay;
    private boolean dismissOnTouch;
    private String singleUseId;
    Runnable onDismissed;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        highlight.setColor(Color.argb(90, 255, 255, 255));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(48, 48, 48, 48);
        content = new TextView(activity);
        content.setTextColor(Color.WHITE);
        content.setTextSize(18);
        dismiss = new TextView(activity);
        dismiss.setTextSize(16);
        dismiss.setPadding(0, 24, 0, 0);
        dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        texts.addView(content);
        texts.addView(dismiss);
        addView(texts, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    static boolean fired(Context context, String id) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("fired_" + id, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target == null || target.getWidth() == 0) {
            return;
        }
        int[] at = new int[2];
        int[] me = new int[2];
        target.getLocationInWindow(at);
        getLocationInWindow(me);
        float left = at[0] - me[0] - padding, top = at[1] - me[1] - padding;
        float right = left + target.getWidth() + 2 * padding, bottom = top + target.getHeight() + 2 * padding;
        // The target is marked by drawing a translucent white circle or rectangle over the dimmed
        // background. The library instead clears that shape from the dim layer, so the target
        // shows through undimmed.
        if (circle) {
            canvas.drawCircle((left + right) / 2, (top + bottom) / 2, Math.max(right - left, bottom - top) / 2, highlight);
        } else {
            canvas.drawRect(left, top, right, bottom, highlight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    /** Shows the showcase after its delay; false when a single-use showcase was already shown. */
    public boolean show(final Activity activity) {
        if (singleUseId != null && fired(activity, singleUseId)) {
            return false;
        }
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
                // The showcase is attached to the decor view at once, with no fade-in. The library
                // animates the showcase in by default.
                root.addView(MaterialShowcaseView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delay);
        return true;
    }

    public void hide() {
        // Removal is immediate, with no fade-out. The library animates the showcase out by default
        // before removing it.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (singleUseId != null) {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("fired_" + singleUseId, true).apply();
        }
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.content.setText(text);
            return this;
        }

        public Builder setContentTextColor(int color) {
            view.content.setTextColor(color);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismiss.setText(text);
            return this;
        }

        public Builder setDismissTextColor(int color) {
            view.dismiss.setTextColor(color);
            return this;
        }

        public Builder setDismissStyle(Typeface typeface) {
            view.dismiss.setTypeface(typeface);
            return this;
        }

        public Builder setShapePadding(int padding) {
            view.padding = padding;
            return this;
        }

        public Builder setDelay(int delay) {
            view.delay = delay;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder singleUse(String id) {
            view.singleUseId = id;
            return this;
        }

        public Builder withRectangleShape() {
            view.circle = false;
            return this;
        }

        public Builder withCircleShape() {
            view.circle = true;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }

        public MaterialShowcaseView show() {
            view.show(activity);
            return view;
        }
    }
}
