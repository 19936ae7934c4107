/*
 * Builds the home screen: an advertising image switcher fed from an HTTP GET, and a grid of
 * function entries. In onActivityCreated, the request is made with the device IMEI, the stored
 * membership number and an MD5 code of those two values, and the response JSON goes to the
 * switcher. The switcher's timer runs only between onResume and onPause. Of the grid positions,
 * only position 2 does anything: it opens the work-log screen.
 */
package reconstruction.controller.main.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

import reconstruction.controller.main.index.worklog.WorkLogMainActivity;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.MD5;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.view.main.index.AdvertisingImageSwitcher;
import reconstruction.view.main.index.IndexFunctionsGridView;

public class IndexFragment extends Fragment implements AdapterView.OnItemClickListener {


    private View mFragmentView;
    private AdvertisingImageSwitcher mImageSwitcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.main_index_fragment, null);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = this.getActivity();
        // A new request helper is created each time the activity is created.
        CustomHttpUtils<String> mHttpUtils = new CustomHttpUtils<String>(context);
        mImageSwitcher = (AdvertisingImageSwitcher) mFragmentView.findViewById(R.id.main_index_imageSwitcher);
        IndexFunctionsGridView mFunctionsGridView = (IndexFunctionsGridView) mFragmentView.findViewById(R.id.main_index_gridView);
        SPAgreement spAgreement = SPAgreement.getInstance(context);
        String imei = DeviceUtils.getImei(context);
        String membershipNum = spAgreement.getMembershipNum();
        // The digest is taken over the text "imei=<imei>&username=<membershipNum>", and the same
        // two values are also sent in clear as query parameters before code.
        String code = MD5.getMD5(new StringBuilder().append("imei=").append(imei).append("&username=").append(membershipNum).toString());
        mHttpUtils.httpGet(
                String.format("http://api.example/SunInterface/getIndexAd.do?imei=%s&username=%s&code=%s&version=1.10.2.10.0", imei, membershipNum, code),
                this.mCallBack
        );
        mFunctionsGridView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mImageSwitcher is assigned in onActivityCreated, which runs before onResume, so it is
        // set here. Pairing start with cancel in onPause keeps the rotation running only while the
        // fragment is visible.
        this.mImageSwitcher.startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mImageSwitcher.cancelTimer();
    }

    //自定义 Http请求回调
    private CallBack<String> mCallBack = new CallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            try {
                // setJsonResult can throw an encoding or JSON error. Both are only logged, and the
                // switcher keeps its earlier content.
                IndexFragment.this.mImageSwitcher.setJsonResult(responseInfo.result);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every other position falls through the switch, so tapping it does nothing.
        switch (position) {
            case 2://日志管理
                startActivity(new Intent(this.getActivity(), WorkLogMainActivity.class));
                break;
        }
    }
}
