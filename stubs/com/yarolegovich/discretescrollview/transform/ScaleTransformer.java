package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for DiscreteScrollView's ScaleTransformer (com.yarolegovich:discrete-scrollview).
 * Scales each selector item from maxScale at the centre down to minScale one item away (and
 * beyond).
 */
public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private float maxScale = 1f;
    private float minScale = 0.8f;

    @Override
    public void transformItem(View item, float position) {
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + (maxScale - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        /** Scale of the centred item. */
        public Builder setMaxScale(float maxScale) {
            transformer.maxScale = maxScale;
            return this;
        }

        /** Scale of items one position or more away from the centre. */
        public Builder setMinScale(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
