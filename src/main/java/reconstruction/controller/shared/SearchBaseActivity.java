/*
 * Runs a search screen whose subclasses perform the actual search, while this class keeps a
 * per-account, per-type list of recent search keys. onCreate binds the views, loads the stored
 * keys into the history list and shows that list. A search from the button or the Enter key swaps
 * the history panel for the fragment container, stores the key and passes it to the subclass
 * through startSearch. Clearing the search text brings the history panel back, and tapping a
 * history row copies its key into the search field. History rows are stored through DBOperator,
 * keyed by the current account and by the value the subclass returns from getSearchType.
 */
package reconstruction.controller.shared;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.dao.DBOperator;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import reconstruction.utils.DialogUtils;
import reconstruction.utils.ListUtils;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view.SearchEditText;

public abstract class SearchBaseActivity extends FragmentActivity implements View.OnClickListener,
		SearchEditText.OnSearchListener, AdapterView.OnItemClickListener {
	/**
	 * Possible return values of getSearchType; each is written to the type column, so each search
	 * screen keeps a separate history.
	 */
	protected static final String SEARCH_TYPE_INBOX = "10";
	protected static final String SEARCH_TYPE_OUTBOX = "11";
	protected static final String SEARCH_TYPE_DRAFTS = "12";
	protected static final String SEARCH_TYPE_RECYCLE  = "13";
	protected ViewGroup mFragmentContainer,mClearHistoryLayout;
	protected ListView mSearchHistoryLV;
	/**
	 * Data behind the history adapter; showSearchHistoryLV may replace it, and onItemClick reads
	 * it by row position, so it must remain the list the adapter was built on.
	 */
	protected ArrayList<String> mSearchHistoryList = new ArrayList<String>();
	protected ImageView mBackIV, mSearchIV;
	private CustomProgressDialog mProgressDialog;
	private SearchEditText mSearchET;
	private TextView mSearchHistoryTV;
	private ImageView mHintIV;
	private DBOperator mDBOperator ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_base_layout);
		// Must be created before showSearchHistoryLV further down, which reads the stored history
		// through it.
		mDBOperator = new DBOperator(this);
		mProgressDialog  = DialogUtils.getProgressDialog(this, getString(R.string.being_load), false, false);
		mFragmentContainer = (ViewGroup) findViewById(R.id.activity_search_base_fragmentContainer);
		mClearHistoryLayout = (ViewGroup) findViewById(R.id.activity_search_base_clearHistory);
		mSearchHistoryLV = (ListView) findViewById(R.id.activity_search_base_searchHistoryLV);
		mSearchHistoryTV = (TextView) findViewById(R.id.activity_search_base_searchHistory);
		mSearchET = (SearchEditText) findViewById(R.id.activity_search_base_headSearchET);
		mSearchIV = (ImageView) findViewById(R.id.activity_search_base_searchButton);
		mBackIV = (ImageView) findViewById(R.id.activity_search_base_titleBack);
		mHintIV = (ImageView) findViewById(R.id.activity_search_base_emptyHint);
		// The ListView shows this hint image in place of the rows whenever the adapter is empty.
		mSearchHistoryLV.setEmptyView(mHintIV);
		// Loads the stored keys and opens in history mode, so getSearchType in the subclass must
		// already work at this point in onCreate.
		showSearchHistoryLV(false);
		mBackIV.setOnClickListener(this);
		mSearchIV.setOnClickListener(this);
		mClearHistoryLayout.setOnClickListener(this);
		mSearchET.setOnSearchListener(this);
		mSearchET.setOnKeyListener(new SearchKeyListener());
		mSearchHistoryLV.setOnItemClickListener(this);
	}

	
	private class SearchKeyListener implements View.OnKeyListener{

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down half of Enter starts a search, so one press searches once;
			// startSearch then receives a null view.
			if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
				clickSearchButton(null);
				return true;
			}
			return false;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_search_base_titleBack:
			finish();
			break;
		case R.id.activity_search_base_searchButton:
			clickSearchButton(v);
			break;
		case R.id.activity_search_base_clearHistory:
			// Deletes every stored key for this account and search type; the call after it empties
			// the in-memory list instead of querying again.
			mDBOperator.delete("search_history_detail", "account = ? and type =?", new String[]{Agreement.getaccount(this),getSearchType()});
			showSearchHistoryLV(true);
			break;
		default:
			break;
		}
	}

	private void clickSearchButton(View v) {
		Editable key = mSearchET.getText();
		// Empty or null text shows a toast and neither saves a key nor searches.
		if (TextUtils.isEmpty(key)) {
			ToastManager.showShort(this, R.string.input_search_key);
		} else {
			// The key is saved before startSearch runs, so the next history load already includes
			// it.
			switchListView(mHintIV,false);
			saveSearchKey(getSearchType(), key.toString());
			startSearch(v, key.toString());
		}
	}
	
	protected abstract void startSearch(View v, String key);
	
	public void onSearch(EditText et, CharSequence key) {
		// Reloads history only when the text is cleared while results are showing; if the history
		// is already visible, nothing is reloaded.
		if(TextUtils.isEmpty(key) && mSearchHistoryLV.getVisibility() != View.VISIBLE){
			showSearchHistoryLV(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.activity_search_base_searchHistoryLV) {
			mSearchET.setText(mSearchHistoryList.get(position));
			// Moves the cursor to the end of the copied key.
			mSearchET.setSelection(mSearchET.getText().length());
		}
	}

	private void showSearchHistoryLV(boolean isClear){
		mProgressDialog.show();
		if(isClear){
			mSearchHistoryList.clear();
		}else{
			mSearchHistoryList = getSearchKeyHistoryList(getSearchType());
		}
		// Shows every history widget first, then hides the header and clear row when the list is
		// empty, leaving only the empty-view hint; swapping the order would leave them visible.
		switchListView(mHintIV,true);
		if(ListUtils.isEmpty(mSearchHistoryList)){
			mClearHistoryLayout.setVisibility(View.GONE);
			mSearchHistoryTV.setVisibility(View.GONE);
		}
		// A new adapter is set on each call because the list object may have been replaced above.
		mSearchHistoryLV.setAdapter(new ArrayAdapter<String>(this, R.layout.cabinets_only_text_view, R.id.childChildTV,mSearchHistoryList));
		DialogUtils.hideDialog(mProgressDialog);
	}
	
	abstract protected String getSearchType();

	protected void setSearchETHint(CharSequence hint){
		mSearchET.setSearchHint(hint);
	}
	
	protected void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom){
		mSearchET.setCompoundDrawables(left, top, right, bottom);
	}
	
	protected void switchListView(ImageView hintIV, boolean isShowHistory){
		if(isShowHistory){
			mFragmentContainer.setVisibility(View.GONE);
			mSearchHistoryLV.setVisibility(View.VISIBLE);
			hintIV.setVisibility(View.VISIBLE);
			mSearchHistoryTV.setVisibility(View.VISIBLE);
			mClearHistoryLayout.setVisibility(View.VISIBLE);
		}else{
			mFragmentContainer.setVisibility(View.VISIBLE);
			mSearchHistoryLV.setVisibility(View.GONE);
			hintIV.setVisibility(View.GONE);
			mSearchHistoryTV.setVisibility(View.GONE);
			mClearHistoryLayout.setVisibility(View.GONE);
		}
	}
	
	protected void saveSearchKey(String searchType,String searchKey){
		if(!TextUtils.isEmpty(searchType)){
			ArrayList<String> searchHistoryList = getSearchKeyHistoryList(searchType);
			// A key that is already stored is skipped, so it is neither duplicated nor moved.
			if(!searchHistoryList.contains(searchKey)){
				// With five keys already stored for this type, the first one returned is deleted
				// before the sixth is inserted, so the count stays at five.
				if(searchHistoryList.size() >= 5){
					mDBOperator.delete("search_history_detail", "account = ? and type = ? and history = ?", new String[]{Agreement.getaccount(this),searchType,searchHistoryList.get(0)});
					
				}
				String account = Agreement.getaccount(this);
				ContentValues values = new ContentValues();
				values.put("account", account);
				values.put("type", searchType);
				values.put("history", searchKey);
				mDBOperator.saveSearchHistory(values);
			}
		}
	}
	
	protected ArrayList<String> getSearchKeyHistoryList(String searchType){
		String account = Agreement.getaccount(this);
		return mDBOperator.getSearchHistory(account, searchType);
	}
}
