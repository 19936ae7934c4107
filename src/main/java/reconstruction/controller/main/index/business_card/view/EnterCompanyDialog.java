/*
 * Confirmation dialog asking whether to open a company's card page, with the tips title and a
 * message formatted with the company name. It listens to its own buttons: the left one does
 * nothing here, while the right one opens EnterCompanyWebViewActivity and then dismisses.
 */
package reconstruction.controller.main.index.business_card.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garratia.sun.R;

import reconstruction.controller.main.index.business_card.activity.EnterCompanyWebViewActivity;
import reconstruction.view.DoubleButtonDialog;

/**
 * 进入公司主页的Dialog
 */
public class EnterCompanyDialog extends DoubleButtonDialog implements
		DoubleButtonDialog.OnButtonClickListener {

	private String mCompanyUrl;
	private String mCompanyId;

	public EnterCompanyDialog(Context pContext, CharSequence companyName,
			String companyUrl, String companyId) {
		super(pContext, pContext.getString(R.string.tips),
				pContext.getString(R.string.scan_result_open_companyCard,
						companyName));
		mCompanyUrl = companyUrl;
		mCompanyId = companyId;
		setOnButtonClickListener(this);
	}

	@Override
	public void onLeftButtonClick(View v) {

	}

	@Override
	public void onRightButtonClick(View v) {
		// The URL and id travel under the keys EXTRA_OPEN_URL and EXTRA_COMPANY_ID. With no
		// context, nothing starts and the dialog stays open.
		Context context = v.getContext();
		if (context != null) {
			Intent intent = new Intent(context,
					EnterCompanyWebViewActivity.class);
			intent.putExtra("EXTRA_OPEN_URL", mCompanyUrl);
			intent.putExtra("EXTRA_COMPANY_ID", mCompanyId);
			context.startActivity(intent);
			dismiss();
		}

	}

}
