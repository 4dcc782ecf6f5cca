/*
 * Shows the auto-reply switch and the current reply text, and opens the text editor when the
 * message row is tapped. Toggling the custom check box shows or hides the message row and the away
 * intro together. The reply text itself is reloaded from the preference in onResume each time the
 * screen comes back to the front.
 */
package com.garvazo.qtim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.util.SharePreferenceUtil;
import com.garvazo.qtim.view.CustomCheckBox;

public class AutoReplySettingActivity extends BaseActivity {

    private TextView awayIntroTextView;

    private RelativeLayout customCommenTitleLayout;

    private SharePreferenceUtil preferenceUtil;

    private CustomCheckBox autoReplyCheckBox;
    
    private LinearLayout autoReplyMsgLayout;
    
    private TextView autoReplyMsgContentTextView;

    /**
     * Fires only on a change, so before the first toggle both views keep the visibility the layout
     * gives them.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
            case R.id.autoReply:
                // INVISIBLE rather than GONE, so the hidden views still take up their space and
                // the layout does not shift.
                autoReplyMsgLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                awayIntroTextView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.auto_reply_setting);
        preferenceUtil = new SharePreferenceUtil(this);

        awayIntroTextView = (TextView) findViewById(R.id.awayIntro);
        // The title bar is inflated with the inflater inherited from BaseActivity and added on top
        // of the content view, instead of calling initView as the other settings screens do.
        customCommenTitleLayout = (RelativeLayout) inflater.inflate(R.layout.custom_commen_title, null);
        addContentView(customCommenTitleLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        autoReplyCheckBox = (CustomCheckBox) findViewById(R.id.autoReply);
        autoReplyCheckBox.setOnCheckedChangeListener(listener);
        
        autoReplyMsgLayout = (LinearLayout) findViewById(R.id.autoReplyMsg);
        autoReplyMsgContentTextView = (TextView) findViewById(R.id.autoReplyMsgContent);
        
        autoReplyMsgLayout.setOnClickListener(new View.OnClickListener() {

        	@Override
            public void onClick(View v) {
            	// Opens the editor; its save finishes it, which brings this screen back through
            	// onResume with the new text.
            	Intent intent = new Intent(AutoReplySettingActivity.this,
                        AutoReplyContentActivity.class);
				startActivity(intent);
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored reply text is read each time the screen is shown, so an edit shows on return.
        autoReplyMsgContentTextView.setText(preferenceUtil.getAutoReplyContent());
    }

    /**
     * Left empty: this screen does nothing with a message passed to it.
     */
    @Override
    public void getMessage(String msg) {

    }
}
