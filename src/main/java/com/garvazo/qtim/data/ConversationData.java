/*
 * Describes one conversation-list entry: its peer, kind, last message and sender, an unread count
 * and display fields such as name, signature, icon ids and last-message time. The last-message
 * time is kept twice, as a Date and as the string date; the Date setter and the six-argument
 * constructor update both, setDate only the string. Equality and hashing rest on fromUserId alone.
 */
package com.garvazo.qtim.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class ConversationData
{
	// id对应特定的会话
	private int id = 0;
	private int relativeId;
	private String relativeName;
	/**
	 * 会话类型
	 */
	@DatabaseField
	private int messageType;
	/******************************************************
	 * 接受者的名字
	 * ****************************************************/
	private String toUserName;

	/******************************************************
	 * 如果是自己接受者的id
	 *****************************************************/
	private int toUserId;

	/**
	 * Independent of converstaionUnreadMessage; each counter has its own accessors and neither
	 * updates the other.
	 */
	private int unReadCnt = 0; // 未读消息数量.

	/***************************************************
	 * 是否为单人会话　
	 ***************************************************/
	private boolean isUserConversation;

	/*******************************************************
	 *  如果是用户给用户发的消息
	 *  为最后一条消息发送者好友的好友id。否则为自己的ｉｄ
	 ******************************************************/
	private int lastSpeakerId;

	/******************************
	 * 最后一条发送消息发送者的姓名
	 ******************************/
	private String fromUserName;
	/*****************************
	 * 最后一条发送消息的发送者id
	 ******************************/
	private int fromUserId;
	/***********************
	 * 最后消息
	 ************************/
	private String lastMessage;

	private String date;

	public ConversationData()
	{
	}
	/**
	 * Fills the display fields and derives date from the time's toString(), so the time must not
	 * be null; peer, sender and message fields keep their defaults.
	 */
	public ConversationData(String conversationName,
			String conversationSignature, Date conversationLastMessageTime,
			int converstaionUnreadMessage, int conversationIconId,
			int conversationStateIconId)
	{
		super();
		this.conversationName = conversationName;
		this.conversationSignature = conversationSignature;
		this.conversationLastMessageTime = conversationLastMessageTime;
		this.converstaionUnreadMessage = converstaionUnreadMessage;
		this.conversationIconId = conversationIconId;
		this.conversationStateIconId = conversationStateIconId;
		this.date = conversationLastMessageTime.toString();
	}
	
	private String conversationName;
	private String conversationSignature;
	private Date conversationLastMessageTime;
	private int converstaionUnreadMessage;
	private int conversationIconId;
	private int conversationStateIconId;

	public int getUnReadCnt()
	{
		return this.unReadCnt;
	}

	public void setUnReadCnt(int cnt)
	{
		this.unReadCnt = cnt;
	}

	public int getId()
	{
		return this.id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getRelativeId()
	{
		return this.relativeId;
	}

	public void setRelativeId(int id)
	{
		this.relativeId = id;
	}

	public String getRelativeName()
	{
		return relativeName;
	}

	public void setRelativeName(String name)
	{
		this.relativeName = name;
	}

	/**
	 * Reads messageType, the only field carrying an ORMLite column mark; the accessor names differ
	 * from the field's.
	 */
	public int getConversationType()
	{
		return this.messageType;
	}

	public void setConversationType(int type)
	{
		this.messageType = type;
	}

	public String getLastMessage()
	{
		return this.lastMessage;
	}

	public void setLastMessage(String message)
	{
		this.lastMessage = message;
	}

	public String getDate()
	{
		return this.date;
	}

	/**
	 * Changes only the string; conversationLastMessageTime keeps its value, so the two can
	 * disagree after this call.
	 */
	public void setDate(String time)
	{
		this.date = time;
	}

	public int getToUserId()
	{
		return toUserId;
	}

	public void setToUserId(int id)
	{
		this.toUserId = id;
	}

	public String getToUserName()
	{
		return toUserName;
	}

	public void setToUserName(String name)
	{
		this.toUserName = name;
	}

	public int getLastSpeakerId()
	{
		return lastSpeakerId;
	}

	public void setLastSpeakerId(int id)
	{
		lastSpeakerId = id;
	}


	public String getFromUserName()
	{
		return fromUserName;
	}

	public void setFromUserName(String fromUserName)
	{
		this.fromUserName = fromUserName;
	}

	public boolean isUserConversation()
	{
		return isUserConversation;
	}

	public void setUserConversation(boolean isUserConversation)
	{
		this.isUserConversation = isUserConversation;
	}

	public String getConversationName()
	{
		return conversationName;
	}

	public void setConversationName(String conversationName)
	{
		this.conversationName = conversationName;
	}

	public String getConversationSignature()
	{
		return conversationSignature;
	}

	public void setConversationSignature(String conversationSignature)
	{
		this.conversationSignature = conversationSignature;
	}

	public int getConverstaionUnreadMessage()
	{
		return converstaionUnreadMessage;
	}

	public void setConverstaionUnreadMessage(int converstaionUnreadMessage)
	{
		this.converstaionUnreadMessage = converstaionUnreadMessage;
	}

	public int getConversationIconId()
	{
		return conversationIconId;
	}

	public void setConversationIconId(int conversationIconId)
	{
		this.conversationIconId = conversationIconId;
	}

	public int getConversationStateIconId()
	{
		return conversationStateIconId;
	}

	public void setConversationStateIconId(int conversationStateIconId)
	{
		this.conversationStateIconId = conversationStateIconId;
	}

	public Date getConversationLastMessageTime()
	{
		return conversationLastMessageTime;
	}

	/**
	 * Keeps date in step by storing the Date's toString(); a null argument sets the Date field to
	 * null and then throws, leaving date unchanged.
	 */
	public void setConversationLastMessageTime(
			Date conversationLastMessageTime)
	{
		this.conversationLastMessageTime = conversationLastMessageTime;
		this.date = conversationLastMessageTime.toString();
	}
	public int getFromUserId()
	{
		return fromUserId;
	}

	public void setFromUserId(int fromUserId)
	{
		this.fromUserId = fromUserId;
	}

	/**
	 * Hashes only fromUserId to stay consistent with equals: 31 plus the id, e.g. fromUserId 7
	 * gives 38.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		return prime + fromUserId;
	}

	/**
	 * Entries of the same class are equal whenever fromUserId matches, whatever their peer, kind
	 * or message, so set or list lookups treat conversations with the same last sender as one.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConversationData other = (ConversationData) obj;
		if (fromUserId != other.fromUserId)
			return false;
		return true;
	}
}
