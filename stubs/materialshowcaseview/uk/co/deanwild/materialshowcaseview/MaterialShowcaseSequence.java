/*
 * Stand-in for the MaterialShowcaseView library (see MaterialShowcaseView.java): shows its items
 * one after another; with an id, a sequence once finished is not shown again and an interrupted
 * one resumes at the item it had reached.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String id;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;

    public MaterialShowcaseSequence(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView view) {
        if (config != null) {
            view.setDelay(config.getDelay());
        }
        items.add(view);
        return this;
    }

    public void start() {
        showItem(activity.getSharedPreferences(MaterialShowcaseView.PREFS, Context.MODE_PRIVATE).getInt("sequence_" + id, 0));
    }

    private void showItem(final int index) {
        if (index >= items.size()) {
            return;
        }
        MaterialShowcaseView view = items.get(index);
        view.onDismissed = new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = activity.getSharedPreferences(MaterialShowcaseView.PREFS, Context.MODE_PRIVATE);
                prefs.edit().putInt("sequence_" + id, index + 1).apply();
                showItem(index + 1);
            }
        };
        view.show(activity);
    }
}
