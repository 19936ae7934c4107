/*
 * Base for screens that leave with a cancelled result. The title back area and the hardware back
 * key both set RESULT_CANCELED and call baseFinish. baseFinish runs doBackWork, which by default
 * calls the empty save hook, then hides the soft keyboard and finishes. Subclasses persist state
 * by overriding save.
 */
package com.garratia.sun.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.garratia.sun.R;

public class BaseBackActivity extends KillableActivity {

	protected RelativeLayout vgTitleBack;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
	 */
	protected Handler ui;

	/**
	 * Toggles the soft keyboard with HIDE_NOT_ALWAYS each time it runs.
	 */
	Runnable runner = new Runnable() {
		
		@Override
		public void run() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
        ui = new Handler();	        		
	}	
	/**
	 * Must run after the layout is set; if title_vg_back is absent, no back handling is attached.
	 */
	protected void initBackButton() {
		vgTitleBack = (RelativeLayout) findViewById(R.id.title_vg_back);

		if (vgTitleBack != null) {
			((RelativeLayout) findViewById(R.id.title_vg_back))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setResult(RESULT_CANCELED);
							baseFinish(true);
						}
					});
			vgTitleBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					baseFinish(true);
				}
			});
		}
	}

	protected void afterFinish() {
	}
	
	protected void doBackWork() {
		save();
	}

	protected void save() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED);
			baseFinish(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	void hideIme() {
		InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Needs a focused view with a window token; without one, the keyboard is left as it is.
		if (in != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			in.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void baseFinish(boolean needTransition) {		
		doBackWork();		
		hideIme();
		finish();		
	}

	
}
