/*
 * Plain holder for one user's id and presence state, set and read through its accessors;
 * STATE_OFFLINE and STATE_ONLINE give the 0 and 1 state values.
 */
package com.garvazo.qtim.bean;

public class UserState 
{
	private int mId;
	private int mState; //在线状态, 0:离线, 1:在线
	private boolean success; //是否设置成功
	private String reason; //返回原因
	private String sessionID; //会话id/广播id
	
	public static final int STATE_OFFLINE = 0;
	public static final int STATE_ONLINE = 1;
	
	public void setUserId(int id)
	{
		this.mId = id;
	}
	
	public int getUserId()
	{
		return mId;
	}
	
	public void setUserState(int state)
	{
		this.mState = state;
	}

	public int getUserState()
	{
		return this.mState;
	}
}
