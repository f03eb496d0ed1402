/*
 * Wraps one SQLiteDatabase, opened in the constructor and used by every method, across three
 * tables. user_history holds saved accounts matched by username, filedownlog holds one row per
 * download path and thread with bytes downloaded and a state string, and customer_service holds
 * submitted questions. The database comes from DBHelper under the vellavik/ folder when
 * PublicToolUtil.hasSdcard() is true, and from DBHelperForNoSDcard otherwise. Multi-row writes run
 * inside one transaction so they commit together or not at all. deleteByUserName and saveQuestion
 * report their outcome with Toasts on mContext. closeDB must be the last call, since every other
 * method uses db.
 */
package com.vellavik.usercentersdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.vellavik.usercentersdk.platform.UserBean;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager {
	private DBHelper helper;
	private DBHelperForNoSDcard noSdcardHelper;
	/**
	 * Shared by all methods and opened readable; SQLiteOpenHelper returns a writable handle here
	 * unless the disk state prevents it.
	 */
	private SQLiteDatabase db;
    private Context mContext;
    /**
     * Folder name handed to DBHelper for the SD-card database.
     */
    private static final String dbPath = "vellavik/";

	public DBManager(Context context){
		//选择所需要的数据库
		if(PublicToolUtil.hasSdcard()){
			helper = new DBHelper(context,dbPath);
			db = helper.getReadableDatabase();
		}else{
			noSdcardHelper = new DBHelperForNoSDcard(context);
			db = noSdcardHelper.getReadableDatabase();
		}
        mContext = context;
	}
	
	/**
	 * 添加数据列表
	 */
	public void add(List<UserHistory> userHistorys){
		//创建事务
		db.beginTransaction();
		// There is no catch here, so if any insert throws, the transaction ends without being
		// marked successful. Every insert from this call is then rolled back, and the exception
		// reaches the caller.
		try{			
			for(UserHistory userHistory:userHistorys){
				db.execSQL("INSERT INTO user_history(username, password, is_random_password, last_login_time, status) VALUES(?, ?, ?, ?, ?)", 
						new Object[]{userHistory.getUsername(), userHistory.getPassword(),
							userHistory.getIsRandomPassword(),userHistory.getLastLoginTime(),userHistory.getStatus()});
			}
			//设置必须保证事务成功，不然不提交
			db.setTransactionSuccessful();
		}finally{
			//结束事务
			db.endTransaction();
		}
	}
	
	/**
	 * 添加单个数据
	 */
	public void add(UserHistory userHistory){
		// A failed insert is only printed: the caller gets no signal, and the row is not stored.
		db.beginTransaction();
		try{
				db.execSQL("INSERT INTO user_history(username, password, is_random_password, last_login_time, status) VALUES(?, ?, ?, ?, ?)", 
						new Object[]{userHistory.getUsername(), userHistory.getPassword(),
							userHistory.getIsRandomPassword(),userHistory.getLastLoginTime(),userHistory.getStatus()});

			db.setTransactionSuccessful();
		}catch(android.database.SQLException e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}
	
	public boolean updatePassword(UserHistory userHistory){
		boolean val=true;
		try{
			// Updates every row with this username. It returns true even when no row matched, and
			// false only on an SQLException.
			db.execSQL("update user_history set password=? where username=?", new Object[]{userHistory.getPassword(),
					userHistory.getUsername()});
		}catch(android.database.SQLException e){
			val=false;
		}
		
		return val;
	}

	public void updateIsRandomPassword(UserHistory userHistory){
		ContentValues cv = new ContentValues();
		cv.put("is_random_password",userHistory.getIsRandomPassword());
		// Like the other single-field updates, this changes all rows whose username matches and
		// ignores how many rows changed.
		db.update("user_history", cv,"username = ?",new String[]{userHistory.getUsername()});
	}

	public void updateLastLoginTime(UserHistory userHistory){
		ContentValues cv = new ContentValues();
		cv.put("last_login_time", userHistory.getLastLoginTime());
		db.update("user_history", cv, "username = ?", new String[]{userHistory.getUsername()});
	}

	public void updateStatus(UserHistory userHistory){
		ContentValues cv = new ContentValues();
		cv.put("status", userHistory.getStatus());
		db.update("user_history", cv, "username = ?", new String[]{userHistory.getUsername()});
	}
	
	/**
	 * Overwrites all five columns, writing username back with the same value it matches on; any
	 * exception is printed and swallowed.
	 */
	public void updateUserHistory(UserHistory userHistory){
		try {
		//将需要修改的数据存入ContentValues中
		ContentValues cv=new ContentValues( );
		cv.put("username",userHistory.getUsername());
		cv.put("password",userHistory.getPassword());
		cv.put("is_random_password",userHistory.getIsRandomPassword());
		cv.put("last_login_time",userHistory.getLastLoginTime());
		cv.put("status",userHistory.getStatus());
	 
		db.update("user_history",
			           cv,"username = ?",
			           new String[]{userHistory.getUsername()});
		} catch (Exception e) {
			e.printStackTrace();
		 }
	}
	
	/**
	 * The outcome is shown only as a Toast and is not returned to the caller.
	 */
	public void deleteByUserName(String username){
		boolean flag = true;
		String sql = "delete from user_history where username = ?";
		try{
			db.execSQL(sql, new Object[]{username});
		}catch (android.database.SQLException e) {
			flag = false;
			Toast.makeText(mContext, "刪除失敗", Toast.LENGTH_SHORT).show();
		}

		if(flag){
			Toast.makeText(mContext, "刪除成功", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 查询所有数据列表
	 */
	public List<UserHistory> queryAll() {
		// Rows come back in table order, while queryUserBean returns them newest first.
		ArrayList<UserHistory> userHistories = new ArrayList<UserHistory>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			UserHistory userHistory = new UserHistory();
			userHistory.setId(c.getInt(c.getColumnIndex("_id")));
			userHistory.setUsername(c.getString(c
					.getColumnIndex("username")));
			userHistory.setPassword(c.getString(c
					.getColumnIndex("password")));
			userHistory.setIsRandomPassword(c.getInt(c
					.getColumnIndex("is_random_password")));
			userHistory.setLastLoginTime(c.getInt(c
					.getColumnIndex("last_login_time")));
			userHistory.setStatus(c.getInt(c
					.getColumnIndex("status")));
			userHistories.add(userHistory);
		}
		c.close();
		return userHistories;
	}
	
	public List<UserBean> queryUserBean() {
		ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
        // Sorted by last_login_time descending, so index 0 is the account that logged in most
        // recently; only username, password and time are copied.
        Cursor c = queryByTimeCursor();
		while (c.moveToNext()) {
            UserBean userBean = new UserBean();
            userBean.setUsername(c.getString(c.getColumnIndex("username")));
            userBean.setPassword(c.getString(c.getColumnIndex("password")));
            userBean.setLoginTime(c.getInt(c.getColumnIndex("last_login_time")));
            userBeans.add(userBean);
		}
        c.close();
		return userBeans;
	}
	
	/**
	 * 查询所有数据列表
	 */
	public Cursor queryTheCursor(){
		return db.rawQuery("SELECT * FROM user_history", null);
	}

    public Cursor queryByTimeCursor(){
        return db.rawQuery("select * from user_history order by last_login_time desc", null);
    }

	/**
	 * 关闭数据库
	 */
	public void closeDB(){
		db.close();
	}
	
	/**
	 * 查询用户是否在数据库里
	 */
	public boolean isExist(UserHistory userHistory){
		// Scans all rows and compares in Java, so the given username must be non-null or equals
		// throws. The cursor is closed before returning on the first match.
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
            if(userHistory.getUsername().equals(c.getString(c.getColumnIndex("username")))){
            	c.close();
				return true;
            }
		}
		c.close();
		return false;
	}
	
	/**
	 * 获取每条覆盖路径的下载的每个线程的已经下载的数据长度
	 */
	public Map<Integer, Integer> getData(String path){
		// Builds a map from threadid to downlength. If save inserted the same thread twice for
		// this path, the later row in cursor order wins. A path with no rows gives an empty map.
		Cursor cursor = db.rawQuery("select threadid, downlength from filedownlog where downpath=?",
								    new String[]{path});
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		while(cursor.moveToNext()){
			data.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return data;
	}
	
	/**
	 * 保存 每条线程已经下载的文件长度
	 */
	public void save(String path, Map<Integer, Integer> map, String downState){
		
		// Inserts a new row for each entry without removing old ones, so calling it twice for one
		// path leaves duplicate thread rows. Any exception is swallowed, and none of the rows
		// commit.
		db.beginTransaction();
		try{
			for(Map.Entry<Integer, Integer> entry: map.entrySet()){
				db.execSQL("insert into filedownlog(downpath, threadid, downlength,downstate) values(?,?,?,?)", 
						  new Object[]{path, entry.getKey(), entry.getValue(),downState});
			}
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			// 出错时不提交事务
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 实时更新每条线程已经下载的文件长度
	 */
	public void update(String path, Map<Integer, Integer> map){
		// Changes only rows that save already created, and never inserts a thread id that has no
		// row. An exception rolls back all updates and reaches the caller.
		db.beginTransaction();
		try{
			for(Map.Entry<Integer, Integer> entry: map.entrySet()){
				db.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?",
						new Object[]{entry.getValue(), path, entry.getKey()});
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 删除路径对应的下载记录
	 */
	public void delete(String path){
		db.execSQL("delete from filedownlog where downpath=?", new Object[]{path});
	}
	
	/**
	 * 查询路径是否有下载记录
	 */
	public boolean findpath(String path){
		String foundPath = "";
		Cursor cursor = db.rawQuery("select * from filedownlog where downpath=?",new String[]{path});
		
		// Rows match downpath exactly, so whenever a row exists, foundPath ends equal to path and
		// the method returns true. With no rows it stays empty and the method returns false.
		while(cursor.moveToNext()){
			foundPath = cursor.getString(cursor.getColumnIndex("downpath"));
		}
		if(foundPath.equals("")){
			cursor.close();
			return false;
		}else{
			cursor.close();
			return true;
		}
	}
	
	/**
	 * 查询下载状态
	 */
	public String findDownState(String downState){
		// Returns the downpath of the last matching row in cursor order, or an empty string when
		// no row has this state.
		String filePath = "";
		Cursor cursor = db.rawQuery("select downpath from filedownlog where downstate =?",new String[]{downState});
		while(cursor.moveToNext()){
			filePath = cursor.getString(cursor.getColumnIndex("downpath"));
		}
		cursor.close();
		return filePath;
	}
	
	/**
	 * 路径更新下载状态
	 */
	public void updateDownState(String path , String downState){
		// Sets the state on every thread row of the path.
		db.execSQL("update filedownlog set downstate=? where downpath=? " ,
				 new Object[]{downState,path});
	}
	
	/**
	 * 保存客服表数据
	 */
	public boolean saveQuestion(QuestionInfor questionInfor){
		boolean isDown = true;
		db.beginTransaction();
		try{ 
			// null for _id lets AUTOINCREMENT assign it; the values follow column order name,
			// content, submittime.
			db.execSQL("INSERT INTO customer_service VALUES(null, ?, ?, ?)", 
				new Object[]{questionInfor.getQuestionNameString(),questionInfor.getQuestionContent(),
					questionInfor.getQuestionLoginTime()});
			db.setTransactionSuccessful();
			// The success Toast is shown before endTransaction commits the row.
			Toast.makeText(mContext, ResourceManager.getStringValue(mContext, "lk_sdk_submit_service_success"), Toast.LENGTH_SHORT).show();
		}catch(android.database.SQLException e){
			isDown = false;
			Toast.makeText(mContext, ResourceManager.getStringValue(mContext, "lk_sdk_later_submit_service"), Toast.LENGTH_SHORT).show();
		}finally{
			db.endTransaction();
		}
		return isDown;
	}
	
	/**
	 * 查询客服中心表数据
	 */
	public List<QuestionInfor> findQuestionInfor(){
		ArrayList<QuestionInfor> questionInfors = new ArrayList<QuestionInfor>();
		// Newest submission first. _id is not copied, so the returned objects keep id 0.
		Cursor c = db.rawQuery("select * from customer_service order by submittime desc", null);
		while (c.moveToNext()) {
			QuestionInfor questionInfor = new QuestionInfor();
			questionInfor.setQuestionNameString(c.getString(c.getColumnIndex("questionname")));
			questionInfor.setQuestionContent(c.getString(c.getColumnIndex("questioncontent")));
			questionInfor.setQuestionLoginTime(c.getLong(c
					.getColumnIndex("submittime")));
			questionInfors.add(questionInfor);
		}
		c.close();
		return questionInfors;
	}

    public void deleteAll() {
        // Clears saved accounts only; download and question rows stay.
        db.delete("user_history", null, null);
    }
}
