/*
 * Shows one row per conversation, with an avatar, a state icon, the contact name, the last
 * message, its time and an unread badge. Rows are recycled through a ViewHolder kept in each
 * view's tag, so getView looks up child views only when it inflates a new row and otherwise
 * rebinds the cached ones. setDataList swaps in a new list and asks the list view to redraw.
 */
package com.garvazo.qtim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvazo.qtim.R;
import com.garvazo.qtim.data.ConversationData;

import java.util.List;

public class CustomConversationAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ConversationData> conversationListData;
    
    /**
     * 定义会话适配器
     * @param context 上下文
     * @param conversationListData 数据
     */
    public CustomConversationAdapter(Context context, List<ConversationData> conversationListData) {
        this.conversationListData = conversationListData;
        this.inflater        = LayoutInflater.from(context);
    }
    
    /**
     * Replaces the list reference instead of copying it; notifyDataSetChanged makes the attached
     * list view call getCount and getView again with the new data.
     */
    public void setDataList(List<ConversationData> datalist){
    	this.conversationListData   = datalist;
    	this.notifyDataSetChanged();
    	
    }
    
    public int getCount() {
        return conversationListData.size();
    }
    
    public Object getItem(int position) {
        return conversationListData.get(position);
    }
    
    /**
     * Returns the given position as the id.
     */
    public long getItemId(int id) {
        
        return id;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder = null;
        
        // On first use of a row, it is inflated against the parent without being attached, each
        // child is looked up once, and the children are stored in the tag for reuse.
        if(convertView == null){
            
            convertView = inflater.inflate(R.layout.recent_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text1           = (TextView) convertView.findViewById(R.id.text1);

            viewHolder.text2           = (TextView) convertView.findViewById(R.id.text2);
            viewHolder.icon            = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.stateicon       = (ImageView) convertView.findViewById(R.id.stateicon);
            viewHolder.unReadMessage   = (TextView)convertView.findViewById(R.id.unreadmsg);
            viewHolder.lastMessageTime = (TextView) convertView.findViewById(R.id.lastMsgTime);
            convertView.setTag(viewHolder);
        }else{
            // For a recycled row, the holder from the tag already points at its children; every
            // field below is rewritten, so no text from the previous conversation remains.
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        viewHolder.icon.setImageResource(conversationListData.get(position).getConversationIconId());
        viewHolder.stateicon.setImageResource(conversationListData.get(position).getConversationStateIconId());
        viewHolder.text1.setText(conversationListData.get(position).getRelativeName());
        viewHolder.text2.setText(conversationListData.get(position).getLastMessage());
        
        //判断是否有未读信息,起隐藏作用
        if(conversationListData.get(position).getUnReadCnt() == 0){
        	// A count of zero hides the badge with INVISIBLE, which keeps its space so the row
        	// does not shift; both branches set visibility because a recycled row may still show
        	// the previous badge.
        	viewHolder.unReadMessage.setVisibility(View.INVISIBLE);
        }else{
        	viewHolder.unReadMessage.setVisibility(View.VISIBLE);
        	// Concatenating with an empty string turns the count into text, so 3 becomes "3"; an
        	// int passed straight to setText would be read as a resource id.
        	viewHolder.unReadMessage.setText(""+conversationListData.get(position).getUnReadCnt());
        }
        
        //设置最后一条消息的时间
        viewHolder.lastMessageTime.setText(conversationListData.get(position).getDate());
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
