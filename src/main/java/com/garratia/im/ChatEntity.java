/*
 * Holds one chat message and its display and transfer state as a plain bean: sender identity,
 * content and time, attachment file details, voice playback flags, image progress values and group
 * membership. Every field is read and written only through its own getter and setter, with no
 * checks or derived values, so callers keep related fields consistent. Instances are Serializable
 * and support a shallow clone. The class also holds shared string constants for marker text placed
 * in message content.
 */
package com.garratia.im;

import java.io.Serializable;
import java.util.Date;

public class ChatEntity implements Serializable, Cloneable
{

	/**
	 * 版本号
	 */
	private static final long serialVersionUID = -4761076594253679983L;
	private boolean result_front_part;
	private boolean result_back_part;
	private int mess_type;
	private String guid;
	private String mOldestGuid;
	
	private String name;//用户中文名称
	private String username;//用户名称
	
	private int sex;
	
	private int nnid;
	private int State;
	private int userImage;
	private String content;
	private Date chatTime;
	private boolean isComeMsg;
	private String filepath;
	private String whophoto;
	private String fileName;
	/**
	 * Text form of the size, kept apart from the long _fileSize below; setting one never updates
	 * the other.
	 */
	private String fileSize;
	private String fileType;
	private String groupName;
	private double photopersent;
	
	
	
	private int pjotoeachsize;
	//这条消息是否已经被阅读
    private boolean isHasRead = true;

	public boolean isVoicePlaying() {
		return isVoicePlaying;
	}

	public void setVoicePlaying(boolean isVoicePlaying) {
		this.isVoicePlaying = isVoicePlaying;
	}

	private int voice_second;
	
	private int msgtype;
	/**
	 * Both download flags start false and change only through their setters; nothing here stops
	 * isDownLoading and isDownloadComplete from being true together.
	 */
	private boolean isDownLoading = false;
	private boolean isDownloadComplete = false;
	
	/**
	 * isVoicePlay and isVoicePlaying are independent flags with separate accessors; neither setter
	 * touches the other.
	 */
	private boolean isVoicePlay = false;
	private boolean isVoicePlaying = false;
	private long _fileSize;
	
	private boolean isgroupchat = false;
	/**
	 * Defaults to "0" rather than null, so a message never assigned a group still returns a
	 * non-null id.
	 */
	private String groupid = "0";
	
	private int groupType;
	
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}



	public long get_fileSize() {
		return _fileSize;
	}

	public void set_fileSize(long _fileSize) {
		this._fileSize = _fileSize;
	}

	public boolean isDownLoading() {
		return isDownLoading;
	}

	public void setDownLoading(boolean isDownLoading) {
		this.isDownLoading = isDownLoading;
	}

	public boolean isDownloadComplete() {
		return isDownloadComplete;
	}

	public void setDownloadComplete(boolean isDownloadComplete) {
		this.isDownloadComplete = isDownloadComplete;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isVoicePlay() {
		return isVoicePlay;
	}

	public void setVoicePlay(boolean isVoicePlay) {
		this.isVoicePlay = isVoicePlay;
	}

	public boolean isIsgroupchat() {
		return isgroupchat;
	}

	public void setIsgroupchat(boolean isgroupchat) {
		this.isgroupchat = isgroupchat;
	}

	public String getGroupid() {
		return groupid;
	}
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getVoice_second()
	{
		return voice_second;
	}

	public void setVoice_second(int voice_second)
	{
		this.voice_second = voice_second;
	}

	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public boolean getResult_front_part()
	{
		return result_front_part;
	}

	public void setResult_front_part(boolean result_front_part)
	{
		this.result_front_part = result_front_part;
	}

	public boolean getResult_back_part()
	{
		return result_back_part;
	}

	public void setResult_back_part(boolean result_back_part)
	{
		this.result_back_part = result_back_part;
	}

	public int getMess_type()
	{
		return mess_type;
	}

	public void setMess_type(int mess_type)
	{
		this.mess_type = mess_type;
	}
    public String getOldestGuid()
    {
        return mOldestGuid;
    }

    public void setOldestGuid(String oldestGuid)
    {
        this.mOldestGuid = oldestGuid;
    }

    /**
     * 这条消息是否已经被阅读
     */
    public boolean isHasRead()
    {
        return isHasRead;
    }

    /**
     * 设置这条消息是否已经被阅读
     * @param isHasRead
     */
    public void setHasRead(boolean isHasRead)
    {
        this.isHasRead = isHasRead;
    }
	/**
	 * The id and the display name 全体成员 (all members) are defined together for the whole-group
	 * entry.
	 */
	public static final String ALL_MEMBER_NUM = "00000";
	public static final String ALL_MEMBER_NAME = "全体成员";
	/**
	 * Delegates to Object.toString, so the result is the class name and hash code, not any message
	 * field.
	 */
	@Override
	public String toString()
	{
		return super.toString();
	}
//聊天界面的发言人的栏目信息.
	public static final String SEND_INFO_SOMEBODY_FLAG = "#:#15";
	/**
	 * Formatting with two values, e.g. String.format(SEND_INFO_SOMEBODY_CONTENT_FORMAT, "a", "b"),
	 * yields "#:#15a$b #", which starts with SEND_INFO_SOMEBODY_FLAG and separates the two values
	 * with SEND_INFO_SOMEBODY_SPLIT_FLAG.
	 */
	public static final String SEND_INFO_SOMEBODY_CONTENT_FORMAT = "#:#15%s$%s #";
	/**
	 * String.split takes a regular expression, where a bare "$" matches end of input, so this
	 * value needs Pattern.quote before it is used to split.
	 */
	public static final String SEND_INFO_SOMEBODY_SPLIT_FLAG = "$";
//聊天界面的文件夹信息.
	public static final String FOLDER_FLAG = "):)14";
	public static final String FOLDER_INFO_SPLIT_FLAG = "#";
	
	public String getWhophoto()
	{
		return whophoto;
	}

	public void setWhophoto(String whophoto)
	{
		this.whophoto = whophoto;
	}
	
	public double getPhotopersent()
	{
		return photopersent;
	}

	public void setPhotopersent(double photopersent)
	{
		this.photopersent = photopersent;
	}

	public int getPjotoeachsize()
	{
		return pjotoeachsize;
	}

	public void setPjotoeachsize(int pjotoeachsize)
	{
		this.pjotoeachsize = pjotoeachsize;
	}

	public int getNewnum() {
		return newnum;
	}

	public void setNewnum(int newnum) {
		this.newnum = newnum;
	}

	/**
	 * Starts at 0; nothing here increments it, so callers replace the whole value through
	 * setNewnum.
	 */
	private int newnum = 0;
	
	public int getMsgtype()
	{
		return msgtype;
	}

	public void setMsgtype(int msgtype)
	{
		this.msgtype = msgtype;
	}

	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}
	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}
	

	public int getNnid() {
		return nnid;
	}

	public void setNnid(int nnid) {
		this.nnid = nnid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		// The field is capitalised State, so the parameter state doesn't shadow it and no this.
		// prefix is needed.
		State = state;
	}

	public int getUserImage() {
		return userImage;
	}

	public void setUserImage(int userImage) {
		this.userImage = userImage;
	}

	

	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	

	public Date getChatTime() {
		return chatTime;
	}

	public void setChatTime(Date chatTime) {
		this.chatTime = chatTime;
	}



	public boolean isComeMsg() {
		return isComeMsg;
	}

	public void setComeMsg(boolean isComeMsg) {
		this.isComeMsg = isComeMsg;
	}


	/**
	 * Object.clone copies each field as is, so the copy shares the same Date in chatTime; mutating
	 * that Date through one object changes both. Because the class implements Cloneable, the catch
	 * is not reached and the result is non-null, but callers must cast it back to ChatEntity.
	 */
	@Override
	public Object clone() {  
		
		Object o = null;  
		try 
		{  
			o = (ChatEntity)super.clone();  
		} 
		catch (CloneNotSupportedException e) 
		{  
		}
		return o;  
		} 

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
}
