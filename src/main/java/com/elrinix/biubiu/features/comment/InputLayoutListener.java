/*
 * Closes the input layer once the keyboard goes away, judged from the layer's height on each
 * layout pass.
 */
package com.elrinix.biubiu.features.comment;

import android.util.Log;
import android.view.ViewTreeObserver;

/**
 * 软键盘监听器
 */
final class InputLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final CommentWindowWithInput input;

    InputLayoutListener(CommentWindowWithInput input) {
        this.input = input;
    }

    @Override
    public void onGlobalLayout() {
        Log.i("CommentWindowWithInput", "onGlobalLayout:" + input.inputPanel.getHeight());
        // Closes the layer when dismissInput() asked for it, or when a height has been recorded
        // and the layer is back at its tallest.
        if (input.hidingInput || (input.keyboardHeight != 0 && !input.isInputActive())) {
            input.dismissDelayed(50);
        }
        input.keyboardHeight = Math.max(input.keyboardHeight, input.inputPanel.getHeight());
    }
}
