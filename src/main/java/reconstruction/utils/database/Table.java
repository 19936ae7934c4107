/*
 * Holds, as string constants, the SQL that names, creates, drops and alters the local SQLite
 * tables; the class has no methods, so callers run these strings themselves. Table name constants
 * are concatenated into the matching CREATE, DROP or ALTER text, so each statement targets
 * whatever name its constant holds. A CREATE TABLE IF NOT EXISTS statement does nothing when the
 * table already exists, so a column added to one of them never reaches an existing database. Most
 * ALTER TABLE strings here add columns absent from the matching create text, and dropping then
 * creating again rebuilds a table empty.
 */
package reconstruction.utils.database;

/**
 * 所有的表放在这里统一管理
 * 
 */
public class Table
{
    
    /**
     * Base name for createTable_detail and dropTable_detail. Unlike the other create statements,
     * createTable_detail has no IF NOT EXISTS, so running it on a database that already has this
     * table raises an error unless dropTable_detail runs first.
     */
    public static final String table_detail = "tb_content_detail";
    
    // 创建
    public static final String createTable_detail = "create table "
            + table_detail
            + "(id integer primary key autoincrement, date varchar, desc varchar, filename varchar ,content varchar)";
    
    // 删除
    public static final String dropTable_detail = "DROP TABLE IF EXISTS "
            + table_detail;
    
    /**
     * The static final names from here down are compile-time constants, so code that reads them
     * gets the value inlined; after a rename, those callers must be recompiled or they keep using
     * the old name.
     */
    public static final String TABLE_CONTACT_LISTS = "tb_content_contact";
    
    public static final String TABLE_ORG_LISTS = "tb_content_organization";
    
    public static final String TABLE_ORG_STAFF_LIST = "tb_content_stafflist";
    
    public static final String TABLE_CHAT_LOG = "tb_content_chatlog";
    
    public static final String TABLE_CHAT_USER = "tb_content_chatuser";
    
    public static final String TABLE_CHAT_SAVE_DRAFT = "tb_content_draft";
    
    public static final String TABLE_FRIEND_LIST = "tb_content_friend";
    
    public static final String TABLE_FRIEND_MESSAGE_LOG = "tb_content_friendmessagelog";
    
    public static final String TABLE_CONTACT_DETAILS = "tb_content_contactdetail";
    
    public static final String TABLE_RECORDLOG = "tb_content_recordlog";
    
    public static final String TABLE_INFO_LIST = "tb_content_infolist";
    
    public static final String TABLE_MAIL_LIST = "tb_content_maillist";
    
    public static final String TABLE_FILEDOWNLOGTEMP = "tb_content_filedownlogTemp";
    
    public static final String TABLE_DIARYDAY = "tb_content_diaryday";
    
    public static final String TABLE_WORKLOG = "tb_content_worklog";
    
    public static final String TABLE_WORKLOGPHOTO = "tb_content_worklogphoto";
    
    public static final String TABLE_WORKLOG_CATEGORY = "tb_content_worklogcategory";
    
    public static final String TABLE_SITE_PHOTOS = "tb_content_site_photos";
    
    public static final String TABLE_EMAILINFO = "email_info";
    
    public static final String TABLE_EMAIL_DETAIL = "email_detail";
    
    public static final String TABLE_CONSTRUCTION_CONTENT = "table_contruction_content";
    
    public static final String TABLE_CONSTRUCTION_TEMPLATE = "table_construction_template";
    
    public static final String TABLE_BUSINESS_CARD = "tb_content_business_card";
    
    public static final String TABLE_LATEST_CONTACTS = "tb_latest_contacts";
    
    public static final String TABLE_CABINETS_SEARCH_HISTORY = "search_history_detail";
    
    public static final String TABLE_SKY_EYE_PROJECT_NEWS = "tb_sky_eye_project_news";
    
    /**
     * Upper-case name; SQLite matches table names without regard to case, so tb_user_info in a
     * query refers to this same table.
     */
    public static final String TABLE_USER_INFO = "TB_USER_INFO";
    
    public static final String TABLE_DIARY_CATEGORIES = "tb_content_diary_categories";
    
    /**
     * 联系人列表
     */
    public static final String createTable_contactlist = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CONTACT_LISTS
            + "(id integer primary key autoincrement,account varchar(30), fatherid varchar(50), contactgroup blob) ";
    
    /**
     * DROP TABLE IF EXISTS succeeds even when the table is absent and removes every stored row
     * with it, so createTable_contactlist must run again before the table is used.
     */
    public static final String DROPTABLE_CONTACTLIST = "DROP TABLE IF EXISTS "
            + TABLE_CONTACT_LISTS;
    
    /**
     * 部门列表
     */
    public static final String CREATETABLE_ORGANIZATIONLIST = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ORG_LISTS
            + "(id integer primary key autoincrement,account varchar(30), organization blob) ";
    
    public static final String DROPTABLE_ORGANIZATION = "DROP TABLE IF EXISTS "
            + TABLE_ORG_LISTS;
    
    /**
     * 部门职员列表
     */
    public static final String CREATETABLE_STAFFLIST = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ORG_STAFF_LIST
            + "(id integer primary key autoincrement,orgList blob ,code int , info varchar(20) , account varchar(25))";
    
    /**
     * CATBLE_CHATUSER,聊天对象表
     */
    public static final String CREATETABLE_CHATUSER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_USER
            + "(id integer primary key autoincrement," + "mobile"
            + " varchar(30)," + "mymobile"
            + " varchar(30), newnum int, " + "guid"
            + " varchar(40)," + "talk" + " blob) ";
    
    /**
     * Clears the chat user table, including any chatUser column that ALERT_CHAT_USER_NAME added;
     * recreating it from CREATETABLE_CHATUSER leaves that column out until the ALTER runs again.
     */
    public static final String DROPTABLE_CHATUSER = "DROP TABLE IF EXISTS "
            + TABLE_CHAT_USER;
    
    /**
     * Adds the chatUser blob column, which CREATETABLE_CHATUSER does not declare; SQLite rejects
     * ADD COLUMN for a name already present, so this can succeed only once per table, and only
     * after the table exists.
     */
    public static final String ALERT_CHAT_USER_NAME = "ALTER TABLE "
            + TABLE_CHAT_USER + " ADD COLUMN " + "chatUser"
            + " blob";
    
    /**
     * 最近联系人
     */
    
    public static final String CREATETABLE_LATEST_CONTACTS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LATEST_CONTACTS
            + " (id integer primarky key autoincrament,account varchar(30),chatEntity blob , mobile varchar(30))";
    
    /**
     * 聊天记录
     * 
     */
    public static final String CREATETABLE_CHATLOG = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_LOG
            + "(id integer primary key autoincrement,mobile varchar(30),mymobile varchar(30),guid varchar(50),receipt int,talk blob) ";
    /**
     * Drops the chat log table and, with it, the sendTime column that ALERT_CHATLOG_SENDTIME adds.
     */
    public static final String DROPTABLE_CHATLOG = "DROP TABLE IF EXISTS "
            + TABLE_CHAT_LOG;
    
    /**
     * CREATETABLE_INFOLIST already declares typecode, so this ALTER succeeds only on an info list
     * table that lacks that column and fails with a duplicate column error on one built from the
     * current create text. The field is not final, so callers read it at run time instead of
     * having it inlined.
     */
    public static String updateTable_infolist = "ALTER TABLE "
            + TABLE_INFO_LIST + " ADD COLUMN typecode varchar(30) ";
    
    /**
     * Adds sendTime declared as double, which gives the column REAL affinity in SQLite;
     * CREATETABLE_CHATLOG lacks it, so a freshly created chat log table needs this ALTER before
     * sendTime can be read or written.
     */
    public static String ALERT_CHATLOG_SENDTIME = "ALTER TABLE "
            + TABLE_CHAT_LOG + " ADD COLUMN sendTime double";
    
    /**
     * Adds companyId to the organization table, a column CREATETABLE_ORGANIZATIONLIST does not
     * declare; running it twice fails on the duplicate column.
     */
    public static String ALERT_ORIGANIZATION_COMPANYID = "ALTER TABLE "
            + TABLE_ORG_LISTS + " ADD COLUMN companyId varchar(100)";
    
    /**
     * COTABLE_FRIENDMESSAGELOG,验证信息表
     */
    public static final String DROPTABLE_MESSAGE_LOG = "DROP TABLE IF EXISTS "
            + TABLE_FRIEND_MESSAGE_LOG;
    
    /**
     * Spells out the literal table name, the same text as TABLE_RECORDLOG, instead of using a
     * constant, so renaming TABLE_RECORDLOG leaves this statement unchanged.
     */
    public static final String DROPTABLE_FRIENDMESSAGE = "DROP TABLE IF EXISTS "
            + "tb_content_recordlog";
    
    /**
     * COTNACT_DETAIL_LOG 联系人详情信息记录表
     */
    
    public static final String CREATETABLE_CONTACTDETAIL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CONTACT_DETAILS
            + "(id integer primary key autoincrement,account varchar(30), username varchar(30), contactdetail blob) ";
    public static final String DROPTABLE_CONTACTDETAIL = "DROP TABLE IF EXISTS "
            + TABLE_CONTACT_DETAILS;
    
    /**
     * 下载记录文件
     */
    public static final String CREATETABLE_RECORDLOG = "CREATE TABLE IF NOT EXISTS "
            + TABLE_RECORDLOG
            + "(id integer primary key autoincrement,mobile varchar(30), record blob) ";
    
    /**
     * Same SQL as DROPTABLE_FRIENDMESSAGE; both hard-code the name that TABLE_RECORDLOG holds.
     */
    public static final String DROPTABLE_FILEDOWNLOG = "DROP TABLE IF EXISTS "
            + "tb_content_recordlog";
    
    /**
     * 好友列表
     */
    public static final String DROPTABLE_FRIEND = "DROP TABLE IF EXISTS "
            + TABLE_FRIEND_LIST;
    
    /**
     * 存放app信息
     */
    public static final String CREATETABLE_INFOLIST = "CREATE TABLE IF NOT EXISTS "
            + TABLE_INFO_LIST
            + "(id integer primary key autoincrement,account varchar(30), infobean blob, typecode varchar(30), N_IS_READ integer default 0)";
    
    /**
     * Dropping the info list loses the N_IS_READ read flags; rows recreated afterwards start at
     * the column default of 0.
     */
    public static final String DROPTABLE_INFOLIST = "DROP TABLE IF EXISTS "
            + TABLE_INFO_LIST;
    
    /**
     * 麦邮功能
     */
    public static final String CREATETABLE_PUSHMAIL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MAIL_LIST
            + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,account varchar(30), '_idno' VARCHAR(50) NOT NULL, '_title' text, '_sendername' text, '_date' text, '_introduction' text, '_hasaccessory' text, _isread text)";
    
    public static final String DROPTABLE_PUSHMAIL = "DROP TABLE IF EXISTS "
            + TABLE_MAIL_LIST;
    
    /**
     * 文件临时下载路经数据表
     */
    public static final String createTable_filedownlogtemp = "CREATE TABLE IF NOT EXISTS "
            + TABLE_FILEDOWNLOGTEMP
            + "(id integer primary key autoincrement, savepath varchar(100), threadid INTEGER, downlength INTEGER,uuid varchar(50))";
    /**
     * Removing this table discards every saved savepath, threadid and downlength row.
     */
    public static final String DROPTABLE_FILEDOWNLOGTEMP = "DROP TABLE IF EXISTS "
            + TABLE_FILEDOWNLOGTEMP;
    
    /** 工作日志开始 */
    
    public static final String CREATETABLE_SITE_PHOTO = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SITE_PHOTOS
            + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,date varchar, address varchar(300), filename varchar(500) , photoName varchar(50) ,desc varchar(500) ,typeID varchar(500) , uploadUrl varchar(500) , type varchar(50) ,size varchar(50))";
    
    public static final String DROPTABLE_SITE_PHOTOS = "DROP TABLE IF EXISTS "
            + TABLE_SITE_PHOTOS;
    
    public static final String DROPTABLE_WORKLOGCATEGORY = "DROP TABLE IF EXISTS "
            + TABLE_WORKLOG_CATEGORY;
    
    public static final String DROPTABLE_WORKLOG = "DROP TABLE IF EXISTS "
            + TABLE_WORKLOG;
    
    public static final String DROP_TABLE_WORKLOGPHOTO = "DROP TABLE IF EXISTS "
            + TABLE_WORKLOGPHOTO;
    
    public static final String DROPTABLE_DIARYDAY = "DROP TABLE IF EXISTS "
            + TABLE_DIARYDAY;
    
    /**
     * The user info create text keys rows on S_USERNAME rather than an autoincrement id, so a
     * second plain insert with the same username conflicts with the primary key.
     */
    public static final String DROP_TABLE_USER_INFO = "DROP TABLE IF EXISTS "
            + TABLE_USER_INFO;
    
    /**
     * diaryDate is NOT NULL with no default, so an insert that leaves it out fails. SQLite reads
     * single-quoted names in this position, such as 'id', as column names, so queries use them
     * unquoted.
     */
    public static final String CREATETABLE_DIARYDAY = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DIARYDAY
            + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,diaryId varchar(50), 'diaryDate' VARCHAR(30) NOT NULL, 'updateDate' VARCHAR(30), account varchar(30) , 'ownerUserName' VARCHAR(40) )";
    
    /**
     * Seven columns besides id are NOT NULL with no default (diaryday_id, timeStamp, hasPhoto,
     * isPhotoUpdate, isLogUpdate, isAddlog, isSyncServer), so every insert must supply them. The
     * flags are two-character text, not integers. diaryday_id has no FOREIGN KEY clause, so the
     * schema neither checks it against a diary day row nor deletes work logs with one.
     */
    public static final String CREATETABLE_WORKLOG = "CREATE TABLE IF NOT EXISTS "
            + TABLE_WORKLOG
            + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL , 'diaryday_id' INTEGER NOT NULL, itemId varchar(50), 'timeStamp' varchar(50) NOT NULL, 'hasPhoto' VARCHAR(2) NOT NULL, 'isPhotoUpdate' VARCHAR(2) NOT NULL,  'isLogUpdate' VARCHAR(2) NOT NULL ,  'orgId' varchar(50), 'orgName' varchar(50), 'categoryId' varchar(50), 'categoryName' varchar(50), 'ownerUserName' VARCHAR(40) , 'content' varchar(500) , 'account' varchar(30) , 'isAddlog' VARCHAR(2) NOT NULL , 'isSyncServer' VARCHAR(2) NOT NULL )";
    
    /**
     * worklog_id, photoName, localPath, type and size must be present on insert. worklog_id is not
     * declared as a foreign key, and photoDescribtion appears only after
     * ALTER_WORKLOG_PHOTO_DESCRIBTION runs.
     */
    public static final String CREATETABLE_WORKLOGPHOTO = "CREATE TABLE IF NOT EXISTS "
            + TABLE_WORKLOGPHOTO
            + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,'worklog_id' INTEGER NOT NULL, photoId varchar(50) ,  'photoName' VARCHAR(50) NOT NULL , 'localPath' VARCHAR(300) NOT NULL ,'uploadUrl' VARCHAR(500) ,'type' VARCHAR(50) NOT NULL, 'size' VARCHAR(50) NOT NULL, account varchar(30))";
    
    /**
     * categoryId and categoryName are required, and no UNIQUE constraint stops the same categoryId
     * repeating for one account; organzationId is added separately by ALTER_WORKLOG_CATEGRY_ORGID.
     */
    public static final String createTable_worklogcategory = "CREATE TABLE IF NOT EXISTS "
            + TABLE_WORKLOG_CATEGORY
            + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,categoryId varchar(50) NOT NULL, 'categoryName' VARCHAR(50) NOT NULL , account varchar(30))";
    
    /**
     * Every column except id may be null, so a row can be stored with any subset of these fields.
     */
    public static final String CREATETABLE_EMAILINFO = "CREATE TABLE IF NOT EXISTS "
            + TABLE_EMAILINFO
            + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,'account' VARCHAR(50),'username' VARCHAR(50),'password' VARCHAR(50),'incomingtype' VARCHAR(50),'incominghost' VARCHAR(50),'outgoingtype' VARCHAR(50),'outgoinghost' VARCHAR(50))";
    
    /**
     * account and email are required on insert; emailid and the detail blob may be null.
     */
    public static final String CREATETABLE_EMAIL_DETAIL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_EMAIL_DETAIL
            + "('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,'account' VARCHAR(30) NOT NULL,'email' VARCHAR(50) NOT NULL,'emailid' varchar(50),'detail' blob)";
    
    /**
     * No UNIQUE constraint covers userName, orgId, date or categoryId, so the same combination may
     * be stored in several rows; a caller that wants one row per key must delete or update first.
     */
    public static final String CREATETABLE_CONSTRUCTION_CONTENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CONSTRUCTION_CONTENT
            + "(id integer primary key autoincrement,userName varchar(20),orgId varchar(20),date varchar(30) , typeId varchar(50),categoryId varchar(50),list blob)";
    
    /**
     * Like the construction content table, this allows repeated orgId, date and categoryId rows.
     */
    public static final String CREATETABLE_CONSTRUCTION_TEMPLATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CONSTRUCTION_TEMPLATE
            + " (id integer primary key autoincrement,orgId varchar(20),date varchar(30),categoryId varchar(50),categoryBean blob)";
    
    /**
     * SQLite does not enforce the length in varchar(n), so the 3 and 50 limits on type and history
     * are not checked on insert.
     */
    public static final String CREATETABLE_CABINETS_SEARCH_HISTORY = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CABINETS_SEARCH_HISTORY
            + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'account' varchar(30),'type' varchar(3),'history' varchar(50))";
    
    /**
     * newId is required, but nothing makes it unique, so the same id can be stored more than once.
     */
    public static final String CREATR_SKE_EYE_PROJECT_NEWS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SKY_EYE_PROJECT_NEWS
            + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , newId varchar(35) NOT NULL)";
    /**
     * 草稿
     */
    public static final String CREATETABLE_SAVE_DRAFT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_SAVE_DRAFT
            + "(id integer primary key autoincrement,account varchar(30),type varchar(5),chatid varchar(50),name varchar(100),content varchar(1000))";
    
    /**
     * Adds organzationId to the work log category table; like the other non-final strings here, it
     * is read at run time.
     */
    public static String ALTER_WORKLOG_CATEGRY_ORGID = "ALTER TABLE "
            + TABLE_WORKLOG_CATEGORY + " ADD COLUMN organzationId varchar(100)";
    
    /**
     * Adds photoDescribtion to the work log photo table; rerunning it on the same table fails on
     * the duplicate column.
     */
    public static final String ALTER_WORKLOG_PHOTO_DESCRIBTION = "ALTER TABLE "
            + TABLE_WORKLOGPHOTO + " ADD COLUMN "
            + "photoDescribtion" + " varchar(100) ";
    /**
     * Only createDate is required; orgId and account may be null, and nothing limits the number of
     * rows per orgId or account.
     */
    public static final String CREATE_DIARY_CATEGORIES_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DIARY_CATEGORIES
            + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , createDate varch(30) NOT NULL , orgId varchar(50) , account varchar(30),diaryCategoryList blob)";
    /**
     * 用户信息的头像表
     */
    
    public static final String CREATE_TABLE_USER_INFO = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USER_INFO + " ( 'S_USERNAME' varchar(50) PRIMARY KEY NOT NULL, 'S_ORG_ID' VARCHAR(50), 'S_NAME' VARCHAR(30), 'S_POSITION' VARCHAR(30),'S_MOBILE' VARCHAR(30),'S_TEL' VARCHAR(30),'S_EMAIL' VARCHAR(30), 'N_HASHEAD' INTEGER,'N_HEAD_DOWNLOADED' INTEGER,'S_FATHER_ID' VARCHAR(30),'S_HEAD_TIMESTAMP' VARCHAR(30) )";
    
    /**
     * isChecked and sort are declared int, so they get INTEGER affinity, while the remaining
     * fields are text with lengths that SQLite does not check.
     */
    public static final String CREATETABLE_BUSINESS_CARD = "CREATE TABLE IF NOT EXISTS "
            + TABLE_BUSINESS_CARD
            + "('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,companyName varchar(30), companyWebUrl varchar(150) , isChecked int,mymobile varchar(10), companyId varchar(50) , sort int)";
    
}
