/*
 * Turns each chat message in the list into one row of a chat view, mirrored by sender: the user's
 * own messages put the avatar on the right with a right-hand bubble, and other messages put it on
 * the left. getView builds every row from scratch and places the avatar and bubble with new
 * RelativeLayout rules below the date line. It then fills the bubble according to the message
 * type. Audio rows also get a click handler that swaps a static speaker icon for a frame animation
 * and back, using drawables created for that one row.
 */
package com.garvazo.qtim.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvazo.qtim.R;
import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.data.ChatMessageData;
import com.garvazo.qtim.util.ToastUtil;

import java.util.List;

public class CustomChatAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The list is held as passed in, not copied, so its size and order define the rows.
     */
    private List<ChatMessageData> messageDataList;
    /**
     * Kept for resource lookups and for the avatar toast in getView.
     */
    private Context         context;
    
    public CustomChatAdapter(Context context, List<ChatMessageData> messageDataList) {
        this.messageDataList = messageDataList;
        this.inflater        = LayoutInflater.from(context);
        this.context = context;
    }
    
    public int getCount() {
        return messageDataList.size();
    }
    
    public Object getItem(int position) {
        return messageDataList.get(position);
    }
    
    /**
     * Uses the position itself as the row id, so an id follows the slot, not the message, when the
     * list is reordered.
     */
    public long getItemId(int position) {
        
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// Static speaker icons for audio bubbles; they are final because the audio click handler
    	// swaps back to them when it stops an animation.
    	final Drawable rightDrawable = context.getResources().getDrawable(R.drawable.record_me_normal);
		final Drawable leftDrawable = context.getResources().getDrawable(R.drawable.record_other_normal);
		// Avatar params for the user's own messages: a 48x48 box pinned to the right edge with a
		// 10 pixel gap, under the date line. RelativeLayout.LayoutParams take raw pixels, so these
		// sizes do not scale with screen density.
		final RelativeLayout.LayoutParams iconRightImageViewParams = new RelativeLayout.LayoutParams(48,48);
		iconRightImageViewParams.rightMargin = 10;
		iconRightImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconRightImageViewParams.addRule(RelativeLayout.BELOW, R.id.datetime);
        
		// Mirror of the params above for messages from others, pinned to the left edge.
		final RelativeLayout.LayoutParams iconLeftImageViewParams = new RelativeLayout.LayoutParams(48,48);
		iconLeftImageViewParams.leftMargin = 10;
		iconLeftImageViewParams.addRule(RelativeLayout.BELOW, R.id.datetime);
		iconLeftImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
        // A new row is inflated on every call, so no view state from an earlier row can carry
        // over; all rules and backgrounds below start from the layout's defaults.
        convertView = inflater.inflate(R.layout.chat_item, parent, false);
        final ImageView  iconImageView = (ImageView) convertView.findViewById(R.id.icon);
        final TextView   textview1     = (TextView) convertView.findViewById(R.id.textView1);
        messageDataList.get(position).getMessageType();
        final TextView   textView2     = (TextView)convertView.findViewById(R.id.textView2);
        final TextView   dataTimeTextView = (TextView)convertView.findViewById(R.id.datetime);
        //通过datetime显示日期 位置：第一条消息时
        if(position == 0){
            // Only the first row shows the date line from this code; other rows leave it as the
            // layout defines it.
            dataTimeTextView.setText("中午 10:50");
            dataTimeTextView.setVisibility(View.VISIBLE);
        }
        //设置iconImageView显示的位置
        if(messageDataList.get(position).isMySendMessage()){
        	iconImageView.setLayoutParams(iconRightImageViewParams);
        }else{
        	iconImageView.setLayoutParams(iconLeftImageViewParams);
        }
        iconImageView.setImageResource(R.drawable.icon);

        RelativeLayout relativeLayout1RelativeLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout1);
        // The bubble sizes to its content; its side and margins are chosen next.
        RelativeLayout.LayoutParams relativeLayout1RelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        //设置聊天消息显示的layout的位置和背景
        if(messageDataList.get(position).isMySendMessage()){
        	// For the user's own message, the bubble sits left of the avatar with a 70 pixel gap
        	// on its far side, so long text wraps before reaching the opposite edge; the
        	// right-facing balloon background marks it as sent.
        	relativeLayout1RelativeLayoutParams.rightMargin = 10;
        	relativeLayout1RelativeLayoutParams.leftMargin = 70;
        	relativeLayout1RelativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.icon);
        	relativeLayout1RelativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.datetime);
        	relativeLayout1RelativeLayout.setLayoutParams(relativeLayout1RelativeLayoutParams);
        	relativeLayout1RelativeLayout.setBackgroundResource(R.drawable.balloon_r_selector);
        }else{
        	// For an incoming message the same arrangement is mirrored: the bubble sits right of
        	// the avatar, with the 70 pixel gap on the right.
        	relativeLayout1RelativeLayoutParams.leftMargin = 10;
        	relativeLayout1RelativeLayoutParams.rightMargin = 70;
        	relativeLayout1RelativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.icon);
        	relativeLayout1RelativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.datetime);
        	relativeLayout1RelativeLayout.setLayoutParams(relativeLayout1RelativeLayoutParams); 
        	relativeLayout1RelativeLayout.setBackgroundResource(R.drawable.balloon_l_selector);
        }

		//点击头像时弹出提示
		iconImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the avatar passes a fixed greeting to ToastUtil.toast and does
					// nothing else.
					ToastUtil.toast(CustomChatAdapter.this.context, "hello..............");
				}
		 });
		
        //设置语音消息的显示效果和时间长短
    	switch (messageDataList.get(position).getType()) {
    	// A text message puts its body into textView2 unchanged; types other than text and audio
    	// leave textView2 as inflated.
    	case Constants.TYPE_TEXT:
    		textView2.setText(messageDataList.get(position).getMessage());
    		break;
    	case Constants.TYPE_AUDIO:
    			// The audio label gets a fixed 100x42 pixel box, vertically centred in the bubble.
    			RelativeLayout.LayoutParams textView2Params = new RelativeLayout.LayoutParams(100,42);
    			textView2Params.addRule(RelativeLayout.CENTER_VERTICAL);
    			// Shows the recorded length followed by a double-quote mark, so a length of 5
    			// reads as 5 and the mark.
    			textView2.setText(messageDataList.get(position).getAudioTimeLength()+"\"");
    			// Each call loads its own animation instances, so a playing animation belongs to
    			// this row view only and is not seen by rows built later for the same position.
    			final AnimationDrawable stopAnimation = (AnimationDrawable) context.getResources().getDrawable(R.anim.stop);
    			final AnimationDrawable myStopAnimation = (AnimationDrawable) context.getResources().getDrawable(R.anim.mystop);
    			if(messageDataList.get(position).isMySendMessage()){
    				// For the user's own audio, the speaker icon goes on the right and the text is
    				// pushed right with a 15 pixel margin; incoming audio mirrors this on the
    				// left.
    				textView2.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
    				textView2Params.rightMargin = 15;
    				textView2.setGravity(Gravity.RIGHT);
    			}else{
    				textView2.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
    				textView2Params.leftMargin = 15;
    			}
    			
    			textView2.setLayoutParams(textView2Params);
    			textView2.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View view) {
    					// Toggle: if the animation is running, stop it and put back the static
    					// icon; otherwise attach the animation as the compound drawable and start
    					// it, so each tap alternates between playing and idle.
    					if(messageDataList.get(position).isMySendMessage()){
    						if(myStopAnimation.isRunning()){
    							//停止动画效果
    							myStopAnimation.stop();
    							textView2.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
    						}else{
    							//启动动画效果
    							textView2.setCompoundDrawablesWithIntrinsicBounds(null, null, myStopAnimation, null);
    							myStopAnimation.start();
    						}
    					}else{
    						// The same toggle for incoming audio, with the icon on the left.
    						if(stopAnimation.isRunning()){
    							//停止动画效果
    							stopAnimation.stop();
    							textView2.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
    						}else{
    							//启动动画效果
    							textView2.setCompoundDrawablesWithIntrinsicBounds(stopAnimation, null, null, null);
    							stopAnimation.start();
    						}
    					}
    				}
    			});
    		break;

		default:
			break;
		}
        return convertView;
    }

    class ViewHolder {
        TextView  text1;
        TextView  lastMessageTime;
        TextView  text2;
        ImageView icon;
        ImageView stateicon;
        TextView  unReadMessage;
    }
    
}
