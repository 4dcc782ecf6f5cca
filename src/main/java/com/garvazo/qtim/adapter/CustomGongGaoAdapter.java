/*
 * Feeds notice entries to a list view using the chatitem_sysmsg row layout. When no recycled row
 * is offered, getView inflates that layout, looks up its icons and text views into a ViewHolder
 * stored in the tag, and returns the row. No entry data is written into those views here.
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
import com.garvazo.qtim.data.GongGaoData;

import java.util.List;

public class CustomGongGaoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Only the number of entries and their positions are used by this adapter.
     */
    private List<GongGaoData> gongGaoDataList;
    private Context         context;
    
    public CustomGongGaoAdapter(Context context, List<GongGaoData> gongGaoDataList) {
        this.gongGaoDataList = gongGaoDataList;
        this.inflater        = LayoutInflater.from(context);
        this.context = context;
    }
    
    public int getCount() {
        return gongGaoDataList.size();
    }
    
    public Object getItem(int position) {
        return gongGaoDataList.get(position);
    }
    
    public long getItemId(int position) {
        
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        
		if(convertView==null){
			// Inflated through a new LayoutInflater from the stored context with no parent, so the
			// row is not attached here; the list view adds it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.chatitem_sysmsg,null);             
		   
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrowIcon);
			viewHolder.unread = (ImageView) convertView.findViewById(R.id.unread);
			viewHolder.ImageViewHeader = (ImageView) convertView.findViewById(R.id.ImageViewHeader);
			viewHolder.resultShow = (TextView) convertView.findViewById(R.id.result_show);
			viewHolder.resultSummary = (TextView) convertView.findViewById(R.id.result_summary);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.TextViewTimeLeft = (TextView) convertView.findViewById(R.id.TextViewTimeLeft);
			convertView.setTag(viewHolder);
		}else{
			// A recycled row is returned with whatever its views already show; the holder is read
			// back but nothing is rebound.
			ViewHolder tag = (ViewHolder) convertView.getTag();
		}
        return convertView;
    }

    class ViewHolder {
    	ImageView arrowIcon;
    	ImageView ImageViewHeader;
    	ImageView unread;
    	TextView resultShow;
    	TextView resultSummary;
    	TextView nickname;
    	TextView TextViewTimeLeft;

    }
    
}
