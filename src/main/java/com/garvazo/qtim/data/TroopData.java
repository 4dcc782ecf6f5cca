/*
 * Holds one group's id, name and signature text together with references to two ImageViews for its
 * icon and state icon, all through plain accessors; the class is Serializable.
 */
package com.garvazo.qtim.data;

import android.widget.ImageView;

import java.io.Serializable;

public class TroopData implements Serializable
{

	/**
	 * Java serialization checks this value when reading an instance back, so it should change only
	 * when stored forms become incompatible.
	 */
	private static final long serialVersionUID = 1L;
    // 群id
	private int troopId;
	// 群名称
	private String troopName;
	// 群介绍-签名
	private String troopSignature;
	private ImageView troopIcon;
	private ImageView troopStateIcon;
	
	public int getTroopId()
	{
		return troopId;
	}
	public void setTroopId(int troopId)
	{
		this.troopId = troopId;
	}
	public TroopData(){}
	/**
	 * Sets id and name only; signature and both icons stay null.
	 */
	public TroopData(int troopId, String troopName)
	{
		super();
		this.troopId = troopId;
		this.troopName = troopName;
	}
	public String getTroopName()
	{
		return troopName;
	}
	public void setTroopName(String troopName)
	{
		this.troopName = troopName;
	}
	public String getTroopSignature()
	{
		return troopSignature;
	}
	public void setTroopSignature(String troopSignature)
	{
		this.troopSignature = troopSignature;
	}
	public ImageView getTroopIcon()
	{
		return troopIcon;
	}
	public void setTroopIcon(ImageView troopIcon)
	{
		this.troopIcon = troopIcon;
	}
	public ImageView getTroopStateIcon()
	{
		return troopStateIcon;
	}
	public void setTroopStateIcon(ImageView troopStateIcon)
	{
		this.troopStateIcon = troopStateIcon;
	}
}
