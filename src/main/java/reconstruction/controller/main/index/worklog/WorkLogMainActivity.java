/*
 * Hosts two fragments in one container and switches between them with radio buttons that
 * setTitle(CharSequence) puts in the title bar. The diary tab is portrait and has a menu icon. The
 * log tab is landscape and has a text filter button. onClick tells the two title buttons apart by
 * view type: the icon opens a popup whose upload and settings items go to the diary fragment, and
 * the text button calls the log fragment's startActivity.
 */
package reconstruction.controller.main.index.worklog;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.ArrayList;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.DialogUtils;

/**
 * 工作日志Activity
 */
public class WorkLogMainActivity extends WorkLogBaseActivity {
    /**
     * Reassigned on each tab switch, so it always points at the title button created last.
     */
    public View mUploadButton;
    private LinearLayout titleFrameLayout;

    /**
     * The order of the items matters: position 0 is upload and position 1 is settings, as
     * mItemClickListener expects.
     */
    private ArrayList<String> mMenuList = new ArrayList<String>(2);
    private WorkLogsFragment workLogFragment;
    private WorkDiaryFragment workDiaryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worklog_main_layout);
        titleFrameLayout = (LinearLayout) findViewById(R.id.title_bar_centerLayout);
        workDiaryFragment = new WorkDiaryFragment();
        workLogFragment = new WorkLogsFragment();
        setTitle(R.string.worklog);
        // Only the diary fragment is added at start; the log fragment first enters the container
        // through replace in onClick.
        if (!workDiaryFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.worklog_main_container, workDiaryFragment).commit();
        }
        mMenuList.add(this.getString(R.string.upload));
        mMenuList.add(this.getString(R.string.set));
        mUploadButton = this.addTitleRightImageButton(R.drawable.menu_icon);
        mUploadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == mUploadButton.getId()) {
            // The view type shows which tab made the button: addTitleRightImageButton on the diary
            // tab, addTitleRightButton on the log tab.
            if (v instanceof ImageView) {
                try {
                    // The popup is offset horizontally by half the device width; any error while
                    // showing it is only logged.
                    DialogUtils.showPopWindow(v, mMenuList, DeviceUtils.getDeviceWid(this) / 2, 0,
                            mItemClickListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v instanceof TextView) {
                workLogFragment.startActivity(this);
            }
        } else if (v.getId() == R.id.rb_workdiary) {
            // Each switch fixes the orientation for that tab and replaces the container's fragment
            // before making a new title button.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.getSupportFragmentManager().beginTransaction().replace(R.id.worklog_main_container, workDiaryFragment).commit();
            mUploadButton = this.addTitleRightImageButton(R.drawable.menu_icon);
        } else if (v.getId() == R.id.rb_worklog) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.getSupportFragmentManager().beginTransaction().replace(R.id.worklog_main_container, workLogFragment).commit();
            mUploadButton = this.addTitleRightButton(R.string.filter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is upload and position 1 is settings, both handled by the diary fragment.
            if (position == 0) {
                workDiaryFragment.clickUploadButton();
            } else if (position == 1 && workDiaryFragment instanceof WorkDiaryFragment) {
                workDiaryFragment.startSettingActivity();
            }
        }
    };

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The center area is cleared first, so repeated setTitle calls do not stack several radio
        // groups.
        titleFrameLayout.removeAllViews();
        RadioGroup radioGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.activity_worklog_title_radiobutton, null);
        titleFrameLayout.addView(radioGroup);
        // Both radio buttons go to this activity's onClick, which switches tabs by their ids.
        radioGroup.findViewById(R.id.rb_workdiary).setOnClickListener(this);
        radioGroup.findViewById(R.id.rb_worklog).setOnClickListener(this);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

}
