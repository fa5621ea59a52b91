package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for DiscreteScrollView's item transformer type (com.yarolegovich:discrete-scrollview).
 * position is the item's distance from the centre in item widths: 0 centred, -1/1 one item away.
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
