/*
 * Collects a mobile number to bind and gets a verification code sent for it, then hands off to
 * VerificationCodeActivity. On the next button it checks connectivity and an 11-character number,
 * then looks in the FILE_MOBILE_TIMESTAMP preferences for when a code was last requested for that
 * number. Within 120 seconds it reuses the saved session id instead of asking the server again.
 * Otherwise sendRequestToServer calls CreateMeetingHttp.getPhoneInfo, and the reply reaches
 * handler and then dealwith, which saves the session id and timestamp and opens the code screen.
 * Agreement.f_phone carries the number to that screen and builds the preference keys, and a
 * RESULT_OK from the code screen is passed on before this screen closes.
 */
package com.garratia.sun.module.index.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.garratia.httpbackground.Loginhttp;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.util.NetUtil;
import com.garratia.util.ShareTool;
import com.garratia.util.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

import jsondata.result.CodeInfo;

public class PhoneActivity extends BaseActivity implements View.OnClickListener {
    // 绑定手机的请求码
    public static final int REQUEST_BOUND_MOBILE = 0xA;
    /**
     * Intent extra key for the server session id; VerificationCodeActivity reads the extra through
     * this same constant.
     */
    public static final String EXTRA_SESSION = "jsessionid";
    /**
     * Session id taken from the last successful getPhoneInfo reply or from preferences, then
     * forwarded to the code screen.
     */
    private String jsessionid;

    private Button back;

    private CreateMeetingHttp http;
    private EditText etTitlePhone;
    /**
     * Progress dialog for a request in flight; null means none is showing, which keeps
     * sendRequestToServer from stacking dialogs.
     */
    private ProgressDialog mprogress;
    private Loginhttp https;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        setupView();
    }

    private void setupView() {
        LinearLayout tvTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
        ImageButton ibTitleBack = (ImageButton) tvTitleLayout.findViewById(R.id.title_ib_back);
        ibTitleBack.setOnClickListener(this);

        ibTitleBack.setVisibility(View.VISIBLE);
        TextView title = (TextView) tvTitleLayout.findViewById(R.id.title_tv_label);
        title.setText("输入手机号码");
        RelativeLayout vgTitleBack = (RelativeLayout) tvTitleLayout.findViewById(R.id.title_vg_back);
        vgTitleBack.setOnClickListener(this);
        Button btnTitleNext = (Button) findViewById(R.id.forgets_next);
        etTitlePhone = (EditText) findViewById(R.id.forgets_phone);
        etTitlePhone.setHint("请输入手机号码");
        // The HTTP helper posts its replies to handler, which already exists here because field
        // initializers run before onCreate.
        http = new CreateMeetingHttp(this, handler);
        btnTitleNext.setOnClickListener(this);

        setTitleBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_vg_back:
            case R.id.title_ib_back:
                finish();
                break;
            case R.id.forgets_next:
                if (!NetUtil.isConnect(this)) {
                    Toast.makeText(this, "网络没连接,请连接网络！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rejects input that Tool.isnull flags and any length other than 11; only the
                // length is checked, not whether the characters are digits.
                if (Tool.isnull(etTitlePhone.getText().toString()) || etTitlePhone.getText().toString().length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The timestamp key is the number appended to KEY_MOBILE_TIMESTAMP_LONG_MOBILE, so
                // each number has its own 120-second window.
                String timeStamp = ShareTool.getShareStr(this, ShareTool.FILE_MOBILE_TIMESTAMP,
                                                         ShareTool.KEY_MOBILE_TIMESTAMP_LONG_MOBILE +
                                                         etTitlePhone.getText().toString());
                if (TextUtils.isEmpty(timeStamp)) {
                    sendRequestToServer();
                } else {
                    // Example: saved at 1,000,000 ms and now 1,050,000 ms gives dx 50,000, inside
                    // the window, so the saved session is reused. If parsing fails dx stays 0 and
                    // counts as expired; a negative dx (clock moved back) or one of 120,000 or
                    // more also forces a new request.
                    long dx = 0;
                    try {
                        dx = new Date().getTime() - Long.parseLong(timeStamp);
                    } catch (Exception e) {
                    }
                    boolean isInValidate = false;
                    if (dx <= 0 || dx >= 120 * 1000) {
                        isInValidate = true;
                    }

                    if (!isInValidate) {
                        // Reuses the session id saved together with that timestamp; f_phone is set
                        // because the next screen builds its keys from it.
                        jsessionid =
                                ShareTool.getShareStr(this, ShareTool.FILE_MOBILE_TIMESTAMP,
                                                      ShareTool.KEY_MOBILE_TIMESTAMP_STR_JSESSION +
                                                      etTitlePhone.getText().toString());
                        Agreement.f_phone = etTitlePhone.getText().toString();
                        Intent it = new Intent(this, VerificationCodeActivity.class);
                        it.putExtra(EXTRA_SESSION, jsessionid);
                        startActivityForResult(it, REQUEST_BOUND_MOBILE);
                    } else {
                        sendRequestToServer();
                    }
                }
                break;

        }
    }

    /**
     * Created on the main thread, so replies are handled there. Only TO_GET_PHONE_INFO_LIST is
     * acted on; the dialog is dismissed first, and a null bean is then ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonDataManager.TO_GET_PHONE_INFO_LIST:
                    CodeInfo bean = (CodeInfo) msg.obj;
                    if (PhoneActivity.this.mprogress != null && PhoneActivity.this.mprogress.isShowing()) {
                        PhoneActivity.this.mprogress.dismiss();
                        PhoneActivity.this.mprogress = null;
                    }

                    if (bean != null)

                        dealwith(bean);
                    break;
            }

        }
    };

    /**
     * A code of 200 with result 1 means the code was sent. Any other reply shows the server's
     * URL-decoded info text as a toast and stays on this screen.
     */
    private void dealwith(CodeInfo bean) {
        if (bean != null && bean.getCode() == 200) {

            if (bean.getResult() == 1) {
                jsessionid = bean.getValueMap().get("jsessionid");
                // Both values are keyed by f_phone, the number that sendRequestToServer just
                // stored. Saving them lets a repeat tap within 120 s skip the request, and lets
                // VerificationCodeActivity resume its countdown from the same moment.
                ShareTool.setShareStr(this, ShareTool.FILE_MOBILE_TIMESTAMP,
                                      ShareTool.KEY_MOBILE_TIMESTAMP_STR_JSESSION + Agreement.f_phone,
                                      jsessionid);

                ShareTool.setShareStr(this, ShareTool.FILE_MOBILE_TIMESTAMP,
                                      ShareTool.KEY_MOBILE_TIMESTAMP_LONG_MOBILE + Agreement.f_phone,
                                      Long.toString(new Date().getTime()));

                Intent it = new Intent(this, VerificationCodeActivity.class);
                it.putExtra(EXTRA_SESSION, jsessionid);
                startActivityForResult(it, REQUEST_BOUND_MOBILE);
            } else {
                try {
                    Log.e(getClass().getName(), "bean.getInfo() === >" + URLDecoder.decode(bean.getInfo(), "UTF-8"));
                    Toast.makeText(this, URLDecoder.decode(bean.getInfo(), "UTF-8"), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                Toast.makeText(this, URLDecoder.decode(bean.getInfo(), "UTF-8"), Toast.LENGTH_SHORT).show();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * f_phone is set before the request so that dealwith and the next screen key preferences by
     * the same number. The dialog is cancelable, but cancelling only clears the field; the handler
     * still processes the reply when it arrives.
     */
    private void sendRequestToServer() {
        Agreement.f_phone = etTitlePhone.getText().toString();// 手机用于后续比较
        http.getPhoneInfo(Agreement.f_phone);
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
    }

    /**
     * When the code screen ends with RESULT_OK, this screen sets the same result and finishes so
     * its caller sees the binding as done; any other result leaves it open for another try.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_BOUND_MOBILE:
                if (resultCode == RESULT_OK) {
                    setResult(resultCode);
                    finish();
                }
                break;
        }
    }
}
