/*
 * Runs a camera barcode scanner and routes each decoded text to an action. Android lifecycle calls
 * drive the camera: onResume opens it once a preview surface exists, and onPause stops the decode
 * handler and closes the driver. A decoded result passes through handleDecode, which beeps or
 * vibrates and then hands the text to dealwith. dealwith branches on the text: company links,
 * cloud-check project links, chat-group joins and expert-group joins each get their own handling,
 * and any other link is offered through an open-link dialog. Web-login codes and vCard/MECARD
 * contacts go to other screens. Unrecognised text restarts scanning after a delay.
 */
package com.garratia.sun.module.index.scan;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.imitation.Zxing.camera.CameraManager;
import com.imitation.Zxing.decoding.CaptureActivityHandler;
import com.imitation.Zxing.decoding.InactivityTimer;
import com.imitation.Zxing.view.ViewfinderView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.components.CommonPopupDialog;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.ManagerContact;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.module.cloudcheck.Bean.ProjectDetailBean;
import com.garratia.sun.module.cloudcheck.CloudCheckChoosePeopleAndProjectActivity;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ProgressDialogUtil;
import com.garratia.util.ToastManager;
import com.garratia.util.Tool;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import jsondata.result.CodeInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.controller.main.index.business_card.activity.EnterCompanyWebViewActivity;
import reconstruction.controller.main.index.business_card.activity.PersonalBusinessCardActivity;
import reconstruction.controller.shared.WebViewActivity;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public class ScanningActivity extends BaseActivity
        implements SurfaceHolder.Callback,
        CommonPopupDialog.CommonPopupDialogListener {
    /**
     * Applied to both the left and right channels of the beep player, so the beep plays at one
     * tenth of full player volume.
     */
    private static final float BEEP_VOLUME = 0.1F;
    /**
     * 跳转至 个人名片 传递数据flag
     */
    public static final String EXTRA_S_V_CARD = "EXTRA_S_V_CARD";
    /**
     * Rewinds the player after each beep so that the next start() replays the sound from the
     * beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    /**
     * True while the preview surface exists, so that initcamera can open the camera at once
     * instead of waiting for surfaceCreated.
     */
    private boolean hasSurface;
    private boolean playBeep;
    private boolean vibrate;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private ViewfinderView viewfinderView;
    private String characterSet;
    private Vector<BarcodeFormat> decodeFormats;
    private CaptureActivityHandler handler;
    /**
     * Holds the last decoded http text; onRightClick and the expert-group branch read it after
     * dealwith has stored it.
     */
    private String mWebUrl;
    protected CustomHttpUtils<String> mHttpUtils;
    protected CloudCheckHttp http;
    /**
     * Handles the response of the expert-group join posted by addgrouppanel; every outcome shows a
     * toast and finishes the activity.
     */
    CallBack<String> callBack = new CallBack<String>() {

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            super.onSuccess(responseInfo);

            // An empty body is treated as a failed join; the JSON parsing below never runs for it.
            if ("".equals(responseInfo.result) || responseInfo.result == null) {
                ToastManager.showShort(ScanningActivity.this, "加入失败");
                ScanningActivity.this.finish();
            } else {
                JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                try {


                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    // The key is spelled "reslut" in the response, and getBoolean throws
                    // JSONException if it is missing, which leads to the failure path.
                    Boolean reslut = jsonObject.getBoolean("reslut");
                    String code = jsonObject.getString("code");
                    String info = jsonObject.getString("info");
                    // Only code "200" together with info "success" counts as a handled request;
                    // reslut then decides between joined (true) and already a member (false).
                    if ("200".equals(code) &&
                            "success".equals(info)) {
                        if (reslut) {
                            ToastManager.showShort(ScanningActivity.this, "加入成功");
                            ScanningActivity.this.finish();
                        } else {
                            ToastManager.showShort(ScanningActivity.this, "您已在该专家组");
                            ScanningActivity.this.finish();
                        }
                    } else {
                        ToastManager.showShort(ScanningActivity.this, "加入失败");
                        ScanningActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastManager.showShort(ScanningActivity.this, "加入失败");
                    ScanningActivity.this.finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.scanninglayout);
        init();
    }

    /**
     * Must run before initcamera, because CameraManager.get() and inactivityTimer depend on this
     * setup; hasSurface starts false so that the first resume waits for surfaceCreated.
     */
    public void init() {
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    /**
     * Called on each resume. It opens the camera now or registers for the surface callback, and it
     * also resets the decode settings and the beep and vibrate flags.
     */
    public void initcamera() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists.
            // Therefore surfaceCreated() won't be called, so init the camera
            // here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes both turn the beep off; vibration stays enabled
        // regardless of ringer mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.initcamera();
    }

    /**
     * Stops the decode handler before closing the driver so that no decode runs on a closed
     * camera; onResume rebuilds both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();// 关掉摄像头。
        Log.e(">>>", "close");
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * If opening the driver throws, the method returns with handler still null, so no decoding
     * starts until a later call succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Keeps an existing handler instead of creating a second one when the camera is opened
        // again.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * The hasSurface guard makes the camera open only once for each surface lifetime.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * Receives each decoded result: it resets the inactivity timer, shows the captured frame,
     * gives the beep or vibration feedback and then routes the text.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        viewfinderView.drawResultBitmap(barcode);
        playBeepSoundAndVibrate();
        dealwith(rawResult.getText());
    }

    /**
     * Branches are checked in order: http links first (company, cloud-check, chat group, expert
     * group, then any other link), then web-login codes, then vCard or MECARD text. Anything else
     * is reported in a toast, and scanning resumes after 2 s.
     */
    public void dealwith(String result) {
        if (Tool.ishttp(result)) {
            try {
                mWebUrl = result;
                String name_parameters = "comName=";
                String cloud_check_parameters = "getProjectAndPersons";
                if (result.contains(name_parameters)) {
                    String idParam = "companyId=";
                    int idIndex = result.indexOf(idParam);
                    int idStart = idIndex < 0 ? result.length() : idIndex + idParam.length();
                    int idEnd = result.indexOf('&', idStart);
                    Intent intent = new Intent(this, EnterCompanyWebViewActivity.class);
                    intent.putExtra("EXTRA_OPEN_URL", result);
                    intent.putExtra("EXTRA_COMPANY_ID", result.substring(idStart, idEnd < 0 ? result.length() : idEnd));
                    startActivity(intent);
                } else if (result.contains(cloud_check_parameters)) {
                    // Cloud-check links are accepted only when the caller set the comeFrom extra
                    // to true.
                    if (getIntent().getBooleanExtra("comeFrom", false)) {


                        ProjectDetailBean projectDetailBean = new ProjectDetailBean();
                        String[] splitStringList = result.split("\\?");
                        if (splitStringList.length != 2) {
                            ToastManager.showShort(this, "服务器返回数据异常");
                            finish();
                        } else {
                            String splitSubString = splitStringList[splitStringList.length - 1];
                            String[] splitSubStringList = splitSubString.split("&");
                            if (splitSubStringList.length != 2) {
                                ToastManager.showShort(this, "服务器返回数据异常");
                                finish();
                            } else {

                                String associationId = "";
                                if (splitSubStringList[1].contains("associationId")) {
                                    String[] associationIdList = splitSubStringList[1].split("=");
                                    if (associationIdList.length != 2) {
                                        ToastManager.showShort(this, "服务器返回数据异常");
                                        finish();
                                        return;
                                    } else {
                                        associationId = associationIdList[1];
                                    }
                                }
                                // An association id that is missing or empty ends the activity.
                                // Otherwise it must equal the cloud-check company id stored under
                                // "cloudCheckCompany" before the project id is read.
                                if (TextUtils.isEmpty(associationId)) {
                                    ToastManager.showShort(this, "数据异常,获取不到所属协会");
                                    finish();
                                    return;
                                } else {
                                    // 进行比较
                                    if (associationId.equals(SPAgreement.getInstance(this).getCloudCheckCompanyId(
                                            "cloudCheckCompany"))) {
                                        // Stays empty when the first query part does not contain
                                        // "projectId", which ends the activity below.
                                        String projectId = "";
                                        if (splitSubStringList[0].contains("projectId")) {
                                            String[] projectIdList = splitSubStringList[0].split("=");
                                            if (projectIdList.length != 2) {
                                                ToastManager.showShort(this, "服务器返回数据异常");
                                                finish();
                                                return;
                                            } else {
                                                projectId = projectIdList[1];
                                            }
                                        }
                                        if (TextUtils.isEmpty(projectId)) {
                                            ToastManager.showShort(this, "数据异常,获取不到评价项目");
                                            finish();
                                            return;
                                        } else {
                                            // The bean carries only the project id to the
                                            // choose-people screen, and this scanner then closes.
                                            projectDetailBean.setProjectId(projectId);
                                            Intent choosePeopleAndProject = new Intent(this,
                                                    CloudCheckChoosePeopleAndProjectActivity.class);
                                            choosePeopleAndProject.putExtra("startScore", projectDetailBean);
                                            startActivity(choosePeopleAndProject);
                                            finish();
                                            return;
                                        }
                                    } else {
                                        ToastManager.showShort(this, "不属于同一评价方，不能进去");
                                        finish();
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        ToastManager.showShort(this, "请使用云检内部的扫一扫");
                        finish();
                        return;
                    }
                } else if (result.contains(Agreement.URL_ADD_CHAT_GROUP_USER_HTTP)) {
                    /* 加群 */
                    addGroupMember(result);
                } else if (!mWebUrl.equals("") && mWebUrl.contains("addExpertUserController.do?")) {
                    // The stored association id only has to appear as a substring anywhere in the
                    // scanned URL for the join to go ahead.
                    String associationId = SPAgreement.getInstance(this).getCloudCheckCompanyId(
                            "cloudCheckCompany");
                    boolean comeFrom = getIntent().getBooleanExtra("comeFrom", false);
                    if (comeFrom) {
                        if (!mWebUrl.contains(associationId)) {
                            ToastManager.showShort(this, "不属于同一评价方，不能加入");
                            finish();
                            return;
                        } else {
                            addgrouppanel(mWebUrl);
                        }
                    } else {
                        ToastManager.showShort(this, "请使用云检内部的扫一扫");
                        finish();
                        return;
                    }
                } else {
                    // Passes this activity as the dialog listener, so onLeftClick resumes scanning
                    // and onRightClick opens mWebUrl.
                    ProgressDialogUtil.showOpenLinkDialog(this, result, this);
                }
            } catch (Exception e) {
                // Any exception while routing a link shows a parse-failure toast and resumes
                // scanning after 2 s instead of closing the activity.
                e.printStackTrace();
                ToastManager.showShort(this, "二维码信息解析失败");
                this.restartScanAfterDelay(2f);
            }
        } else if (isqrcode(result)) {
            Intent go = new Intent(this, ScanningDealwithActivity.class);
            ToastManager.showLong(this, "===>扫描结果");
            go.putExtra("qrcode", result);
            startActivity(go);
        } else if (result.startsWith("BEGIN:VCARD") || result.startsWith("MECARD:")) {
            Intent intent = new Intent(this, PersonalBusinessCardActivity.class);
            intent.putExtra(ScanningActivity.EXTRA_S_V_CARD, result);
            intent.putExtra("EXTRA_FROM_SCAN", true);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(
                    ScanningActivity.this,
                    getString(R.string.scan_result_cannot_figure_out) + result,
                    Toast.LENGTH_SHORT).show();
            this.restartScanAfterDelay(2f);
        }
    }

    /**
     * Builds the form parameters for joining a chat group and posts them. The Handler reports the
     * CodeInfo result, and every outcome finishes the activity.
     */
    private void addGroupMember(String url) {
        String key = "getaddchatgroupuser?";
        if (TextUtils.isEmpty(url) || !url.contains(key)) {
            ToastManager.showShort(this, "二维码信息解析失败");
            return;
        }
        // Inserts the current account into the format specifiers of the URL, so the scanned URL
        // must hold exactly the specifiers that one string argument can fill.
        url = String.format(Locale.CHINA, url, Agreement.account);
        // Keeps the text after the first "getaddchatgroupuser?"; for example
        // "…getaddchatgroupuser?gid=5&user=%s" becomes "gid=5&user=<account>", and one extra
        // leading "?" is dropped.
        String params = url.split(key)[1];
        if (!TextUtils.isEmpty(params) && params.startsWith("?")) {
            params = params.substring(1);
        }
        MyGroupHttp http = new MyGroupHttp(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A null obj is reported as a network failure, while a code other than 200 shows
                // the server's info text.
                if (msg.obj == null || ((CodeInfo) msg.obj).getCode() != 200) {
                    ToastManager.showShort(ScanningActivity.this,
                            msg.obj == null ? "加群失败，请检查网络链接后重试" : ((CodeInfo) msg.obj).getInfo());
                    ScanningActivity.this.finish();
                } else {
                    ToastManager.showShort(ScanningActivity.this, "加群成功");
                    ScanningActivity.this.finish();
                }
            }
        });
        http.doPostAddGroupChatMember(params);
    }

    /**
     * Schedules a new CaptureActivityHandler after sec seconds; 2f waits 2000 ms and .5f waits 500
     * ms. Any running handler is stopped first so that only one decodes at a time.
     */
    private void restartScanAfterDelay(float sec) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {

                    handler.quitSynchronously();
                    handler = null;
                }
                handler = new CaptureActivityHandler(ScanningActivity.this,
                        decodeFormats, characterSet);
            }
        }, (long) (sec * 1000));
    }

    /**
     * A web-login code is exactly 42 characters long and starts with the 10-character "#weblogin#"
     * prefix.
     */
    public boolean isqrcode(String result) {
        if (result.length() == 42 && result.startsWith("#weblogin#"))
            return true;
        else
            return false;
    }

    /**
     * Creates the beep player only when beeping is enabled and no player exists yet, so repeated
     * resumes reuse one prepared player until onDestroy releases it.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());

                // The descriptor is closed once the player has its data source.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed load leaves mediaPlayer null, and playBeepSoundAndVibrate then skips
                // the sound.
                mediaPlayer = null;
            }
        }
    }

    private static final long VIBRATE_DURATION = 200L;

    /**
     * Gives the scan feedback: the beep needs both the flag and a prepared player, and vibration
     * lasts VIBRATE_DURATION (200 ms).
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Saves a scanned contact. When getContactPeople returns false, the "already has data" message
     * is shown and nothing is inserted; otherwise the insert result picks the success or failure
     * message. Either way the activity finishes.
     */
    public void addcontact(String names, String numbers) {
        System.out.println("===>名字" + names + "===>" + numbers);
        ManagerContact contactManager = new ManagerContact();
        if (!contactManager.getContactPeople(this, numbers)) {
            Toast.makeText(ScanningActivity.this,
                    getString(R.string.scan_result_personal_result_had_data),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            boolean saved = contactManager.InsertContact(this, names, numbers);
            Toast.makeText(ScanningActivity.this,
                    getString(saved ? R.string.scan_result_personal_result_succuss : R.string.save_failure),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Asks whether to save the contact. Both buttons set the SettingInfo contacts flag, and only
     * the right button saves the contact.
     */
    public synchronized void TanDialog(final String name, final String number) {
        CommonPopupDialog mDialog = new CommonPopupDialog(ScanningActivity.this,
                getString(R.string.scan_result_personal_title),
                getString(R.string.scan_result_personal_content, name),
                getString(R.string.cancel),
                getString(R.string.check),
                new CommonPopupDialog.CommonPopupDialogListener() {
                    public void onLeftClick(View v) {
                        SettingInfo.setMyContacts(ScanningActivity.this, true);
                    }

                    public void onRightClick(View v) {
                        SettingInfo.setMyContacts(ScanningActivity.this, true);
                        addcontact(name, number);
                    }
                }
        );
        mDialog.show();
    }

    /**
     * Left button of the open-link dialog: scanning resumes after 500 ms.
     */
    @Override
    public void onLeftClick(View v) {
        restartScanAfterDelay(.5f);
    }

    /**
     * Right button of the open-link dialog: it redraws the viewfinder and restarts the camera,
     * then opens mWebUrl. Links with "comName=" open in the in-app web view with the title-update
     * flag; other links go to ACTION_VIEW.
     */
    @Override
    public void onRightClick(View v) {
        drawViewfinder();
        initcamera();
        Intent intent;
        if (mWebUrl.contains("comName=")) {
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("EXTRA_OPEN_URL", mWebUrl);
            intent.putExtra("EXTRA_UPDATE_TITLE", true);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mWebUrl));
        }
        startActivity(intent);
    }

    /**
     * Appends the stored membership number as userName and posts the join request with no extra
     * params; callBack handles the reply and closes the activity.
     */
    private void addgrouppanel(String url) {
        String username = SPAgreement.getInstance(this).getMembershipNum();
        String requestUrl = url + "&userName=" + username;
        mHttpUtils = new CustomHttpUtils<String>(this);
        http = new CloudCheckHttp(this, callBack, mHttpUtils);
        mHttpUtils.httpPost(requestUrl, null, callBack);
    }
}
