/*
 * A tap on the input layer around the input view closes the keyboard, and dismissInput() ignores
 * the tap when no input is showing.
 */
package com.elrinix.biubiu.features.comment;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final CommentWindowWithInput input;

    DismissClickListener(CommentWindowWithInput input) {
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        input.dismissInput();
    }
}
