/*
 * Search screen for company business cards built on SearchBaseActivity. It hosts a
 * CompanySearchFragment in the base layout's container, sets the input hint, reports its search
 * type and forwards every entered key to the fragment.
 */
package reconstruction.controller.main.index.business_card.activity;

import android.os.Bundle;
import android.view.View;

import com.garratia.sun.R;

import reconstruction.controller.main.index.business_card.fragment.CompanySearchFragment;
import reconstruction.controller.shared.SearchBaseActivity;

/**
 * <p>
 * 企业名片查询页面
 * </p>
 */
public class CompanySearchActivity extends SearchBaseActivity {
	
	/**
	 * 搜索类型
	 */
	private static final String KEY_COMPANY_COMPANY_BUSINESS_CARD = "KEY_COMPANY_COMPANY_BUSINESS_CARD";
	/**
	 * 企业查询Fragment
	 */
	private CompanySearchFragment mSearchFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looking the fragment up first reuses the one the fragment manager restored after
		// recreation instead of adding a second one.
		mSearchFragment = (CompanySearchFragment) getSupportFragmentManager().findFragmentById(R.id.activity_search_base_fragmentContainer);
		setSearchETHint(getString(R.string.input_companyName_search));
		// The fragment is created or restored here, before any search can run, because startSearch forwards
		// every key to it.
		if (mSearchFragment == null) {
			mSearchFragment = new CompanySearchFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.activity_search_base_fragmentContainer, mSearchFragment).commit();
		}
	}

	/**
	 * The base class receives this key string as the type of the search.
	 */
	@Override
	protected String getSearchType() {
		// 搜索类型
		return KEY_COMPANY_COMPANY_BUSINESS_CARD;
	}

	/**
	 * The key is passed on unchanged; the fragment runs the query.
	 */
	@Override
	protected void startSearch(View v, String key) {
		// 开始搜索
		mSearchFragment.setSearchKey(key);
	}

}
