/*
 * Shows a screen whose title and body text come from the two intent extras below, using
 * BaseActivity's title bar.
 */
package reconstruction.controller.shared;

import android.os.Bundle;
import android.widget.TextView;

import com.garratia.sun.R;

public class InstructionActivity extends BaseActivity {
	public static final String EXTRA_INSTRUCTION_CONTENT = "EXTRA_INSTRUCTION_CONTENT";
	public static final String EXTRA_TITILE_NAME = "EXTRA_TITILE_NAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insturction_activity_layout);
		// Must run after setContentView, because the center title slot exists only once the layout
		// is inflated.
		setTitle(getIntent().getStringExtra(EXTRA_TITILE_NAME));
		((TextView)findViewById(R.id.instruction_activity_instruction)).setText(getIntent().getCharSequenceExtra(EXTRA_INSTRUCTION_CONTENT));
	}
}
