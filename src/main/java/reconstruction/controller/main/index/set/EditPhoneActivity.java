/*
 * Shows the phone list passed in the intent's "phoneList" extra for editing. Tapping the title's
 * save button stores the edited list through SPAgreement, reports RESULT_OK and closes the screen.
 */
package reconstruction.controller.main.index.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.List;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.SPAgreement;
import reconstruction.view.PhoneListView;

/**  
* 编辑手机列表界面 
*/
public class EditPhoneActivity extends BaseActivity 
{
	private List<String> mOriginalList = new ArrayList<String>();
	private PhoneListView mPhoneListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_phone_layout);
		mPhoneListView = (PhoneListView) findViewById(R.id.edit_phone_listView);
		setTitle(R.string.edit_phone);
		addTitleRightButton(R.string.save);
		
		List<String> list = getIntent().getStringArrayListExtra("phoneList");
		// The extra is required, because addAll throws on a null list.
		mOriginalList.addAll(list);
		mPhoneListView.setPhoneList(list);
	}
	
	@Override
	protected void onTitleRightButtonClick(View v) 
	{
		super.onTitleRightButtonClick(v);
		// Whatever the list view holds at this moment is saved as it is. The caller can check for
		// RESULT_OK to reload its copy.
		List<String> list = mPhoneListView.getPhoneList();
		SPAgreement sp = SPAgreement.getInstance(this);
		sp.saveMyPhoneList(list);
		Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		mOriginalList.clear();
	}
}
