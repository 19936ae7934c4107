/*
 * Reads and writes profile fields, saved email passwords, a default email, a camera path list and
 * chosen company values in one private SharedPreferences file. The preferences handle and context
 * are static and shared by every instance and the static accessors. An instance must be
 * constructed before any method runs, or mPerferences is still null. Most keys are
 * Agreement.getaccount(con) joined with a fixed suffix, which keeps accounts apart in the same
 * file. Passwords are keyed by the raw email address, and the delete count and camera path keys
 * have no account prefix.
 */
package com.garratia.mytools;

import android.content.Context;
import android.content.SharedPreferences;

public class SetPersonInfo {
	/**
	 * Loaded by the first constructor call only; later instances reuse it even if they are given
	 * another context.
	 */
	private static SharedPreferences mPerferences = null;
	private static Context con;
	public SetPersonInfo(Context con){
		if(mPerferences == null){
			mPerferences = con.getSharedPreferences("sun", Context.MODE_PRIVATE);
		}
		// Replaced on every construction, so account-prefixed keys are computed from the most
		// recently passed context.
		SetPersonInfo.con = con;
	}
 	public  void setDeleteEmailNum(int num){
		SharedPreferences.Editor spEditor = mPerferences.edit();
		spEditor.putInt("number", num);
		spEditor.commit();
	}
	public  int getDeleteEmailNum(){
		int num = mPerferences.getInt("number", 0);
		return num;
	}
	public   void setMyname(String name){
		SharedPreferences.Editor spEditor = mPerferences.edit();
		// Example: if Agreement.getaccount returns "abc", the key is "abcpername".
		spEditor.putString(Agreement.getaccount(con)+"pername", name);
		spEditor.commit();
	}
	public   String getMyname(){
		String name = mPerferences.getString(Agreement.getaccount(con)+"pername", "");
		return name;
	}
	/**
	 * Static, yet it depends on mPerferences and con, which only the constructor sets.
	 */
	public  static void setMyemail(String email){
		SharedPreferences.Editor spEditor = mPerferences.edit();
		spEditor.putString(Agreement.getaccount(con)+"peremail", email);
		spEditor.commit();
	}
	public static  String getMyemail(){
		String email = mPerferences.getString(Agreement.getaccount(con)+"peremail", "");
		return email;
	}
	public static  void setMyposition(String position){
		SharedPreferences.Editor spEditor = mPerferences.edit();
		spEditor.putString(Agreement.getaccount(con)+"perposition", position);
		spEditor.commit();
	}
	public static  String getMyposition(){
		String position = mPerferences.getString(Agreement.getaccount(con)+"perposition", "");
		return position;
	}
	public static  void setMySector(String Sector){
		SharedPreferences.Editor spEditor = mPerferences.edit();
		spEditor.putString(Agreement.getaccount(con)+"perSector", Sector);
		spEditor.commit();
	}
	public static  String getMySector(){
		String Sector = mPerferences.getString(Agreement.getaccount(con)+"perSector", "");
		return Sector;
	}
	public static  void setMyCellphone(String Cellphone){
		SharedPreferences.Editor spEditor = mPerferences.edit();
		spEditor.putString(Agreement.getaccount(con)+"perCellphone", Cellphone);
		spEditor.commit();
	}
	
	public static  String getMyCellphone(){
		String Cellphone = mPerferences.getString(Agreement.getaccount(con)+"perCellphone", "");
		return Cellphone;
	}
	
	public static  void setMyChange_email(String cemail){
		SharedPreferences.Editor spEditor = mPerferences.edit();
		spEditor.putString(Agreement.getaccount(con)+"percemail", cemail);
		spEditor.commit();
	}
	public static  String getMyChange_email(){
		String cemail = mPerferences.getString(Agreement.getaccount(con)+"percemail", "");
		return cemail;
	}
	
	public static  void setMyChange_phone(String cphone){
		SharedPreferences.Editor spEditor = mPerferences.edit();
		spEditor.putString(Agreement.getaccount(con)+"percphone", cphone);
		spEditor.commit();
	}
	public static  String getMyChange_phone(){
		String cphone = mPerferences.getString(Agreement.getaccount(con)+"percphone", "");
		return cphone;
	}
	// 保存当前用户的邮箱以及密码
	public void setDefaultEmailPassword(String email, String pass) {
		SharedPreferences.Editor spEditor = mPerferences.edit();
		spEditor.putString(email, pass);
		spEditor.commit();
	}
	
	// 根据邮箱获取保存的密码
	public String getDefaultEmailPassword(String email) {
		// An email with no saved password yields an empty string.
		return new String(mPerferences.getString(email, ""));
	}
	
	/**
	 * Returns true only when the address equals the stored default email. In that case it clears
	 * the default email entry but keeps the password stored under that address. For any other
	 * non-null address it removes that address's password entry and returns false, as it also does
	 * for null.
	 */
	public boolean removeEmail(String emailAddress) {
		if (emailAddress != null) {
			SharedPreferences.Editor spEditor = mPerferences.edit();
			if (emailAddress.equals(getDefaultEmail())) {
				spEditor.remove(Agreement.getaccount(con)+"defaultemail").commit();
				return true;
			} else {
				spEditor.remove(emailAddress).commit();
			}
		}
		return false;
	}
	
	public void setDefaultEmail(String emailAddress) {
		SharedPreferences.Editor spEditor = mPerferences.edit();
		spEditor.putString(Agreement.getaccount(con)+"defaultemail", emailAddress);
		spEditor.commit();
	}

	public String getDefaultEmail() {
		return mPerferences.getString(Agreement.getaccount(con)+"defaultemail", "");
	}

	public void putLastCameraPath(String path) {
		SharedPreferences.Editor spEditor = mPerferences.edit();
		// The first call stores the path plus ";". Each later call stores the previous value, a
		// ";" and the new path, so the value grows and nothing in this class shortens it.
		String cachePath = getLastCameraPath();
		spEditor.putString("cameraPath", cachePath == null ? path + ";"
				: getLastCameraPath() + ";" + path).commit();
	}

	public String getLastCameraPath() {
		// Returns null, not an empty string, when nothing is stored; putLastCameraPath relies on
		// that to start the list.
		return mPerferences.getString("cameraPath", null);
	}
	public void putCabinetsSaveCompany(String ent) {
		SharedPreferences.Editor spEditor = mPerferences.edit();
		// The key is the bare account value with no suffix.
		spEditor.putString(Agreement.getaccount(con), ent).commit();
	}

	public String getCabinetsSaveCompany() {
		return mPerferences.getString(Agreement.getaccount(con), null);
	}
	
	public void putSkyEyeSaveCompanyName(String ent) {
		SharedPreferences.Editor spEditor = mPerferences.edit();
		spEditor.putString(Agreement.getaccount(con)+"sky", ent).commit();
	}

	public String getSkyEyeSaveCompanyName() {
		// Returns null when no company has been stored for this account.
		return mPerferences.getString(Agreement.getaccount(con)+"sky",null);
	}
	
	public void putSkyEyeSaveCompanyEntId(String ent_id) {
		SharedPreferences.Editor spEditor = mPerferences.edit();
		spEditor.putString(Agreement.getaccount(con)+"sky_id", ent_id).commit();
	}

	public String getSkyEyeSaveCompanyEntId() {
		return mPerferences.getString(Agreement.getaccount(con)+"sky_id",null);
	}
}
