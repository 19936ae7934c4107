/*
 * A clickable text span that, when tapped, opens WebViewActivity with this span's URL and optional
 * title passed as the EXTRA_OPEN_URL and EXTRA_ACTIVITY_TITLE extras.
 */
package reconstruction.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import reconstruction.controller.shared.WebViewActivity;

/**
 * URL跳转
 * @ClassName: URLClickSpan
 */
public class URLClickSpan extends NoLineClickSpan {

    private String url;
    private CharSequence title;

    public URLClickSpan(String url) {
        super(url);
        this.url = url;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        // Nothing starts without a context; a title never set is sent as a null extra.
        if(context != null) {
            Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
            intent.putExtra("EXTRA_OPEN_URL", this.url);
            intent.putExtra("EXTRA_ACTIVITY_TITLE", title);
            context.startActivity(intent);
        }
    }
}
