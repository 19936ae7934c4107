/*
 * Lets the user pick one of three visibility levels, marks the picked label with a check icon on
 * its right, and returns the pick to the caller. The starting pick comes from the
 * EXTRA_COMPETENCE_STATE extra through initState, and taps on the labels go to switchState. The
 * title's right button reads the checked label's text, maps it back to a code with
 * getCompetenceState, and finishes with RESULT_OK carrying both the code and the text.
 * mLastClickTV is the only shared state: whichever label it points to is the current pick.
 */
package reconstruction.controller.main.index.take_picture;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garratia.sun.R;

import reconstruction.controller.shared.BaseActivity;

/**
 * 权限设置界面
 */
public class CompetenceActivity extends BaseActivity {
  /**
   * State codes carried in EXTRA_COMPETENCE_STATE; 1 is used whenever the extra is missing or
   * holds an unknown value.
   */
  private static final int COMPETENCE_ENTERPRISES = 0;
  public static final int COMPETENCE_ENTERPRISES_PARTICIPATION = 1;
  private static final int COMPETENCE_ENTERPRISES_SITE_PERSON = 2;
  
  public static final String EXTRA_COMPETENCE_STATE = "EXTRA_COMPETENCE_STATE";
  public static final String EXTRA_COMPETENCE_NAME = "EXTRA_COMPETENCE_NAME";
  
  
  @ViewInject(R.id.activity_competence_enterTV)
  private TextView             mEnterTV;
  @ViewInject(R.id.activity_competence_enterParticTV)
  private TextView             mEnterParticTV;
  @ViewInject(R.id.activity_competence_entersitePersonTV)
  private TextView             mEnterSitePersonTV;
  
  private TextView             mLastClickTV;
  
  private Drawable             mCheckedDrawable;
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_competence_layout);
    
    ViewUtils.inject(this);
    
    setTitle(R.string.public_competence);
    
    // Seeds the current pick so switchState has a previous label to clear, even on its first call
    // from initState.
    mLastClickTV = mEnterParticTV;
    
    
    mCheckedDrawable = getResources().getDrawable(R.drawable.check_icon_checked);
    // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or the
    // icon would have zero size and not show.
    mCheckedDrawable.setBounds(0, 0, mCheckedDrawable.getIntrinsicWidth(), mCheckedDrawable.getIntrinsicHeight());
    
    addTitleRightButton(R.string.determine);
    
    initState(getIntent().getIntExtra(EXTRA_COMPETENCE_STATE, COMPETENCE_ENTERPRISES_PARTICIPATION));
  }
  
  /**
   * 初始化状态
   * @param state
   */
  private void initState(int state) {
    TextView tv;
    switch (state) {
    case COMPETENCE_ENTERPRISES:
      tv = mEnterTV;
      break;
      
    case COMPETENCE_ENTERPRISES_PARTICIPATION:
      tv = mEnterParticTV;
      break;
      
    case COMPETENCE_ENTERPRISES_SITE_PERSON:
      tv = mEnterSitePersonTV;
      break;

    // Any code other than 0, 1 or 2 falls back to the participation label, the same as a missing
    // extra.
    default:
      tv = mEnterParticTV;
      break;
    }
    switchState(tv);
  }
  
  /**
   * The annotation routes clicks on all three labels here and passes the tapped view; initState
   * also calls it directly.
   */
  @OnClick({R.id.activity_competence_enterParticTV, R.id.activity_competence_entersitePersonTV, R.id.activity_competence_enterTV})
  private void switchState(TextView tv) {
    if (mLastClickTV != null) {
      mLastClickTV.setCompoundDrawables(null, null, null, null);
    }
    tv.setCompoundDrawables(null, null, mCheckedDrawable, null);
    mLastClickTV = tv;
  }
  
  @Override
  protected void onTitleRightButtonClick(View v) {
    //获取当前选中权限
    String name = mLastClickTV.getText().toString();
    
    //返回权限名和状态
    Intent intent = new Intent();
    intent.putExtra(EXTRA_COMPETENCE_STATE, getCompetenceState(name));
    intent.putExtra(EXTRA_COMPETENCE_NAME, name);
    
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * 根据名字获取对应状态码
   * @param name
   * @return
   */
  private int getCompetenceState(String name) {
    int state = COMPETENCE_ENTERPRISES_PARTICIPATION;
    // The code is found by comparing the label text with these string resources, so the labels
    // must show exactly those strings; empty or unmatched text gives 1.
    if (TextUtils.isEmpty(name) || name.equals(getString(R.string.enterprises_participations_visible))) {
      state = COMPETENCE_ENTERPRISES_PARTICIPATION;
    } else if (name.equals(getString(R.string.enterprises_sitePersonnel_visible))) {
      state = COMPETENCE_ENTERPRISES_SITE_PERSON;
    } else if (name.equals(getString(R.string.enterprises_visible))) {
      state = COMPETENCE_ENTERPRISES;
    }
    return state;
  }
  

}
