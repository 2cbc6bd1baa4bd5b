package com.velrelor.ibobarfm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索输入框：每次文字变化都通知已注册的监听
 */
public class MySearchView extends AppCompatEditText {

    public interface SearchViewChangeListener {
        void onChange(View view, String extra);
    }

    private final List<SearchViewChangeListener> mListeners = new ArrayList<SearchViewChangeListener>();

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (SearchViewChangeListener l : mListeners) {
                    l.onChange(MySearchView.this, s.toString());
                }
            }
        });
    }

    public void addSearchViewChangeListener(SearchViewChangeListener listener) {
        mListeners.add(listener);
    }
}
