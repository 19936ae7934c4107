/*
 * Accepts the verification code for the number in Agreement.f_phone, submits it with the session
 * id passed from PhoneActivity, and runs a 120-second resend countdown on the again button.
 * setupView resumes that countdown from the timestamp stored in FILE_MOBILE_TIMESTAMP, so
 * re-entering the screen does not reset the wait. Submit calls getPhoneCodeInfo and resend calls
 * getPhoneInfo, and both replies arrive on handler. A successful resend refreshes the saved
 * session id and timestamp. A successful code check broadcasts, opens PersonalInfoActivity,
 * records the bound number for the account, and finishes with RESULT_OK so that PhoneActivity
 * closes too.
 */
package com.garratia.sun.module.index.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.CommonDataManager;
import com.garratia.httpbackground.CreateMeetingHttp;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.util.ShareTool;
import com.garratia.util.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

import jsondata.result.CodeInfo;

import reconstruction.controller.main.index.set.PersonalInfoActivity;

public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText etVerifyCode;
    private Button again;

    private CreateMeetingHttp http;
    private ProgressDialog mprogress;
    /**
     * Ties the submitted code to the request that sent it; starts as the PhoneActivity extra and
     * is replaced when a resend succeeds.
     */
    private String httpSessionIdStr;
    /**
     * Current countdown; onClick either restarts it or replaces it depending on the duration it
     * was built with.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone2);
        httpSessionIdStr = getIntent().getStringExtra(PhoneActivity.EXTRA_SESSION);
        setupView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    private void setupView() {
        http = new CreateMeetingHttp(this, handler);
        // Same key PhoneActivity writes, so the time of its request drives the countdown shown
        // here.
        String timeStamp = ShareTool.getShareStr(this, ShareTool.FILE_MOBILE_TIMESTAMP,
                                                 ShareTool.KEY_MOBILE_TIMESTAMP_LONG_MOBILE + Agreement.f_phone);
        // With no stored timestamp, a full 120 s countdown starts and the current time is
        // recorded, so the window counts from this moment.
        if (TextUtils.isEmpty(timeStamp)) {
            time = new TimeCount(120 * 1000, 1000);//构造CountDownTimer对象
            time.start();
            ShareTool.setShareStr(this, ShareTool.FILE_MOBILE_TIMESTAMP,
                                  ShareTool.KEY_MOBILE_TIMESTAMP_LONG_MOBILE + Agreement.f_phone,
                                  "" + new Date().getTime());
        } else {
            // Same window check as PhoneActivity. Example: a code requested 30,000 ms ago gives dx
            // 30,000, which is valid, so a 90,000 ms timer starts and the button shows about 90
            // seconds. An expired or unparsable timestamp builds a full-length timer that is not
            // started.
            long dx = 0;
            try {
                dx = new Date().getTime() - Long.parseLong(timeStamp);
            } catch (Exception e) {
            }
            boolean isInValidate = false;
            if (dx <= 0 || dx >= 120 * 1000) {
                isInValidate = true;
            }
            time = new TimeCount(isInValidate ? 120 * 1000 : 120 * 1000 - dx, 1000);//构造CountDownTimer对象
            if (!isInValidate) {
                time.start();
            }
        }
        Button next = (Button) findViewById(R.id.forgetpass_next);
        etVerifyCode = (EditText) findViewById(R.id.forgets_code);
        again = (Button) findViewById(R.id.again_getcode);
        LinearLayout titlestationlayout = (LinearLayout) findViewById(R.id.title_station_layout);
        ImageButton imagebackbtn = (ImageButton) titlestationlayout.findViewById(R.id.title_ib_back);
        imagebackbtn.setOnClickListener(this);
        imagebackbtn.setVisibility(View.VISIBLE);

        TextView headtitletext = (TextView) titlestationlayout.findViewById(R.id.title_tv_label);
        headtitletext.setText(getTitle());
        RelativeLayout backrlayout = (RelativeLayout) titlestationlayout.findViewById(R.id.title_vg_back);
        backrlayout.setOnClickListener(this);
        next.setOnClickListener(this);
        again.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_vg_back:
            case R.id.title_ib_back:
                finish();
                break;
            case R.id.forgetpass_next:
                // Tool.isnull must pass before anything is sent; the number, the code and the
                // current session id go to the server together.
                String code = etVerifyCode.getText().toString();
                if (Tool.isnull(code)) {
                    Toast.makeText(this, "请输入您的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                http.getPhoneCodeInfo(Agreement.f_phone, code, httpSessionIdStr);
                // Same single-dialog guard as PhoneActivity; the handler dismisses the dialog on
                // either kind of reply.
                if (mprogress == null) {
                    mprogress = ProgressDialog.show(this, "等待", "正在联网，请稍候", true);
                    mprogress.setCancelable(true);
                    mprogress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            mprogress = null;
                        }
                    });

                }
                break;
            case R.id.again_getcode:
                // A new code is requested at once and the countdown restarts at 120 s. A timer
                // built with exactly 120,000 ms (fresh, or built as expired in setupView) is
                // restarted with start(). A shortened resumed one, such as the 90,000 ms example,
                // is replaced by a new full-length timer.
                http.getPhoneInfo(Agreement.f_phone);
                if (time.getMillisInFuture() == 120 * 1000) {
                    time.start();
                } else {
                    time = new TimeCount(120 * 1000, 1000);//构造CountDownTimer对象
                    time.start();
                }
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {

        /**
         * Duration passed at construction, kept so onClick can tell a full 120,000 ms timer from a
         * resumed shorter one.
         */
        private long millisInFuture;

        public long getMillisInFuture() {
            return millisInFuture;
        }

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
            this.millisInFuture = millisInFuture;
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown ends, the button becomes clickable again and shows the re-request
            // label.
            again.setText("重新获取");
            again.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Each tick keeps the button disabled and shows whole seconds left; for example,
            // 45,600 ms becomes 45.
            again.setClickable(false);
            again.setText(millisUntilFinished / 1000 + "秒重新发送");
        }
    }

    /**
     * Dismisses any progress dialog before branching on what, so either reply ends the wait. A
     * non-zero arg2 is treated as a failure and shows the generic server error.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (VerificationCodeActivity.this.mprogress != null && VerificationCodeActivity.this.mprogress.isShowing()) {
                VerificationCodeActivity.this.mprogress.dismiss();
                VerificationCodeActivity.this.mprogress = null;
            }
            switch (msg.what) {
                // Resend reply: result 1 stores the new session id and a new timestamp. This lets
                // re-entry resume the countdown and lets PhoneActivity reuse the new session.
                // Other results show the decoded info text, and a null or non-200 bean shows the
                // generic error.
                case CommonDataManager.TO_GET_PHONE_INFO_LIST:
                    if (msg.arg2 == 0) {
                        CodeInfo bean = (CodeInfo) msg.obj;
                        if (bean != null && bean.getCode() == 200) {

                            if (bean.getResult() == 1) {
                                httpSessionIdStr = bean.getValueMap().get("jsessionid");
                                ShareTool.setShareStr(VerificationCodeActivity.this, ShareTool.FILE_MOBILE_TIMESTAMP,
                                                      ShareTool.KEY_MOBILE_TIMESTAMP_LONG_MOBILE + Agreement.f_phone,
                                                      "" + new Date().getTime());
                                ShareTool.setShareStr(VerificationCodeActivity.this, ShareTool.FILE_MOBILE_TIMESTAMP,
                                                      ShareTool.KEY_MOBILE_TIMESTAMP_STR_JSESSION + Agreement.f_phone,
                                                      httpSessionIdStr);
                            } else {
                                try {
                                    Toast.makeText(VerificationCodeActivity.this, URLDecoder.decode(bean.getInfo(), "UTF-8"), Toast.LENGTH_SHORT).show();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(VerificationCodeActivity.this, getString(R.string.unknow_server_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VerificationCodeActivity.this, getString(R.string.unknow_server_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Code check reply: a 200 code means the code matched. Any other code shows the
                // server's info text, URL-decoded before display as elsewhere.
                case CommonDataManager.TO_GET_PHONE_CODE_INFO_LIST:
                    if (msg.arg2 == 0) {
                        CodeInfo bean = (CodeInfo) msg.obj;
                        if (bean.getCode() == 200) {
                            // The broadcast action is this class's full name, carrying
                            // KEY_IS_SUCCESS true for any receiver registered for that action.
                            Intent i = new Intent("com.garratia.sun.module.index.setting.VerificationCodeActivity");
                            i.putExtra("KEY_IS_SUCCESS", true);
                            sendBroadcast(i);

                            Intent it = new Intent(VerificationCodeActivity.this, PersonalInfoActivity.class);
                            startActivity(it);

                            // Both keys are prefixed with the current account, so each account
                            // keeps its own bound flag ("1") and number.
                            ShareTool.setShareStr(VerificationCodeActivity.this, ShareTool.FILE_USER_INFO,
                                                  Agreement.getaccount(VerificationCodeActivity.this) +
                                                  ShareTool.KEY_USER_INFO_BOUND_MOBILE_POST, "" + 1);

                            ShareTool.setShareStr(VerificationCodeActivity.this, ShareTool.FILE_USER_INFO,
                                                  Agreement.getaccount(VerificationCodeActivity.this) +
                                                  ShareTool.KEY_USER_INFO_PHONE_POST, Agreement.f_phone);
                            // RESULT_OK makes PhoneActivity's onActivityResult finish that screen
                            // as well, leaving PersonalInfoActivity on top.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (bean.getInfo().equals("code or vericode no match")) {
                                try {
                                    Toast.makeText(VerificationCodeActivity.this, URLDecoder.decode(bean.getInfo(), "UTF-8"), Toast.LENGTH_SHORT).show();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    Toast.makeText(VerificationCodeActivity.this, URLDecoder.decode(bean.getInfo(), "UTF-8"), Toast.LENGTH_SHORT).show();
                                } catch (UnsupportedEncodingException e) {
                                }
                            }
                        }

                    } else {
                        Toast.makeText(VerificationCodeActivity.this, getString(R.string.unknow_server_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    };

}
