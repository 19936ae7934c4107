/*
 * Shows four notification switches and keeps each one in sync with a SettingInfo flag. onCreate
 * loads the stored flags into the check boxes before attaching the listeners, so setting the
 * initial state neither fires onCheckedChanged nor writes back. Each later toggle is routed by
 * view id to a handler that stores the new value at once; there is no save step. The new-message
 * switch also shows or hides the reminder-method layout.
 */
package reconstruction.controller.main.index.set;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;

import reconstruction.controller.shared.BaseActivity;

/**  
* 消息提醒设置界面 
*/
public class MessageAlertsSetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Shown only while new-message reminders are on; updated at startup and on each toggle of that
	 * switch.
	 */
	private View mRemindMethodLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_alerts_set_activity_layout);
		setTitle(R.string.message_alerts);
		
		mRemindMethodLayout = findViewById(R.id.message_alerts_remindMethodLayout);
		CheckBox mNewsReminderCB = (CheckBox) findViewById(R.id.message_alerts_newsReminderCB);
		CheckBox mOfflineReminderCB = (CheckBox) findViewById(R.id.message_alerts_offlineReminderCB);
		CheckBox mSoundAlertsCB = (CheckBox) findViewById(R.id.message_alerts_soundAlertsCB);
		CheckBox mVibrateAlertsCB = (CheckBox) findViewById(R.id.message_alerts_vibrateAlertsCB);
		
		mNewsReminderCB.setChecked(SettingInfo.Getmysessionline(this));
		mOfflineReminderCB.setChecked(SettingInfo.Getmysessioffline(this));
		mSoundAlertsCB.setChecked(SettingInfo.Hasmyvoices(this));
		mVibrateAlertsCB.setChecked(SettingInfo.HasMyVibrate(this));
		
		// Initial visibility must follow the stored flag here, because the listener is not
		// attached yet and will not do it.
		mRemindMethodLayout.setVisibility(mNewsReminderCB.isChecked() ? View.VISIBLE : View.GONE);
		
		mNewsReminderCB.setOnCheckedChangeListener(this);
		mOfflineReminderCB.setOnCheckedChangeListener(this);
		mSoundAlertsCB.setOnCheckedChangeListener(this);
		mVibrateAlertsCB.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Ids other than the four check boxes fall through without any change.
		switch (buttonView.getId())
		{
		case R.id.message_alerts_newsReminderCB:							//新消息提示
			newsRemindStateChanged(isChecked);
			break;
		case R.id.message_alerts_offlineReminderCB:						//离线消息提示
			offlineRemindStateChanged(isChecked);
			break;
		case R.id.message_alerts_soundAlertsCB:							//声音提示
			soundAlertsStateChanged(isChecked);
			break;
		case R.id.message_alerts_vibrateAlertsCB:							//震动提示
			vibrateAlertsStateChanged(isChecked);
			break;
		default:
			break;
		}
	}
	
	/**
	 *  新消息提示按钮状态发生改变时	
	 */
	private void newsRemindStateChanged(boolean isChecked)
	{
		// Turning this off only hides the layout; the stored sound and vibrate flags keep their
		// values and reappear when it is turned back on.
		if (isChecked)
		{
			mRemindMethodLayout.setVisibility(View.VISIBLE);
			SettingInfo.setMysessionline(this, true);
		} else
		{
			mRemindMethodLayout.setVisibility(View.GONE);
			SettingInfo.setMysessionline(this, false);
		}
	}
	
	/**
	 * 离线消息提示状态发生改变时
	 */
	private void offlineRemindStateChanged(boolean isChecked)
	{
		// Both branches store the same value as isChecked, so the flag always matches the check
		// box.
		if (isChecked)
		{
			SettingInfo.setMysessioffline(this, true);
		} else
		{
			SettingInfo.setMysessioffline(this, false);
		}
	}
	
	/**
	 * 声音提示状态发生改变时
	 */
	private void soundAlertsStateChanged(boolean isChecked)
	{
		if (isChecked)
		{
			SettingInfo.setMyvoices(this, true);
		} else
		{
			SettingInfo.setMyvoices(this, false);
		}
	}
	
	/**
	 * 震动提示状态发生改变时
	 */
	private void vibrateAlertsStateChanged(boolean isChecked)
	{
		if (isChecked)
		{
			SettingInfo.setMyVibrate(this, true);
		} else
		{
			SettingInfo.setMyVibrate(this, false);
		}
	}
}
