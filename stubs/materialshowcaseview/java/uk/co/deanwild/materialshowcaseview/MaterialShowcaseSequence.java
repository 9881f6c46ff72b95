// Stand-in for the uk.co.deanwild materialshowcaseview help-overlay library, which is not served
// here: only the members this app calls, written from its callers.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its overlays one after another: each one appears when the one before it is dismissed.
 * The sequence id is single-use: once the last overlay is dismissed the sequence has fired and
 * start() shows nothing until MaterialShowcaseView.resetAll.
 */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private OnSequenceItemDismissedListener onItemDismissedListener;

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView sequenceItem) {
        items.add(sequenceItem);
        return this;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        onItemDismissedListener = listener;
    }

    public boolean hasFired() {
        return MaterialShowcaseView.isFired(activity, sequenceId);
    }

    public void start() {
        if (hasFired()) {
            return;
        }
        showItem(0);
    }

    /**
     * Overlays that have fired on their own single-use id are skipped. After the last one the
     * sequence is marked as fired.
     */
    private void showItem(final int position) {
        if (position >= items.size()) {
            MaterialShowcaseView.setFired(activity, sequenceId);
            return;
        }

        final MaterialShowcaseView item = items.get(position);
        if (item.hasFired()) {
            showItem(position + 1);
            return;
        }

        item.addShowcaseListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                if (onItemDismissedListener != null) {
                    onItemDismissedListener.onDismiss(item, position);
                }
                showItem(position + 1);
            }
        });
        item.show(activity);
    }
}
