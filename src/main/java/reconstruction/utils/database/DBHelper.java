/*
 * Builds and migrates the app's SQLite schema through Android's SQLiteOpenHelper. On a fresh
 * install onCreate creates the base tables and then calls onUpgrade from 17, so a new database
 * passes through the same stepwise changes as an existing one. onUpgrade walks every version after
 * the stored one up to DATABASE_VERSION and sends each to one private step method. Steps therefore
 * run in ascending order, and each one relies on the schema the earlier steps left behind. A new
 * version needs both a higher DATABASE_VERSION and a matching case with its own step method.
 */
package reconstruction.utils.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DBHelper extends SQLiteOpenHelper {

    /**
     * This differs from DBAgreement.DB_NAME, so DBAgreement.getDBDir points at a different file
     * than the one this helper opens.
     */
    private static final String DATABASE_NAME = "naonao.db";

    public static final String AUTHORITY = "garratia";

    /**
     * Raising this number only changes the schema if onUpgrade also gets a case for the new value;
     * a version with no case falls to default and does nothing.
     */
    private static final int DATABASE_VERSION = 29;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the file has no stored version yet, and every
        // statement below runs during that first open.
        Log.e(getClass().getName(), "创建数据表1");
        // mobile(接收人)，guid聊天日志的guid，receipt回执，mymobile(当前登录人)，TAlK(json数据)
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_chatlog(id integer primary key autoincrement,mobile varchar(30),mymobile"
                + " varchar(30),guid varchar(50),receipt int,talk blob) ");
        // 聊天列表，mobile（群会用这个字段表示，群支持名称和人数）,mymobile(当前登录人)，guid同上面，talk(json数据)
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_chatuser(id integer primary key autoincrement,mobile varchar(30),mymobile"
                + " varchar(30), newnum int, guid varchar(40),talk blob) ");
        // 行内通讯录,account(业务字段，当前登录人）
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_organization(id integer primary key autoincrement,account"
                + " varchar(30), organization blob) ");
        // 客户联系人列表,account(业务字段，当前登录人)，联系人列表（json数据）
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_contact(id integer primary key autoincrement,account varchar(30), fatherid varchar(50), contactgroup blob) ");
        // 联系人列表,account(业务字段，当前登录人)，联系人详细信息缓存一份
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_contactdetail(id integer primary key autoincrement,account varchar(30), username varchar(30), contactdetail blob) ");
        // 资讯消息列表表结构，account(业务字段，当前登录人)，资讯缓存
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_infolist(id integer primary key autoincrement,account varchar(30), infobean blob, typecode varchar(30), N_IS_READ integer default 0)");

        // 邮箱表
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_maillist ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,account varchar(30), '_idno' VARCHAR(50) NOT NULL, '_title' text, '_sendername' text, '_date' text, '_introduction' text, '_hasaccessory' text, _isread text)");
        // 工作日志 日表 diaryid(apiid)diaryDate(每天创建当天的日志 年月日时分秒注意时间格式,)，
        // updatedate最后修改日期(时间格式年月日时分秒) ,account当前登陆人用户名
        // ownerusername用户的用户名
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_diaryday ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,diaryId varchar(50), 'diaryDate' VARCHAR(30) NOT NULL, 'updateDate' VARCHAR(30), account varchar(30) , 'ownerUserName' VARCHAR(40) )");
        // 工作日志 日志子表 itemid，日志子表唯一表示（apiid）timestamp(同下) ，hasphoto(用于标记是否有图片)，
        // isphotoupdate(用于标记图片是否有更新或删除)islogupdate(用于标记有更新或删除),orgid，所属部门id,orgname对应部门名称
        // categoryid 日志分组id，categoryname对应日志分组名称，diaryday_id 日志总表id（外键）,ownerUserName
        // 用户的用户名,content日志内容,isaddlog是用说明此日志是新增还是原来就有的
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_worklog ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL , 'diaryday_id' INTEGER NOT NULL, itemId varchar(50), 'timeStamp' varchar(50) NOT NULL, 'hasPhoto' VARCHAR(2) NOT NULL, 'isPhotoUpdate' VARCHAR(2) NOT NULL,  'isLogUpdate' VARCHAR(2) NOT NULL ,  'orgId' varchar(50), 'orgName' varchar(50), 'categoryId' varchar(50), 'categoryName' varchar(50), 'ownerUserName' VARCHAR(40) , 'content' varchar(500) , 'account' varchar(30) , 'isAddlog' VARCHAR(2) NOT NULL , 'isSyncServer' VARCHAR(2) NOT NULL )");

        // 工作日志 分类表 account当前登陆人用户名,categoryname分类名称,category 分类id
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_worklogcategory ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,categoryId varchar(50) NOT NULL, 'categoryName' VARCHAR(50) NOT NULL , account varchar(30))");

        // 自己、联系人的用户详细信息表

        db.execSQL("CREATE TABLE IF NOT EXISTS TB_USER_INFO ( 'S_USERNAME' varchar(50) PRIMARY KEY NOT NULL, 'S_ORG_ID' VARCHAR(50), 'S_NAME' VARCHAR(30), 'S_POSITION' VARCHAR(30),'S_MOBILE' VARCHAR(30),'S_TEL' VARCHAR(30),'S_EMAIL' VARCHAR(30), 'N_HASHEAD' INTEGER,'N_HEAD_DOWNLOADED' INTEGER,'S_FATHER_ID' VARCHAR(30),'S_HEAD_TIMESTAMP' VARCHAR(30) )");

        // Step 23 later adds photoDescribtion to this table, so this definition must not contain
        // that column, or the ALTER in step 23 would fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_worklogphoto ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,'worklog_id' INTEGER NOT NULL, photoId varchar(50) ,  'photoName' VARCHAR(50) NOT NULL , 'localPath' VARCHAR(300) NOT NULL ,'uploadUrl' VARCHAR(500) ,'type' VARCHAR(50) NOT NULL, 'size' VARCHAR(50) NOT NULL, account varchar(30))");
        // On a fresh install this table does not last: the onUpgrade call below reaches step 24,
        // which drops tb_content_detail again.
        db.execSQL("create table tb_content_detail(id integer primary key autoincrement, date varchar, desc varchar, filename varchar ,content varchar)");
        // 图片表
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_site_photos ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,date varchar, address varchar(300), filename varchar(500) , photoName varchar(50) ,desc varchar(500) ,typeID varchar(500) , uploadUrl varchar(500) , type varchar(50) ,size varchar(50))");
        // 邮箱配置表
        db.execSQL("CREATE TABLE IF NOT EXISTS email_info ('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,'account' VARCHAR(50)," +
                "'username' VARCHAR(50),'password' VARCHAR(50),'incomingtype' VARCHAR(50)," +
                "'incominghost' VARCHAR(50),'outgoingtype' VARCHAR(50),'outgoinghost' VARCHAR(50))");
        // 邮件表
        db.execSQL("CREATE TABLE IF NOT EXISTS email_detail('id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL " + ",'account' VARCHAR(30) NOT NULL" + ",'email' VARCHAR(50) NOT NULL" + ",'emailid' varchar(50)" + ",'detail' blob" + ")");
        // 搜索历史表

        db.execSQL("CREATE TABLE IF NOT EXISTS search_history_detail ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'account' varchar(30),'type' varchar(3),'history' varchar(50))");
        // The tables above are treated as the version-17 layout. Steps 18 through 29 then bring a
        // new database to the same shape as an upgraded one. For example, step 24 drops
        // tb_content_detail and step 26 drops tb_content_worklogcategory, both of which were just
        // created.
        onUpgrade(db, 17, DATABASE_VERSION);
    }

    /**
     * This runs when SQLiteOpenHelper finds a stored version below DATABASE_VERSION, and also
     * directly from onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, a database stored at version 25 runs i = 26, 27, 28, 29 in that order. When
        // oldVersion is already 29 or higher, the loop body never runs.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 18:
                    upgradeToVersion18(db);
                    break;
                case 19:
                    upgradeToVersion19(db);
                    break;
                case 20:
                    upgradeToVersion20(db);
                    break;
                case 21:
                    upgradeToVersion21(db);
                    break;
                case 22:
                    upgradeToVersion22(db);
                    break;
                case 23:
                    upgradeToVersion23(db);
                    break;
                case 24:
                    upgradeToVersion24(db);
                    break;
                case 25:
                    upgradeToVersion25(db);
                    break;
                case 26:
                    upgradeToVersion26(db);
                    break;
                case 27:
                    upgradeToVersion27(db);
                    break;
                case 28:
                    upgradeToVersion28(db);
                    break;
                case 29:
                    upgradeToVersion29(db);
                    break;

                // Versions with no step, such as any at or below 17 reached from a very old
                // database, come here and change nothing, so tables from before 17 are not created
                // by this method.
                default:
                    break;
            }

        }
    }

    private void upgradeToVersion18(SQLiteDatabase db) {

        // Only this step catches SQLException, so a failing statement is logged and the loop still
        // goes on to 19. An exception in any other step propagates out of onUpgrade.
        try {
            db.execSQL(Table.ALERT_CHATLOG_SENDTIME);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 升级数据库到版本19
     *
     * @param db 数据库
     */
    private void upgradeToVersion19(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing tb_content_stafflist untouched, so running this step
        // against a database that already has the table does not raise.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS tb_content_stafflist(id integer primary key autoincrement," +
                        "orgList blob ," +
                        "code int , " +
                        "info varchar(20) , " +
                        "account varchar(25)" +
                        ")");
    }

    private void upgradeToVersion20(SQLiteDatabase db) {
        // mymobile is declared varchar(10), but SQLite does not enforce declared lengths, so
        // longer strings are still stored in full.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_business_card('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "companyName varchar(30), " +
                "companyWebUrl varchar(150) , " +
                "isChecked int," +
                "mymobile varchar(10), " +
                "companyId varchar(50) , " +
                "sort int" +
                ")");

    }// upgradeToVersion20

    private void upgradeToVersion21(SQLiteDatabase db) {
        db.execSQL(Table.ALERT_ORIGANIZATION_COMPANYID);
    }

    private void upgradeToVersion22(SQLiteDatabase db) {
        db.execSQL(Table.ALTER_WORKLOG_CATEGRY_ORGID);
    }

    private void upgradeToVersion23(SQLiteDatabase db) {

        // ALTER TABLE ADD COLUMN has no IF NOT EXISTS form. This step therefore needs
        // tb_content_worklogphoto to exist without photoDescribtion, which is the state onCreate
        // leaves.
        db.execSQL("ALTER TABLE tb_content_worklogphoto ADD COLUMN photoDescribtion varchar(100) ");
    }

    // 升级
    private void upgradeToVersion24(SQLiteDatabase db) {
        // Neither of the first two tables is created in onCreate. IF EXISTS lets this step pass on
        // fresh databases where they never existed.
        db.execSQL("DROP TABLE IF EXISTS tb_content_friend");
        db.execSQL("DROP TABLE IF EXISTS tb_content_friendmessagelog");
        // This removes the table onCreate created, so no database at version 24 or later keeps
        // tb_content_detail.
        db.execSQL("DROP TABLE IF EXISTS tb_content_detail");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_latest_contacts (id integer primarky key autoincrament,"
                + "account varchar(30),"
                + "chatEntity blob , "
                + "mobile varchar(30))");// 联系人表
    }

    private void upgradeToVersion25(SQLiteDatabase db) {
        // This adds a column to the chat list table from onCreate. As in step 23, it would raise
        // if chatUser were already present.
        db.execSQL("ALTER TABLE tb_content_chatuser ADD COLUMN chatUser blob");
    }

    // 日报添加分类列表表格
    private void upgradeToVersion26(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_diary_categories ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , createDate varch(30) NOT NULL , orgId varchar(50) , account varchar(30),diaryCategoryList blob)");
        // The new blob-based category table is created first, then tb_content_worklogcategory is
        // dropped, so fresh and upgraded databases both end without the older table.
        db.execSQL("DROP TABLE IF EXISTS tb_content_worklogcategory");
    }

    private void upgradeToVersion27(SQLiteDatabase db) {
        //tb_content_draft

        db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_draft(id integer primary key autoincrement,account varchar(30),type varchar(5),chatid varchar(50),name varchar(100),content varchar(1000))");

    }

    private void upgradeToVersion28(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_sky_eye_project_news ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , newId varchar(35) NOT NULL)");

    }

    private void upgradeToVersion29(SQLiteDatabase db) {
        // Both tables store their records as a single blob next to lookup columns such as orgId,
        // date and categoryId.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_contruction_content(id integer primary key autoincrement,userName varchar(20),orgId varchar(20),date varchar(30) , typeId varchar(50),categoryId varchar(50),list blob)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_construction_template (id integer primary key autoincrement,orgId varchar(20),date varchar(30),categoryId varchar(50),categoryBean blob)");
    }
}
