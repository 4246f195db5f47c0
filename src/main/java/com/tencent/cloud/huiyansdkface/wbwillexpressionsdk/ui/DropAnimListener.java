/*
 * Grows the fragment's audio layout frame by frame: each animator update writes the animated
 * integer into the layout height and reapplies the params, which triggers a new layout pass.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class DropAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final FaceWillFragment fragment;

    DropAnimListener(FaceWillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int currentValue = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = fragment.audioLayout.getLayoutParams();
        layoutParams.height = currentValue;
        fragment.audioLayout.setLayoutParams(layoutParams);
    }
}
