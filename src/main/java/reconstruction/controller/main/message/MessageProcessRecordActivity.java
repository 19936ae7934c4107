/*
 * Shows the process records passed in by the launching Intent: it loads the record layout, sets
 * the title and hands the serializable extra to the record list view.
 */
package reconstruction.controller.main.message;

import android.os.Bundle;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.view.message.MessageProcessRecordListView;

public class MessageProcessRecordActivity extends BaseActivity {

	public static final String EXTRA_RECORD_LIST = "EXTRA_RECORD_LIST";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_process_record_layout);
		setTitle(R.string.process_record);
		
		MessageProcessRecordListView mRecordListView = (MessageProcessRecordListView) findViewById(R.id.message_process_record_listView);
		// The extra is cast unchecked to a raw List, and getSerializableExtra returns null when
		// the sender omitted it.
		mRecordListView.setList((List)getIntent().getSerializableExtra(EXTRA_RECORD_LIST));
	}
	
}
