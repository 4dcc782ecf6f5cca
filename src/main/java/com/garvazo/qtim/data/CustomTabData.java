/*
 * Describes one tab: its label plus two int image ids, one for the unselected tab and one shown
 * when new messages arrive.
 */
package com.garvazo.qtim.data;

public class CustomTabData  
{

	private String tabName;
	/***
	 * tab没有选中时的图片
	 */
	private int tabItemImageID;
	/****
	 * 当有新信息的时候显示的图标
	 */
	private int tabNewMessageImageid;
	
	public CustomTabData() 
	{
		
	}
	/**
	 * Both image ids stay 0 here and must be set through their setters before use.
	 */
	public CustomTabData(String tabName) 
	{
		this.tabName = tabName;
	}
	public CustomTabData(String tabName, int tabItemImageID, int tabNewMessageImageid)
	{
		this.tabName = tabName;
		this.tabItemImageID = tabItemImageID;
		this.tabNewMessageImageid = tabNewMessageImageid;
	}
	public String getTabName()
	{
		return tabName;
	}
	
	public void setTabName(String tabName)
	{
		this.tabName = tabName;
	}
	
	public int getTabItemImageID()
	{
		return tabItemImageID;
	}
	public void setTabItemImageID(int tabItemImageID)
	{
		this.tabItemImageID = tabItemImageID;
	}
	public int getTabNewMessageImageid()
	{
		return tabNewMessageImageid;
	}
	public void setTabNewMessageImageid(int tabNewMessageImageid)
	{
		this.tabNewMessageImageid = tabNewMessageImageid;
	}
	
}
