/*
 * Lets the user edit one personal-info field, chosen by the launching intent, then stores it
 * locally and posts the full profile to the server. onCreate wires the views and calls init, which
 * fills the text box from EXTRA_CURRENT_INFO and sets the title, hint and keyboard type from
 * EXTRA_EDIT_TYPE. The confirm button leads to clickDetermineButton, which checks connectivity,
 * emptiness and a per-field length or format rule, writes the value through SPAgreement and then
 * calls uploadUserInfo. The upload reads every field back from SPAgreement, so it carries the
 * value just saved together with the ones saved earlier. The callback hides the progress dialog
 * and closes the screen on a success code.
 */
package reconstruction.controller.main.index.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.CustomEditText;
import reconstruction.view.CustomProgressDialog;

public class EditInfoActivity extends PersonalInfoBaseActivity implements TextWatcher
{
	/**
	 * Intent keys for the text shown for editing and for the field selector, which is compared
	 * against the EDIT_ constants inherited from the base class.
	 */
	public static final String EXTRA_CURRENT_INFO = "EXTRA_CURRENT_INFO";
	public static final String EXTRA_EDIT_TYPE = "EXTRA_EDIT_TYPE";
	
	/**
	 * Limits apply to the raw string length. Company and position reject a length equal to the
	 * limit, allowing at most 29 and 49 characters, while address rejects only longer input and
	 * allows at most 30.
	 */
	private static final int MAX_LENGTH_COMPANY = 30;
	private static final int MAX_LENGTH_POSITION = 50;
	private static final int MAX_LENGTH_ADDRESS = 30;
	
	/**
	 * Field being edited, read from EXTRA_EDIT_TYPE; it is 0 when the extra is absent.
	 */
	private int mEditType;
	private CustomEditText mEditInfoET;
	private TextView mEditHintTV;
	private ImageView mInfoDeleteIV;
	
	private SPAgreement mSpAgreement = null;
	/**
	 * Shown for the upload and hidden in both callback branches.
	 */
	private CustomProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_info_activity_layout);
		mSpAgreement = SPAgreement.getInstance(this);
		mProgressDialog = DialogUtils.getProgressDialog(this, getString(R.string.being_upload), true, false);
		mEditInfoET = (CustomEditText) findViewById(R.id.edit_info_editText);
		mEditHintTV = (TextView) findViewById(R.id.edit_info_hint);
		mInfoDeleteIV = (ImageView) findViewById(R.id.edit_info_delete);
		TextView mDetermineTV = addTitleRightButton(R.string.determine);
		
		mInfoDeleteIV.setOnClickListener(this);
		mDetermineTV.setOnClickListener(this);
		// The watcher is added before init() so the initial text from the intent also shows the
		// delete icon.
		mEditInfoET.addTextChangedListener(this);
		init();
	}
	
	private void init()
	{
		int titleResId;
		int hintResId;
		Intent intent = getIntent();
		mEditInfoET.setText(intent.getStringExtra(EXTRA_CURRENT_INFO));
		// Moves the cursor to the end of the prefilled text; with no extra the text is empty and
		// the position is 0.
		mEditInfoET.setSelection(mEditInfoET.getText().length());
		mEditType = intent.getIntExtra(EXTRA_EDIT_TYPE, 0);
		
		switch (mEditType)
		{
		case EDIT_COMPANY:
			titleResId = R.string.change_units;
			hintResId = R.string.input_units;
			break;
		case EDIT_POSITION:
			titleResId = R.string.change_position;
			hintResId = R.string.input_position;
			break;
		case EDIT_EMAIL:
			titleResId = R.string.change_email;
			hintResId = R.string.input_email;
			// Only email and zip code change the keyboard type; the other fields keep the layout's
			// default.
			mEditInfoET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case EDIT_FAX:
			titleResId = R.string.change_fax;
			hintResId = R.string.input_fax;
			break;
		case EDIT_ADDRESS:
			titleResId = R.string.change_address;
			hintResId = R.string.input_address;
			break;
		case EDIT_ZIP_CODE:
			titleResId = R.string.change_zipCode;
			hintResId = R.string.input_zipCode;
			mEditInfoET.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		// An unknown type leaves the title and hint unset. clickDetermineButton then skips the
		// local save but still uploads.
		default:
			return;
		}
		
		setTitle(titleResId);
		mEditHintTV.setText(hintResId);
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.edit_info_delete:
			// Clearing the text triggers afterTextChanged, which hides this delete icon.
			mEditInfoET.setText(null);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onTitleRightButtonClick(View v)
	{
		clickDetermineButton(v);
	}
	
	/**
	 * 单击确定按钮时
	 */
	private void clickDetermineButton(View v)
	{
		Editable editable =  mEditInfoET.getText();
		// Checks run in order: network, then emptiness, then the field rule, so only the first
		// failure is reported.
		if (!HttpAgreement.isConnect(this))
		{
			Toast.makeText(this, R.string.network_link_unavailable, Toast.LENGTH_SHORT).show();
		} else
		if (TextUtils.isEmpty(editable))
		{
			Toast.makeText(this, "亲！请输入信息！", Toast.LENGTH_SHORT).show();
		} else
		{
			// Each case validates the text, then saves it under its own SPAgreement key, and any
			// failure returns before the upload. Example: a 30-character company name fails
			// because 30 >= 30, so nothing is stored or sent.
			String info = editable.toString();
			switch (mEditType)
			{
			case EDIT_COMPANY:				//单位
				if (info.length() >= MAX_LENGTH_COMPANY)
				{
					Toast.makeText(this, "亲！您的所属单位太长了，空间放不下哦！", Toast.LENGTH_LONG).show();
					return;
				}
				if (!mSpAgreement.putString("%s_KEY_COMPANY", info))
				{
					showSaveFailure();
					return;
				}
				break;
			case EDIT_POSITION:			//职位
				if (info.length() >= MAX_LENGTH_POSITION)
				{
					Toast.makeText(this, "亲！您的职位太长了，空间放不下哦！", Toast.LENGTH_LONG).show();
					return;
				}
				if (!mSpAgreement.putString("%s_KEY_POSITION", info))
				{
					showSaveFailure();
					return;
				}
				break;
			case EDIT_EMAIL:				//邮箱
				if (!StringUtils.isEmail(info))
				{
					Toast.makeText(this, "请输入正确邮箱地址！", Toast.LENGTH_LONG).show();
					return;
				}
				if (!mSpAgreement.putString("%s_KEY_EMAIL", info))
				{
					showSaveFailure();
					return;
				}
				break;
			case EDIT_FAX:				//传真
				if (!StringUtils.isFax(info))
				{
					Toast.makeText(this, "请输入正确的传真号码！", Toast.LENGTH_LONG).show();
					return;
				}
				if (!mSpAgreement.putString("%s_KEY_FAX", info))
				{
					showSaveFailure();
					return;
				}
				break;
			case EDIT_ADDRESS:			//地址
				if (info.length() > MAX_LENGTH_ADDRESS)
				{
					Toast.makeText(this, "亲！您的单位地址太长了，空间放不下哦！", Toast.LENGTH_LONG).show();
					return;
				}
				if (!mSpAgreement.putString("%s_KEY_COMPANY_ADDRESS", info))
				{
					showSaveFailure();
					return;
				}
				break;
			case EDIT_ZIP_CODE:			//邮政编号	
				if (!StringUtils.isZipCode(info))
				{
					Toast.makeText(this, "请输入正确的邮编号！", Toast.LENGTH_LONG).show();
					return;
				}
				if (!mSpAgreement.putString("%s_KEY_ZIP_CODE", info))
				{
					showSaveFailure();
					return;
				}
				break;
			default:
				break;
			}
			// Reached after a successful save, or directly when mEditType matches no case.
			uploadUserInfo();
		}
	}
	
	/**
	 * 显示保存失败提示
	 */
	private void showSaveFailure()
	{
		ToastManager.showShort(this, R.string.save_failure);
	}
	
	/**
	 * 完善个人信息接口 
	 */
	private void uploadUserInfo()
	{
		// The callback hides this dialog when the request ends.
		mProgressDialog.show();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceUtils.getImei(this));
		requestParams.addBodyParameter("version", "1.10.2.10.0");
		requestParams.addBodyParameter("tokenid", "");
		// The membership number and password supply the account and the derived code. The profile
		// fields are read from SPAgreement rather than from the text box, so every field is sent,
		// not just the edited one.
		requestParams.addBodyParameter("username", mSpAgreement.getMembershipNum());
		requestParams.addBodyParameter("pwd", mSpAgreement.getPassWord());
		requestParams.addBodyParameter("code", HttpAgreement.getCode(this, mSpAgreement.getMembershipNum(), mSpAgreement.getPassWord()));
		requestParams.addBodyParameter("name", mSpAgreement.getUserName());
		requestParams.addBodyParameter("mobile", mSpAgreement.getBoundMobileNum());
		requestParams.addBodyParameter("position", mSpAgreement.getString("%s_KEY_POSITION"));
		requestParams.addBodyParameter("email", mSpAgreement.getString("%s_KEY_EMAIL"));
		requestParams.addBodyParameter("corpName", mSpAgreement.getString("%s_KEY_COMPANY"));
		requestParams.addBodyParameter("fax", mSpAgreement.getString("%s_KEY_FAX"));
		requestParams.addBodyParameter("address", mSpAgreement.getString("%s_KEY_COMPANY_ADDRESS"));
		requestParams.addBodyParameter("postcode", mSpAgreement.getString("%s_KEY_ZIP_CODE"));
		
		mHttpUtils.httpPost("https://api.example/SunInterface/perfectUserInfo.do?", requestParams, callBack);
	}
	
	/**
	 * Handles the response to uploadUserInfo.
	 */
	private CallBack<String> callBack = new CallBack<String>()
	{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			super.onSuccess(responseInfo);
			DialogUtils.hideDialog(mProgressDialog);
			// Only a parsed object whose code equals RESULT_CODE_SUCCESS shows the success toast
			// and finishes. Any other code, or a JSONException, leaves the screen open with the
			// dialog already hidden.
			JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
			if (jsonObject != null)
			{
				try
				{
					int code = jsonObject.getInt("code");
					if (code == JSONUtils.RESULT_CODE_SUCCESS)
					{
						Toast.makeText(EditInfoActivity.this, "个人信息修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onFailure(HttpException error, String msg)
		{
			super.onFailure(error, msg);
			// On a transport failure the value saved locally in clickDetermineButton stays stored.
			DialogUtils.hideDialog(mProgressDialog);
			Toast.makeText(EditInfoActivity.this, "个人信息修改失败", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}

	@Override
	public void afterTextChanged(Editable s)
	{
		// The delete icon is visible only while there is text.
		if (TextUtils.isEmpty(s))
		{
			mInfoDeleteIV.setVisibility(View.GONE);
		} else
		{
			mInfoDeleteIV.setVisibility(View.VISIBLE);
		}
	}
}
