/*
 * Holds one chat message: content type, conversation kind, peer and sender ids, sender name, text,
 * time, file paths and a flag for messages this user sent. ORMLite builds instances through the
 * no-argument constructor, sets fields by reflection and assigns id on insert. The nine-argument
 * constructor sets content fields but leaves id, messageType and relativeId at 0.
 */
package com.garvazo.qtim.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * ORMLite maps the fields marked @DatabaseField onto the chartmessage table that ChartmessageDao
 * writes; the others are not columns of it.
 */
@DatabaseTable(tableName = "chartmessage")
public class ChatMessageData
{
	/**
	 * Zero until the row is created; the database assigns the key and ORMLite writes it back into
	 * this field.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/************************************
	 * 信息类型 文本消息 图片消息 音频消息 系统消息
	 *************************************/
	@DatabaseField
	private int type;
	/************************************
	 * 信息种类
	 ***********************************/
	@DatabaseField
	private int messageType;
	/***************************
	 * 信息接受人的id
	 **************************/
	@DatabaseField
	private int relativeId;

	/***************************
	 * 信息接受人的名字
	 **************************/
	private String toUserName;
	/************************
	 * 消息发送者的用户名
	 ************************/
	@DatabaseField
	private String fromUserName;
	/************************
	 * 发送者的id
	 ***********************/
	@DatabaseField
	private int fromUserId;
	/***********************
	 * 是否是系统自动回复　
	 **********************/
	private boolean isSystemAutoReply;
	/*********************
	 * 发送的消息
	 ********************/
	@DatabaseField
	private String message;
	/*********************
	 * 语音信息的长度
	 *******************/
	private int audioTimeLength;

	/***********************
	 * 发送消息的时间
	 **********************/
	@DatabaseField(columnName = "date")
	private String messageTime;

	/*******************************************
	 * 图片保存的存放在服务器上的位置
	 ********************************************/
	private String serverFilePath;

	/***************************************
	 * 要在客户端保存的地址
	 ****************************************/
	private String clientFilePath;

	/***
	 * 判断是否是自己发送的消息
	 */
	@DatabaseField
	private boolean isMySendMessage;
	
	/**
	 * Not a column: the table's "date" column is filled from messageTime, so getDate and setDate
	 * never touch stored data. setDate(Date) stores Date.toString() and needs a non-null time.
	 */
	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(Date time) {
		date = time.toString();
	}
	public void setDate(String time) {
		date = time;
	}
	/**
	 * relativeId is a column, so unlike toUserId it survives a reload from the table.
	 */
	public int getRelativeId() {
		return relativeId;
	}

	public void setRelativeId(int relativeid) {
		relativeId = relativeid;
	}

	public int getToUserId() {
		return toUserId;
	}

	public void setToUserId(int id) {
		toUserId = id;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String name) {
		toUserName = name;
	}

	/**
	 * Declared below its accessors and not marked as a column, so a message read back from the
	 * table has it at 0, as toUserName is null.
	 */
	private int toUserId;


	/**
	 * ORMLite needs this no-argument constructor to create each row's object before filling its
	 * fields.
	 */
	public ChatMessageData()
	{

	}

	/**
	 * messageType and relativeId stay 0 unless set afterwards, and isSystemAutoReply and
	 * audioTimeLength are kept only in memory.
	 */
	public ChatMessageData(int type, String fromUserName, int fromUserId,
			boolean isSystemAutoReply, String message, int audioTimeLength,
			String clientFilePath, String messageTime,boolean isMySendMessage)
	{
		this.type = type;
		this.fromUserName = fromUserName;
		this.fromUserId = fromUserId;
		this.isSystemAutoReply = isSystemAutoReply;
		this.message = message;
		this.audioTimeLength = audioTimeLength;
		this.clientFilePath = clientFilePath;
		this.messageTime = messageTime;
		this.isMySendMessage = isMySendMessage;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getFromUserName()
	{
		return fromUserName;
	}

	public void setFromUserName(String fromUserName)
	{
		this.fromUserName = fromUserName;
	}

	public int getFromUserId()
	{
		return fromUserId;
	}

	public void setFromUserId(int fromUserId)
	{
		this.fromUserId = fromUserId;
	}

	public boolean isSystemAutoReply()
	{
		return isSystemAutoReply;
	}

	public void setSystemAutoReply(boolean isSystemAutoReply)
	{
		this.isSystemAutoReply = isSystemAutoReply;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public int getAudioTimeLength()
	{
		return audioTimeLength;
	}

	public void setAudioTimeLength(int audioTimeLength)
	{
		this.audioTimeLength = audioTimeLength;
	}

	public String getMessageTime()
	{
		return messageTime;
	}

	public void setMessageTime(String messageTime)
	{
		this.messageTime = messageTime;
	}

	public String getServerFilePath()
	{
		return serverFilePath;
	}

	public void setServerFilePath(String serverFilePath)
	{
		this.serverFilePath = serverFilePath;
	}

	public String getClientFilePath()
	{
		return clientFilePath;
	}

	public void setClientFilePath(String clientFilePath)
	{
		this.clientFilePath = clientFilePath;
	}

	public boolean isMySendMessage()
	{
		return isMySendMessage;
	}

	public void setMySendMessage(boolean isMySendMessage)
	{
		this.isMySendMessage = isMySendMessage;
	}

	public int getMessageType()
	{
		return messageType;
	}

	public void setMessageType(int messageType)
	{
		this.messageType = messageType;
	}
}
