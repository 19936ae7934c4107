/*
 * Shows the about screen: on creation it fills in the version label and renders a QR code bitmap
 * sized to a third of the device width. Two click handlers both open InstructionActivity, passing
 * a title and HTML-formatted text as intent extras.
 */
package reconstruction.controller.main.index.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.garratia.sun.R;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.controller.shared.InstructionActivity;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.bitmap.BitmapUtil;

/**
 * 功能:关于应用界面
 *
 */
public class AboutAppActivity  extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app_activity_layout);
        setTitle(R.string.about_apps);
        ((TextView)findViewById(R.id.instrucion_acitivty_version)).setText(getString(R.string.about_app_version , "1.10.2"));
        // QR encoding can throw WriterException, which is only logged, so the screen still opens
        // with an empty image view. The size is a third of the width, e.g. 360 for a 1080-wide
        // screen.
        try {
            ((ImageView)findViewById(R.id.about_app_qrCode)).setImageBitmap(BitmapUtil.getInstance(this).qr_code(this, "http://download.example/app?type=android", BarcodeFormat.QR_CODE, DeviceUtils.getDeviceWid(this)/3));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能:用户条款onclick事件
     * 方法名:clickUserTerms
     * 输入:@param v
     * 返回值:void
     */
    public void clickUserTerms(View v){
        // Html.fromHtml turns the resource markup into a styled CharSequence, which is why
        // startInstructionActivity takes CharSequence.
        startInstructionActivity(getString(R.string.user_terms), Html.fromHtml(getString(R.string.terms_text)));
    }

    /**
     * 功能:关于公司onclick事件
     * 方法名:clickAboutCompany
     * 输入:@param v
     * 返回值:void
     */
    public void clickAboutCompany(View v){
        startInstructionActivity(getString(R.string.about_company), Html.fromHtml(getString(R.string.about_company_content)));
    }

    private void startInstructionActivity(String titileName,CharSequence content){
        Intent intent = new Intent(this,InstructionActivity.class);
        // These two keys must match what InstructionActivity reads, or the title or content is
        // lost.
        intent.putExtra("EXTRA_TITILE_NAME", titileName);
        intent.putExtra("EXTRA_INSTRUCTION_CONTENT", content);
        startActivity(intent);
    }

}
