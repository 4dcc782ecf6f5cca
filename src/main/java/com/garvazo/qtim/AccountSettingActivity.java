/*
 * Lets the logged-in user pick online, invisible or away status and reach the auto-reply settings.
 * onCreate takes the client output thread from the application, binds the four rows to one click
 * listener and ticks the row that matches the login user's current state. Each status click
 * updates three things in one step: the login user held by the application, the stored preference,
 * and, when an output thread exists, a status-update XML message queued with the session ID. The
 * auto-reply row is shown only while away, and its summary text is reloaded in onResume.
 */
package com.garvazo.qtim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.message.Client;
import com.garvazo.qtim.message.ClientOutputThread;
import com.garvazo.qtim.util.SharePreferenceUtil;
import com.garvazo.qtim.util.XMLUtils;

public class AccountSettingActivity extends BaseActivity {

    private RelativeLayout onlineLayout;

    private RelativeLayout invisibleLayout;

    private RelativeLayout awayLayout;

    private RelativeLayout autoReplyLayout;

    private SharePreferenceUtil preferenceUtil;

    private TextView autoReplyInfoTextView;

    private ImageView onlineImageView;

    private ImageView invisibleImageView;

    private ImageView awayImageView;

    private QTIMApplication application;

    private ClientOutputThread out;

    private Client client;

    /**
     * One listener serves all four rows and picks its case by view ID; each status case shows only
     * its own tick mark and hides the other two.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

    	@Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.online:
                onlineImageView.setVisibility(View.VISIBLE);
                invisibleImageView.setVisibility(View.INVISIBLE);
                awayImageView.setVisibility(View.INVISIBLE);
                // The auto-reply row applies only to the away state, so it is hidden here and in
                // the invisible case.
                autoReplyLayout.setVisibility(View.GONE);
                // login user state: online
                application.getLoginUser().setState(Constants.USER_STATE_ONLINE);
                // The stored value and the value sent in the XML are separate codes; online stores
                // 1 and sends 1.
                preferenceUtil.setUserState(1);
                // out is fetched once in onCreate and may be null; in that case the local state
                // and the preference still change, but no message is queued.
                if (out != null) {
                    String xmlMessage = XMLUtils.createUpdateStatusXML(application.getSessionID(), 1);
                    out.setMsg(xmlMessage);
                }
                break;
            case R.id.invisible:
                onlineImageView.setVisibility(View.INVISIBLE);
                invisibleImageView.setVisibility(View.VISIBLE);
                awayImageView.setVisibility(View.INVISIBLE);
                autoReplyLayout.setVisibility(View.GONE);
                // login user state: invisible
                application.getLoginUser().setState(Constants.USER_STATE_HIDE);
                // Invisible stores 2 in the preference but sends 4 in the XML, so the two
                // numberings differ here.
                preferenceUtil.setUserState(2);
                if (out != null) {
                    String xmlMessage = XMLUtils.createUpdateStatusXML(application.getSessionID(), 4);
                    out.setMsg(xmlMessage);
                }
                break;
            case R.id.away:
                onlineImageView.setVisibility(View.INVISIBLE);
                invisibleImageView.setVisibility(View.INVISIBLE);
                awayImageView.setVisibility(View.VISIBLE);
                autoReplyLayout.setVisibility(View.VISIBLE);
                // login user state: away
                application.getLoginUser().setState(Constants.USER_STATE_LEAVE);
                // Away stores 3 and sends 3, and it is the only case that shows the auto-reply
                // row.
                preferenceUtil.setUserState(3);
                if (out != null) {
                    String xmlMessage = XMLUtils.createUpdateStatusXML(application.getSessionID(), 3);
                    out.setMsg(xmlMessage);
                }
                break;
            case R.id.autoReply:
                // Opens the auto-reply settings screen; onResume here refreshes the summary text
                // when the user comes back.
                Intent intent = new Intent(AccountSettingActivity.this, AutoReplySettingActivity.class);
                startActivity(intent);

                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.account_manage);

        // The client and its output thread are read before any listener is attached, since the
        // click handler uses out.
        application = (QTIMApplication) getApplication();
        client = application.getClient();
        out = client.getClientOutputThread();

        initView();

        setMiddleTextView(R.string.account_manage);
        setLeftTextView(R.string.function);

        preferenceUtil = new SharePreferenceUtil(this);

        onlineLayout = (RelativeLayout) findViewById(R.id.online);
        invisibleLayout = (RelativeLayout) findViewById(R.id.invisible);
        awayLayout = (RelativeLayout) findViewById(R.id.away);

        autoReplyLayout = (RelativeLayout) findViewById(R.id.autoReply);

        onlineImageView = (ImageView) findViewById(R.id.onlineCheck);
        invisibleImageView = (ImageView) findViewById(R.id.invisibleCheck);
        awayImageView = (ImageView) findViewById(R.id.awayCheck);

        autoReplyInfoTextView = (TextView) findViewById(R.id.autoReplyInfo);

        onlineLayout.setOnClickListener(listener);
        invisibleLayout.setOnClickListener(listener);
        awayLayout.setOnClickListener(listener);
        autoReplyLayout.setOnClickListener(listener);
        
        // Restores the tick marks from the login user's state; a state that matches none of the
        // three cases leaves the layout's default visibility as it is.
        switch (application.getLoginUser().getState()) {
        case Constants.USER_STATE_ONLINE: // online
            onlineImageView.setVisibility(View.VISIBLE);
            invisibleImageView.setVisibility(View.INVISIBLE);
            awayImageView.setVisibility(View.INVISIBLE);
            autoReplyLayout.setVisibility(View.GONE);
            break;
        case Constants.USER_STATE_LEAVE: // away
            onlineImageView.setVisibility(View.INVISIBLE);
            invisibleImageView.setVisibility(View.INVISIBLE);
            awayImageView.setVisibility(View.VISIBLE);
            autoReplyLayout.setVisibility(View.VISIBLE);
            break;
        case Constants.USER_STATE_HIDE: // invisible
            onlineImageView.setVisibility(View.INVISIBLE);
            invisibleImageView.setVisibility(View.VISIBLE);
            awayImageView.setVisibility(View.INVISIBLE);
            autoReplyLayout.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored auto-reply text is read each time the screen is shown, so an edit shows on
        // return.
        autoReplyInfoTextView.setText(preferenceUtil.getAutoReplyContent());
    }

	/**
	 * Left empty: this screen takes no action on a message passed to it.
	 */
	@Override
	public void getMessage(String msg) {
		
	}
}
