/*
 * Carries one message's display fields as plain properties. Each setter stores its argument
 * unchanged and each getter returns it, with no checks, so any String field stays null until it is
 * set. Only id and messageType are ints; the dates, times, count, md5 and delete key are all
 * strings.
 */
package ws.norrifen.rsaeljwal.util;

public class MessageBean 
{
	private int id;
	private String messageReceiver;
	private String messageDetail;
	private String messageTime;
	private String messageDate;
	private String nameAppear;
	private String messageCount;
	private String md5;
	private String sendDate;
	private String sendTime;
	private String submitedTime;
	private String deleteKey;
	/**
	 * Starts at 0, while the messages table gives an omitted messageType the default 1, so a bean
	 * whose type was never set does not match a stored row's default.
	 */
	private int messageType = 0;
	
	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public String getMessageReceiver()
	{
		return messageReceiver;
	}
	
	public void setMessageReceiver(String messageReceiver)
	{
		this.messageReceiver = messageReceiver;
	}
	
	public String getMessageDetail()
	{
		return messageDetail;
	}
	
	public void setMessageDetail(String messageDetail)
	{
		this.messageDetail = messageDetail;
	}
	
	public String getMessageTime()
	{
		return messageTime;
	}
	
	public void setMessageTime(String messageTime)
	{
		this.messageTime = messageTime;
	}
	
	public String getMd5()
	{
		return md5;
	}
	
	public void setMd5(String md5)
	{
		this.md5 = md5;
	}
	
	public String getMessageDate()
	{
		return messageDate;
	}
	
	public void setMessageDate(String messageDate)
	{
		this.messageDate = messageDate;
	}
	
	public String getNameAppear()
	{
		return nameAppear;
	}
	
	public void setNameAppear(String nameAppear)
	{
		this.nameAppear = nameAppear;
	}
	
	public String getSendDate()
	{
		return sendDate;
	}
	
	public void setSendDate(String sendDate)
	{
		this.sendDate = sendDate;
	}
	
	public String getMessageCount()
	{
		return messageCount;
	}
	
	public void setMessageCount(String msgCount)
	{
		this.messageCount = msgCount;
	}
	
	public String getSendTime()
	{
		return sendTime;
	}
	
	public void setSendTime(String sendTime)
	{
		this.sendTime = sendTime;
	}
	
	public String getSubmitedTime()
	{
		return submitedTime;
	}
	
	public void setSubmitedTime(String submitedTime)
	{
		this.submitedTime = submitedTime;
	}
	
	public String getDeleteKey()
	{
		return deleteKey;
	}
	
	public void setDeleteKey(String deleteKey)
	{
		this.deleteKey = deleteKey;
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
