/*
 * Lists stored chat messages for a history screen: each row shows the sender's name, the message
 * time, and either the text body or an image placeholder. For the user's own messages, the sender
 * name comes from the logged-in user held by the application object; for other messages, it comes
 * from the message. Rows are recycled through a ViewHolder kept in the view tag, and child views
 * are looked up only when a row is first inflated.
 */
package com.garvazo.qtim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvazo.qtim.ChatHistoryActivity;
import com.garvazo.qtim.R;
import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.data.ChatMessageData;

import java.util.List;

public class CustomViewHistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ChatMessageData> messageDataList;
    private QTIMApplication application;
    
    /**
     * This constructor leaves the list, the inflater and the application unset; getCount and
     * getView need the other constructor.
     */
    public CustomViewHistoryAdapter() {
    }
    
    /**
     * The activity supplies the inflater and, through getApplication, the app-wide object that
     * knows the logged-in user; the cast requires the application to be a QTIMApplication.
     */
    public CustomViewHistoryAdapter(ChatHistoryActivity context, List<ChatMessageData> messageDataList) {
        this.messageDataList = messageDataList;
        this.inflater        = LayoutInflater.from(context);
        application = (QTIMApplication)context.getApplication();
    }
    
    @Override
    public int getCount() {
        return messageDataList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return messageDataList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the row is built detached; the children are looked up
			// once and cached in the tag.
			convertView = inflater.inflate(R.layout.chathistoryitem, null);
			viewHolder = new ViewHolder();
			viewHolder.tvHistoryName = (TextView) convertView.findViewById(R.id.tvHistoryName);
			viewHolder.tvHistoryTime = (TextView) convertView.findViewById(R.id.tvHistoryTime);
			viewHolder.tvMsgItem = (TextView) convertView.findViewById(R.id.tvMsgItem);
			viewHolder.rricon = (ImageView) convertView.findViewById(R.id.rricon);
			viewHolder.imgMsg = (ImageView) convertView.findViewById(R.id.imgMsg);
			viewHolder.imgSendFail = (ImageView) convertView.findViewById(R.id.imgSendFail);
			viewHolder.pttMsgBtn = (Button) convertView.findViewById(R.id.pttMsgBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChatMessageData msg = messageDataList.get(position);
		// A null entry skips binding and leaves the row's views as they were.
		if (msg != null) {
			//判断是否是我自己发出的消息
			if (msg.isMySendMessage()) {
				// The user's own messages take the name of the current login user, not a name
				// stored on the message.
				viewHolder.tvHistoryName.setText(application.getLoginUser().getName());
			} else {
				viewHolder.tvHistoryName.setText(msg.getFromUserName());
			}
			// The time value is turned into text by string concatenation, so it appears as its raw
			// value.
			viewHolder.tvHistoryTime.setText(msg.getMessageTime()+"");
			//判断聊天消息的类型
			switch (msg.getType()) {
			// A text message shows its body and hides the image view; image and audio messages do
			// the opposite and both show the same placeholder drawable, not the actual content.
			case Constants.TYPE_TEXT:
				viewHolder.tvMsgItem.setText(msg.getMessage());
				viewHolder.imgMsg.setVisibility(View.GONE);
				viewHolder.tvMsgItem.setVisibility(View.VISIBLE);
				break;
			case Constants.TYPE_IMAGE:
				viewHolder.tvMsgItem.setVisibility(View.GONE);
				viewHolder.imgMsg.setVisibility(View.VISIBLE);
				viewHolder.imgMsg.setImageResource(R.drawable.record_other_normal);
				break;
			case Constants.TYPE_AUDIO: //语音消息
				viewHolder.tvMsgItem.setVisibility(View.GONE);
				viewHolder.imgMsg.setVisibility(View.VISIBLE);
				viewHolder.imgMsg.setImageResource(R.drawable.record_other_normal);
				break;
			default:
				break;
			}
		}
		return convertView;
        
    }
        
    class ViewHolder {
    	TextView tvHistoryName;
    	TextView tvHistoryTime;
    	TextView tvMsgItem;
    	ImageView imgMsg;  //语音 图片
    	ImageView rricon;
    	ImageView imgSendFail;
    	Button pttMsgBtn;
    }
    
}
