/*
 * Edits the auto-reply text. The field is filled from the stored preference, and tapping the
 * right-hand title text saves the current text back and closes the screen. The screens that show
 * this text reread it in onResume, so the saved value appears when the user returns.
 */
package com.garvazo.qtim;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.util.SharePreferenceUtil;

public class AutoReplyContentActivity extends BaseActivity {

    private EditText replyContentEditText;

    private SharePreferenceUtil preferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.auto_reply_content);
        initView();
        setMiddleTextView("回复内容");
        setRightTextView("完成");
        setLeftButtonTextView("取消");
        setRightTextViewVisible(View.VISIBLE);
        setLeftButtonTextViewVisible(View.VISIBLE);
        setLeftTextViewVisible(View.GONE);
        
        preferenceUtil = new SharePreferenceUtil(this);

        replyContentEditText = (EditText)findViewById(R.id.replyContent);
        // Prefilled with the stored text, so saving without any edit keeps the same value.
        replyContentEditText.setText(preferenceUtil.getAutoReplyContent());
        replyContentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (replyContentEditText != null) {
                    String content = replyContentEditText.getText().toString();
                    int length = content.length();
                }
            }
        });
    }

    /**
     * Runs the base handling first, then saves the field and closes the screen.
     */
    @Override
    protected void handlerBtnRightTextView() {
        super.handlerBtnRightTextView();
        // Saved before finish so that the previous screen's onResume reads the new text.
        preferenceUtil.setAutoReplyContent(replyContentEditText.getText().toString());
        finish();
    }
    
	@Override
	public void getMessage(String msg) {
		
	}

}
