/*
 * Wires a search box to its result list: every text change reports the full current text to the
 * listener, starting to drag the list hides the soft keyboard, and an optional clear button
 * empties the box. bind stores the views and listener in fields that the anonymous listeners read
 * later. It does nothing if the input or list is null. Calling it again adds another set of
 * listeners instead of replacing the earlier ones.
 */
package com.elrinix.biubiu.features.challenge.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class SearchInteractDelegate {
    InputMethodManager inputMethodManager;
    EditText searchInput;
    private RecyclerView recyclerView;
    private View clearButton;
    ISearchDelegateListener listener;

    public interface ISearchDelegateListener {
        void onSearch(String keyWord);
    }

    public final void bind(EditText input, RecyclerView recyclerView, View clearButton,
                           ISearchDelegateListener searchListener) {
        // With a null input or list no field is set and nothing is attached.
        if (input == null || recyclerView == null) {
            return;
        }
        inputMethodManager = (InputMethodManager)(input.getContext())
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        searchInput = input;
        this.recyclerView = recyclerView;
        this.clearButton = clearButton;
        listener = searchListener;


        searchInput.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The whole text is reported after every edit, not just the changed part, so emptying
            // the box also calls onSearch with an empty string.
            public final void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onSearch(s.toString());
                }
            }
        });

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hide the keyboard once the user starts dragging the list
                if (lastState == RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The search box's window token selects the window whose keyboard is closed;
                    // flag 0 asks for no special hide behaviour.
                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Setting empty text runs the watcher above, so clearing also fires a search
                    // with empty text.
                    searchInput.setText("");
                }
            });
        }

    }

}
