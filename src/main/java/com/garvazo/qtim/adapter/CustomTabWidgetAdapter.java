/*
 * Supplies the cells of a custom tab bar, one per tab entry, each showing the tab's icon, its name
 * and a new-message marker image. Cells are recycled through a ViewHolder kept in the view tag.
 * All three views are rebound from the entry at the given position on every call.
 */
package com.garvazo.qtim.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvazo.qtim.R;
import com.garvazo.qtim.data.CustomTabData;

import java.util.ArrayList;

public class CustomTabWidgetAdapter extends BaseAdapter {
	
    private LayoutInflater   inflater;
    private ArrayList<CustomTabData> customTabData;
    
    /**
     * The inflater comes from the activity itself, which is why an Activity rather than a plain
     * Context is required.
     */
    public CustomTabWidgetAdapter(Activity context, ArrayList<CustomTabData> customTabData){
        this.customTabData = customTabData;
        this.inflater = context.getLayoutInflater();
    }
    
    @Override
    public int getCount() {
        return customTabData.size();
    }
    @Override
    public Object getItem(int position) {
        return customTabData.get(position);
    }
    
    @Override
    public long getItemId(int id) {
        // The position doubles as the id.
        return id;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder = null;
        
        if(convertView==null){
            
            // Inflated against the parent without attaching, so the layout params in the cell
            // layout are resolved for that parent.
            convertView = inflater.inflate(R.layout.mainactivity_tab_item, parent, false);
            viewHolder  = new ViewHolder();
            
            viewHolder.tabItemText = (TextView) convertView.findViewById(R.id.tab_item_text);
            viewHolder.tabItemImage = (ImageView) convertView.findViewById(R.id.tab_item_image);
            viewHolder.tabNewMessageImage = (ImageView) convertView.findViewById(R.id.unchecked_msg_icon);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        // All three fields are set on every call, so a recycled cell never shows the previous
        // tab's icon, marker or name.
        viewHolder.tabItemImage.setImageResource(customTabData.get(position).getTabItemImageID());
        viewHolder.tabNewMessageImage.setImageResource(customTabData.get(position).getTabNewMessageImageid());
        viewHolder.tabItemText.setText(customTabData.get(position).getTabName());
        return convertView;
    }
    
    class ViewHolder {
    	TextView tabItemText;
    	ImageView tabItemImage;
    	ImageView tabNewMessageImage;
    }
    
}
