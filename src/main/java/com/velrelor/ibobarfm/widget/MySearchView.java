/*
 * Edit text that passes its full current text to a listener after every change.
 */
package com.velrelor.ibobarfm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 搜索输入框：每次文字变化都通知已注册的监听
 */
public class MySearchView extends AppCompatEditText {

    public interface SearchViewChangeListener {
        void onChange(View view, String text);
    }

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds another watcher and earlier ones stay registered, so registering twice
     * delivers each change twice.
     */
    public void addSearchViewChangeListener(final SearchViewChangeListener listener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after the change is applied, so the listener gets the complete new text;
                // changes made by setText arrive here too.
                listener.onChange(MySearchView.this, s.toString());
            }
        });
    }
}
