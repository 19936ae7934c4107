/*
 * Turns a page into a home subpage with a bottom popup menu and a confirmed shutdown path.
 * onCreate builds the menu from three listeners. The menu key toggles the menu, anchored to the
 * root view that the setContentView overrides record. The back key either closes the menu or
 * stores which subpage was active and finishes. The menu's click listener asks for confirmation,
 * and then out_work clears the login state, stops the IM service and ends the process.
 */
package reconstruction.controller.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.garratia.components.CommonPopupDialog;
import com.garratia.easyncim.IMService;
import com.garratia.easyncim.XMPPMindBean;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.AppMainActivity;
import com.garratia.sun.R;
import com.garratia.sun.custom.CustomMenu;
import com.garratia.sun.module.address.AddressBookActivty;
import com.garratia.sun.module.index.MyIndexActivity;
import com.garratia.sun.module.session.MySessionActivity;

import reconstruction.controller.main.set.SetActivity;
import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.SPAgreement;

/**
 * 首页子页面共用的activity
 */
public class HomeBaseActivity extends BaseActivity {

	private PopupWindow menupopWindow;
	private View mActivityLayoutView;

	/**
	 * Click handler handed to the menu: it closes the popup and then opens the exit confirmation
	 * dialog.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menupopWindow.dismiss();
			exit();
		};
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {// 如果点击范围在窗口外，则销毁
				menupopWindow.dismiss();
			}
			// Returns false so the touch is not consumed and the popup's own handling still runs.
			return false;
		}
	};

	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// A menu key press that reaches the popup closes it and consumes the event, so it is
			// not handled again elsewhere.
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_MENU)) {
				menupopWindow.dismiss();
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The popup has to exist before the first menu key press, because showMenu uses it without
		// a null check.
		menupopWindow = CustomMenu.getMenu(this, listener,
				touchListener, keyListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		// 返回键：关闭菜单或记录当前页后退出；菜单键：显示菜单
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first back press counts (repeat count 0); held-key repeats fall through to
			// the default handling below.
			if (menupopWindow != null && menupopWindow.isShowing()) {
				menupopWindow.dismiss();
			} else {
				// The subclass type picks the saved tab index: a MySessionActivity stores 1 under
				// "KEY_PAGE_INDEX", while any other subclass keeps the default 0.
				int index = 0;
				if (this instanceof MyIndexActivity) {
					index = 0;
				} else if (this instanceof MySessionActivity) {
					index = 1;
				} else if (this instanceof AddressBookActivty) {
					index = 2;
				} else if (this instanceof SetActivity) {
					index = 3;
				}
				SPAgreement.getInstance(this).putInt("KEY_PAGE_INDEX", index);
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	// 保存页面根布局，用作菜单弹出的锚点
	@Override
	public void setContentView(int layoutResID) {
		// Inflates with a null parent and routes through the View overload, so the anchor is
		// recorded for callers that pass a layout ID too.
		setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		mActivityLayoutView = view;
	}

	private void exit() {
		try {

			CommonPopupDialog dialog = new CommonPopupDialog(this,
					getString(R.string.app_notice_title), "是否退出软件",
					getString(R.string.cancel), getString(R.string.check),
					new CommonPopupDialog.CommonPopupDialogListener() {

						@Override
						public void onRightClick(View view) {
							// The right (confirm) button starts the full shutdown; the left
							// (cancel) callback does nothing.
							out_work();
						}

						@Override
						public void onLeftClick(View view) {
						}
					});
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showMenu() {
		if (menupopWindow.isShowing()) {
			menupopWindow.dismiss();// 关闭
		} else {// 显示窗口
			// Shown at the bottom of the recorded root view, which stays null until setContentView
			// has run.
			menupopWindow.showAtLocation(mActivityLayoutView, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 退出
	 */
	public void out_work() {
		// Clears the stored login flag, the shared static counters and the in-memory credentials
		// before the service is stopped.
		SettingInfo.setMysuccess(this, false);
		AppMainActivity.mChatNumMap.remove(Agreement.account);
		AppMainActivity.assistantnum = 0;
		AppMainActivity.weizhanMainActivity = null;
		AppMainActivity.isstart = false;
		Agreement.account = "";
		Agreement.pass = "";
		sendBroadcast(new Intent("com.garratia.easync.killmuself"));
		stopService();
		finish();
		// System.exit(0) ends the process right after finish, so all cleanup has to come before
		// it; nothing placed after it runs.
		System.exit(0);
	}

	private void stopService() {
		// This private no-argument overload stops IMService through the inherited
		// stopService(Intent), then tears down the notification manager held by XMPPMindBean.
		Intent intent = new Intent(getApplicationContext(), IMService.class);
		stopService(intent);
		XMPPMindBean.DestroyNotificationManager();
	}

}
