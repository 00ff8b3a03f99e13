package com.rd.xpkuisdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Picks the video's proportion: 0 original, 1 square, 2 landscape, 3 portrait. A pick closes the
 * dialog with selectedType set; selectedType stays -1 when it closes without one.
 */
public class ProportionDialog extends Dialog {
    private static final String[] LABELS = {"原画面", "1:1", "16:9", "9:16"};

    /** The pick of this showing, -1 for none. */
    public int selectedType = -1;
    /** The proportion now in use, checked when the dialog shows. */
    public int selectedProportion;
    private final RadioGroup group;
    private boolean refreshing;

    public ProportionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        group = new RadioGroup(context);
        group.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        group.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < LABELS.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(LABELS[i]);
            button.setTag(i);
            group.addView(button);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (refreshing || checkedId == -1) {
                    return;
                }
                selectedType = (Integer) radioGroup.findViewById(checkedId).getTag();
                dismiss();
            }
        });
        setContentView(group);
    }

    /** Checks selectedProportion's button without counting it as a pick. */
    public final void refreshSelection() {
        refreshing = true;
        if (selectedProportion >= 0 && selectedProportion < group.getChildCount()) {
            group.check(group.getChildAt(selectedProportion).getId());
        } else {
            group.clearCheck();
        }
        refreshing = false;
    }

    /** Forgets the pick, for the next showing. */
    public final void reset() {
        selectedType = -1;
    }
}
