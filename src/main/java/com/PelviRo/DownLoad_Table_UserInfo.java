package com.PelviRo;

/**
 * 建立数据表格字段
 */
public final class DownLoad_Table_UserInfo {
	// tableName
	public static final String tableName  		 			= "DownLoad_Table_UserInfo";
	// table_filedownlog
	public static final String table_filedownlog  		 	= "tb_content_filedownlog";
	// 下载内容所有字段
	public static final String createTable_filedownlog 		= "CREATE TABLE IF NOT EXISTS "+table_filedownlog+"(id integer primary key autoincrement,filename varchar(300),savefilename varchar(300),downloadurl varchar(500),savepath varchar(100), filesize varchar(30),addtime datetime,state integer,uid varchar(50),filetype varchar(10))";	
	
	// 软件名
	public static final String SOFT_COLUMN_FILENAME			= "filename";
	
	// 软件保存名
	public static final String SOFT_COLUMN_SAVEFILENAME			= "savefilename";
	// 软件地址
	public static final String SOFT_COLUMN_DOWNLOADURL 		= "downloadurl";
	// 软件将要保存的位置路径
	public static final String SOFT_COLUMN_SAVEPATH 		= "savepath";
	// 文件大小
	public static final String SOFT_COLUMN_FILESIZE         = "filesize";
	// 下载文件状态
	public static final String SOFT_COLUMN_STATE          	= "state";
	
	// 用户唯一标识
	public static final String SOFT_COLUMN_UID          	= "uid";
	
	// 文件类型
	public static final String SOFT_COLUMN_FILETYPE          	= "filetype";
	
	// table filedownlogTemp
	public static final String table_filedownlogTemp  		 = "tb_content_filedownlogTemp";
	// 下载内容多线程所有字段
	public static final String createTable_filedownlogtemp  = "CREATE TABLE IF NOT EXISTS "+table_filedownlogTemp+"(id integer primary key autoincrement, savepath varchar(100), threadid INTEGER, downlength INTEGER,uid varchar(50))";	
	// 线程编号
	public static final String SOFT_COLUMN_THREADID 		= "threadid";
	// 已下载长度
	public static final String SOFT_COLUMN_DOWNLENGHT         = "downlength";
	
}
