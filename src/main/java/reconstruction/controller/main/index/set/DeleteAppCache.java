/*
 * Lets the user tick up to three categories of local data and wipe them after a confirmation
 * dialog. Each category deletes named folders under the CacheTool cache root and clears tables
 * through DBOperator. The general cache option also clears SPAgreement's preferences and
 * broadcasts a media scan of the cache root. Deletion runs inside the confirm click, after which
 * the progress dialog stays up for two seconds before a toast and finish.
 */
package reconstruction.controller.main.index.set;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garratia.dao.DBOperator;
import com.garratia.sun.R;
import com.garratia.util.CacheTool;

import java.io.File;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view.DoubleButtonDialog;

public class DeleteAppCache extends BaseActivity implements View.OnClickListener{
	private CheckBox delete_bozhan_picture;
	private CheckBox delete_cache;
	private CheckBox delete_session_log;
	private DBOperator operator;
	private CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_cache_set_activity_layout);
		setTitle(R.string.delete_cache);
		operator = new DBOperator(DeleteAppCache.this);
		delete_bozhan_picture = (CheckBox) findViewById(R.id.delete_bozhan_picture);
		delete_cache = (CheckBox) findViewById(R.id.delete_cache);
		delete_session_log = (CheckBox) findViewById(R.id.delete_session_log);

		// Each row toggles its own checkbox, so the whole row acts as the tap target.
		RelativeLayout relative1=(RelativeLayout)findViewById(R.id.relative1);
		RelativeLayout relative2=(RelativeLayout)findViewById(R.id.relative2);
		RelativeLayout relative3=(RelativeLayout)findViewById(R.id.relative3);
		// Built once here and shown only when cleaning starts.
		progressDialog = DialogUtils.getProgressDialog(this, getString(R.string.being_delete), false,false);

		relative1.setOnClickListener(this);
		relative2.setOnClickListener(this);
		relative3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

			case R.id.relative1:
				setCheckBoxState(delete_bozhan_picture);
				break;
			case R.id.relative2:
				setCheckBoxState(delete_cache);
				break;
			case R.id.relative3:
				setCheckBoxState(delete_session_log);
				break;
			default:
				break;
		}
	}

	/**
	 * 功能：设置checkBox状态
	 * @param checkBox
	 */
	public void setCheckBoxState(CheckBox checkBox){
		// Same effect as setChecked(!checkBox.isChecked()).
		if(checkBox.isChecked()){
			checkBox.setChecked(false);
		}else{
			checkBox.setChecked(true);
		}
	}

	/**
	 * 功能： 一键清理
	 */
	public void oneKeyClean(View v){
		// At least one box must be ticked; otherwise only a hint toast appears and no dialog
		// opens.
		if(delete_bozhan_picture.isChecked()||delete_cache.isChecked()||delete_session_log.isChecked()) {
			final DoubleButtonDialog deleteDialog = DialogUtils.getDoubleButtonDialog(this, getString(R.string.notice), "确认清理？");
			deleteDialog.setOnButtonClickListener(new DoubleButtonDialog.OnButtonClickListener() {
				@Override
				public void onLeftButtonClick(View v) {
				}
				@Override
				public void onRightButtonClick(View v) {
					// All chosen deletions run inside this click handler before the boxes are
					// reset.
					progressDialog.show();
					/**
					 * 清除相机图片
					 */
					if (delete_bozhan_picture.isChecked()) {
						deleteBozhanPicture();
					}
					/**
					 * 清除缓存
					 */
					if (delete_cache.isChecked()) {
						deleteCache();
					}
					/**
					 * 清除消息缓存
					 */
					if (delete_session_log.isChecked()) {
						deleteSessionLog();
					}
					// Boxes are cleared after deleting, so calling oneKeyClean again shows the
					// hint toast instead of repeating the work.
					delete_bozhan_picture.setChecked(false);
					delete_cache.setChecked(false);
					delete_session_log.setChecked(false);
					deleteDialog.cancel();
					// The fixed two-second delay only keeps the progress dialog visible; deletion
					// has already finished by then.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							DialogUtils.hideDialog(progressDialog);
							Toast.makeText(DeleteAppCache.this, "清除缓存成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					},2*1000);
				}
			});
			deleteDialog.show();
		}else{
			Toast.makeText(DeleteAppCache.this,"请先勾选要删除的选项。",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Created as a field while the activity is built on the main thread, so posted runnables run
	 * on the UI thread where the dialog and toast are touched.
	 */
	Handler handler = new Handler();
	public void deleteBozhanPicture() {
		deletePath("camera");
	}
	public void deleteCache() {
		deletePath("images");
		deletePath("headIcon");
		deletePath("email");
		deletePath("cabinets");
		deletePath("notification");
		deletePath("crash");
		deletePath("savephoto");
		deletePath("download");
		deletePath("temp");
		// Clearing the cache category also wipes SPAgreement's stored preferences, not just files
		// and tables.
		SPAgreement spAgreement = SPAgreement.getInstance(this);
		spAgreement.deleteSharedPreferences();
		operator.deleteAll("search_history_detail");
		operator.deleteAll("email_info");
		operator.deleteAll("email_detail");
		operator.deleteAll("tb_sky_eye_project_news");
		operator.deleteAll("tb_content_maillist");
		operator.deleteAll("tb_content_filedownlogTemp");
		operator.deleteAll("tb_content_organization");
		operator.deleteAll("tb_content_contact");
		operator.deleteAll("TB_USER_INFO");
		operator.deleteAll("tb_latest_contacts");
		refreshMediaPlayerDB();
	}
	public void deleteSessionLog() {
		deletePath("chatCache");
		deletePath("voice");
		operator.deleteAll("tb_content_draft");
		operator.deleteAll("tb_content_friendmessagelog");
		operator.deleteAll("tb_content_chatlog");
		operator.deleteAll("tb_content_chatuser");
		operator.deleteAll("tb_content_friend");
		operator.deleteAll("tb_content_recordlog");
	}
	public void deletePath(String path) {
		// Cache root plus folder name plus separator, e.g. "camera" becomes the root's camera
		// folder with a trailing separator.
		String cacheRootPath = CacheTool.getCacheRootPath()+path+File.separator;
		File file = new File(cacheRootPath);
		// A missing folder is skipped silently.
		if (file.exists()) {
			delete(file);
		}
	}
	public void delete(File file) {
		// Recursive delete: files go directly, while directories are emptied child by child and
		// then removed, since a non-empty directory cannot be deleted.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null on an I/O error, which is handled like an empty directory.
			if (files == null || files.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					delete(files[i]);
				}
				file.delete();
			}
		}
	}
	public void refreshMediaPlayerDB() {
	    // Broadcasts a media scan of the cache root so the media store can update its entries for
	    // that path.
	    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    intent.setData(Uri.fromFile(new File(CacheTool.getCacheRootPath())));
	    sendBroadcast(intent);
	} 
}
