/*
 * Shared base for screens. It wires a common title bar found by fixed view ids and shows or hides
 * a network warning as connectivity broadcasts arrive. It also routes both the title back controls
 * and the hardware back key through clickBack. The title fields are only filled once a subclass
 * calls setContentView. The connectivity receiver lives from onResume to onPause, so it acts only
 * while the screen is in the foreground.
 */
package com.garratia.sun.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.index.setting.NetworkAssistanceActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import reconstruction.utils.SPAgreement;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected RelativeLayout rlTitleBack;
    protected ViewGroup vgTitleBack;
    protected View ibTitleBack;
    /**
     * Network warning view. It is null when the layout lacks it or after hindNetworkTip, and the
     * receiver then leaves the warning alone.
     */
    protected View tvTitleNetworkChange;
    protected TextView tvTitleLabel;
    protected WeizhanApplication app;

    /**
     * Each onResume creates and registers a new receiver, and onPause unregisters that same
     * instance.
     */
    private BroadcastReceiver newStateReceiver;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (WeizhanApplication) getApplication();
        // Runs on every activity creation, each time replacing the process-wide default handler
        // with one bound to this activity.
        registerHandler();
    }

    /**
     * Hides the tip and drops the reference so later broadcasts no longer show it. Call it only
     * after setContentView has found the tip view, otherwise the first line throws.
     */
    protected void hindNetworkTip() {
        tvTitleNetworkChange.setVisibility(View.GONE);
        tvTitleNetworkChange = null;
    }

    private void registerHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Writer writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                ex.printStackTrace(printWriter);
                Log.e(BaseActivity.this.getPackageName(), writer.toString());
                SPAgreement spAgreement = SPAgreement.getInstance(BaseActivity.this);
                // 保存错误信息
                spAgreement.setErrorNum(SPAgreement.getInstance(BaseActivity.this).getMembershipNum());
                spAgreement.setErrorInfo(writer.toString());
                // Ends the process with status 0 after logging and storing the trace, so the
                // previous default handler never sees the exception.
                System.exit(0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 实现conn变化监听
        newStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 获得网络连接服务
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // No active network, for example in airplane mode, or an unavailable one counts as
                // offline.
                NetworkInfo info = connManager.getActiveNetworkInfo();
                if ((info != null) && info.isAvailable()) {
                    if (tvTitleNetworkChange != null) {
                        tvTitleNetworkChange.setVisibility(View.GONE);
                    }
                } else {
                    if (tvTitleNetworkChange != null) {
                        tvTitleNetworkChange.setVisibility(View.VISIBLE);
                        // Called only when the device is offline and the tip view is present. It
                        // is empty here, so subclasses override it to react.
                        NetworkUnableShowDialog();
                    }
                }
            }
        };
        registerReceiver(newStateReceiver, mFilter);
    }

    protected void NetworkUnableShowDialog() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        tvTitleLabel = (TextView) findViewById(R.id.title_tv_label);
        vgTitleBack = (ViewGroup) findViewById(R.id.head_title_llayout);
        rlTitleBack = (RelativeLayout) findViewById(R.id.title_vg_back);
        ibTitleBack = findViewById(R.id.title_ib_back);
        // Back listeners are attached only when all three title views exist, so layouts without
        // the full title bar get no back handling from clicks.
        if (ibTitleBack != null && vgTitleBack != null
                && rlTitleBack != null) {
            ibTitleBack.setOnClickListener(this);
            vgTitleBack.setOnClickListener(this);
            rlTitleBack.setOnClickListener(this);
            ibTitleBack.setVisibility(View.VISIBLE);
        }
        tvTitleNetworkChange = findViewById(R.id.title_tv_network_change);
        if (tvTitleNetworkChange != null) {
            tvTitleNetworkChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(),
                            NetworkAssistanceActivity.class);
                    BaseActivity.this.startActivity(intent);
                }
            });
        }
        setTitle(getTitle());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_vg_back:
        case R.id.title_ib_back:
            // Hidden back controls ignore clicks, so a subclass can hide them to disable going
            // back.
            if (view.getVisibility() == View.VISIBLE) {
                clickBack();
            }
            break;
        default:
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (tvTitleLabel != null) {
            tvTitleLabel.setText(title);
        }
    }

    /**
     * Switches to a left-aligned title by hiding the centered title group and showing left_title.
     * Both ids must exist in the layout, or this throws.
     */
    public void setLeftTitle(CharSequence title) {
        super.setTitle(title);
        findViewById(R.id.head_title_llayout).setVisibility(View.GONE);
        TextView left_Title = (TextView) findViewById(R.id.left_title);
        left_Title.setVisibility(View.VISIBLE);
        left_Title.setText(title);
    }
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (tvTitleLabel != null) {
            tvTitleLabel.setText(getString(titleId));
        }
    }

    protected void clickBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key acts, and repeats go to the default handling.
        // Returning true consumes the event, so the system's own finish does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            clickBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void animStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        // The roll_up/roll transition is applied right after the start call, which is when
        // overridePendingTransition takes effect.
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (newStateReceiver != null) {
            unregisterReceiver(newStateReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void setTitleBackListener(View.OnClickListener onClickListener) {
        ibTitleBack.setOnClickListener(onClickListener);
    }
}
