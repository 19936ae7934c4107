/*
 * Shows an upgrade prompt when told that an update exists. When the right button is pressed, it
 * downloads the package through the system DownloadManager. The download URL carries the IMEI and
 * the stored membership number. The file is saved under a fixed name in the public download
 * directory after any earlier file at that path is deleted, with that work done on a background
 * thread.
 */
package reconstruction.utils.http;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garratia.sun.R;

import reconstruction.utils.CacheTool;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.FileUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.view.DoubleButtonDialog;

/**
 * 软件升级
 * 
 */
public class UpgradeUtils {

	private Context mContext;

	public UpgradeUtils(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Does nothing when isNeedUpgrade is false. A null or empty content falls back to a default
	 * message.
	 */
	public void isNeedUpgrade(boolean isNeedUpgrade, String upgradeContent) {
		if (isNeedUpgrade) {
			String mUpgradeContent = upgradeContent;
			if (TextUtils.isEmpty(mUpgradeContent)) {
				mUpgradeContent = "新版本能为您带来更好的体验，建议更新";
			}
			DoubleButtonDialog upgradeDialog = DialogUtils.getDoubleButtonDialog(mContext, "检测到新版本", mUpgradeContent);
			upgradeDialog.setOnButtonClickListener(mButtonClickListener);
			upgradeDialog.show();
		}
	}
	
	/**
	 * Only the right button starts a download; the left button does nothing here.
	 */
	private DoubleButtonDialog.OnButtonClickListener mButtonClickListener = new DoubleButtonDialog.OnButtonClickListener() {
		
		@Override
		public void onRightButtonClick(View v) {
			String upgradeUrl = String.format("http://ims.service.example/SunInterface/getUpgrade.do?imei=%s&username=%s&version=1.10.2.10.0", 
					DeviceUtils.getImei(mContext), 
					SPAgreement.getInstance(mContext).getMembershipNum());
			updateByDownloadManager(upgradeUrl,  
					"正在下载升级包，您可在通知栏里查看下载进度", mContext.getString(R.string.app_name), "bozhan.apk");
		}
		
		@Override
		public void onLeftButtonClick(View v) {
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateByDownloadManager(final String apkUrl, String tip, final String title, final String name) {
		// The toast is shown on the calling thread, while file deletion and enqueueing run on a
		// new thread.
		Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String filePath = CacheTool.getDownloadFilePath(name);
				// Removes any previous download at the same path before the new request is
				// enqueued.
				FileUtils.delete(filePath);
				DownloadManager downloadManager = (DownloadManager) mContext
						.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(apkUrl);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setDestinationInExternalPublicDir(CacheTool.getDownloadPath(),
						name);
				request.setTitle(mContext.getString(R.string.app_name));
				// The title argument becomes the notification description, while the app name
				// serves as the title.
				request.setDescription(title);
				request.setVisibleInDownloadsUi(true);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
				// The download may run over either mobile data or Wi-Fi.
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
				downloadManager.enqueue(request);
			}
		}).start();
	}

}
