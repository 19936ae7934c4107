/*
 * Keeps all of ClickableSpan's drawing except the underline.
 */
package reconstruction.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 无下划线的可点击文字，点击的处理（如打开 url）由子类实现
 */
public abstract class NoLineClickSpan extends ClickableSpan {

	public NoLineClickSpan(String url) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super sets the link colour and the underline first, so the underline has to be cleared
		// after it.
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
