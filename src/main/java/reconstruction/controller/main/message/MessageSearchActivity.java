/*
 * Searches the messages of one folder, whose type comes from the launching Intent. Each search
 * replaces the result area with a MessageFragment filtered by the key, and the folder type also
 * picks the search-type code this screen reports.
 */
package reconstruction.controller.main.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garratia.sun.R;

import reconstruction.controller.main.message.fragment.MessageFragment;
import reconstruction.controller.shared.SearchBaseActivity;

public class MessageSearchActivity extends SearchBaseActivity {

	public static final String EXTRA_MESSAGE_TYPE = "EXTRA_MESSAGE_TYPE";
	private int mMessageType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the folder type is set before base-class setup runs. A
		// missing extra falls back to the receive folder.
		mMessageType  = getIntent().getIntExtra(EXTRA_MESSAGE_TYPE, MessageMainActivity.MESSAGE_TYPE_RECEIVE);
		super.onCreate(savedInstanceState);
		setSearchETHint(null);
		setCompoundDrawables(null, null, null, null);
	}
	
	@Override
	protected void startSearch(View view, String key) {
		// Replace, not add, so each new search discards the previous result fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_search_base_fragmentContainer, 
				MessageFragment.getInstance(mMessageType, key, true)).commit();
	}
	
	@Override
	protected void switchListView(ImageView hintIV, boolean isShowHistory) {
		super.switchListView(hintIV, isShowHistory);
		if (isShowHistory) {
			hintIV.setImageResource(R.drawable.message_search_hint);
		} else {
			hintIV.setImageResource(R.drawable.no_data_hint);
		}
	}
	
	@Override
	protected String getSearchType() {
		String type = null;
		// A type outside the four folders leaves type null. For example, MESSAGE_TYPE_SENT yields
		// "11".
		switch (mMessageType) {
			case MessageMainActivity.MESSAGE_TYPE_RECEIVE:
				type = "10";
				break;
			case MessageMainActivity.MESSAGE_TYPE_SENT :
				type = "11";
				break;
			case MessageMainActivity.MESSAGE_TYPE_DRAFT :
				type = "12";
				break;
			case MessageMainActivity.MESSAGE_TYPE_RECYCLE :
				type = "13";
				break;

		}
		return type;
	}
	
}
