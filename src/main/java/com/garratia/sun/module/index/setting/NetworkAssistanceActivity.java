/*
 * Shows a static help screen that reuses the terms layout to display the network_disable string
 * resource as formatted HTML, with the shared back button wired up; it keeps no state and makes no
 * requests.
 */
package com.garratia.sun.module.index.setting;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.common.BaseBackActivity;

/**
 * Title: 网络辅助设置
 * Description: 告知用户怎么关闭手机自带网络辅助功能
 */
public class NetworkAssistanceActivity extends BaseBackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_sun);
        hindNetworkTip();
        TextView tv_content = (TextView) findViewById(R.id.terms_tv_content);
        String testText = getString(R.string.network_disable);
        // Html.fromHtml turns markup inside the string resource into styled text, so the resource
        // may hold tags rather than plain text only.
        tv_content.setText(Html.fromHtml(testText));
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        initBackButton();
    }

}
