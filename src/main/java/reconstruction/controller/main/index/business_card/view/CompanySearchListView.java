/*
 * Lists company names from a search, with pull refresh and load more, paged against a total count.
 * Callers set the total with setTotalCount, pass the first page to setList and pass later pages to
 * addList. After each setList the view marks itself fully loaded once the row count reaches that
 * total. Each row is a single-line TextView showing the card's name with a right arrow drawable.
 */
package reconstruction.controller.main.index.business_card.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.controller.main.index.business_card.model.CompanyBusinessCardBean;
import reconstruction.utils.ListUtils;
import reconstruction.view.base.SingleLayoutListView;

/**
 * 查找界面的公司列表
 * 
 */
public class CompanySearchListView extends SingleLayoutListView {

	/**
	 * Created by the first setList call; getItem returns null until then.
	 */
	private SearchAdapter mSearchAdapter;

	/**
	 * 总数量
	 */
	private int mTotalCount;

	public CompanySearchListView(Context pContext) {
		this(pContext, null);
	}

	public CompanySearchListView(Context pContext, AttributeSet pAttrs) {
		this(pContext, pAttrs, 0);

	}

	public CompanySearchListView(Context pContext, AttributeSet pAttrs,
			int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		// Refresh and load more are enabled here, and both shorter constructors chain into this
		// one, so every construction path enables them.
		setCanRefresh(true);
		setCanLoadMore(true);
	}

	/**
	 * @return mTotalCount
	 */
	public int getTotalCount() {
		return mTotalCount;
	}

	public CompanyBusinessCardBean getItem(int position) {
		return mSearchAdapter == null ? null : mSearchAdapter.getItem(position);
	}

	/**
	 * @param pTotalCount
	 *            要设置的 totalCount
	 */
	public void setTotalCount(int pTotalCount) {
		this.mTotalCount = pTotalCount;
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setList(List<CompanyBusinessCardBean> list) {
		if (mSearchAdapter == null) {
			mSearchAdapter = new SearchAdapter(list);
			setAdapter(mSearchAdapter);
		} else {
			mSearchAdapter.setList(list);
			mSearchAdapter.notifyDataSetChanged();
		}

		// 判断是否加载完毕
		boolean isLoadAll = ListUtils.getCount(list) >= mTotalCount;
		// This uses the total as it stood before the call, so setTotalCount must come first. With
		// a total of 25, 20 rows keep load more active and 25 rows stop it. With the default total
		// of 0, any list counts as fully loaded.
		setIsLoadAll(isLoadAll);
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	public void addList(List<CompanyBusinessCardBean> list) {
		// If there is no adapter yet, or its list is null, the new page simply becomes the list.
		List<CompanyBusinessCardBean> tmpList = mSearchAdapter == null ? null
				: mSearchAdapter.getList();
		if (tmpList == null) {
			setList(list);
		} else {
			if (!ListUtils.isEmpty(list)) {
				// The page is appended in place to the adapter's own list, which is the list
				// object an earlier setList received. setList then refreshes the rows and rechecks
				// the total. An empty page changes nothing, not even the load-all flag.
				tmpList.addAll(list);
				setList(tmpList);
			}
		}

	}

	private class SearchAdapter extends BaseAdapter {

		private List<CompanyBusinessCardBean> mList;
		private LayoutInflater mInflater;
		private int mCompanyNameColor;
		private int mCompanyNameTS;
		private Drawable mArrowRightDrawable;

		public SearchAdapter(List<CompanyBusinessCardBean> list) {
			mList = list;
			mInflater = LayoutInflater.from(getContext());
			mCompanyNameColor = getResources().getColor(R.color.gray_ff343434);
			mCompanyNameTS = getResources().getDimensionPixelSize(
					R.dimen.sun_textsize_16);
			mArrowRightDrawable = getResources().getDrawable(R.drawable.arrow_right);
			// setCompoundDrawables draws with the drawable's existing bounds, so the intrinsic
			// size is set once here. The single drawable instance is then shared by every row.
			mArrowRightDrawable.setBounds(0, 0, mArrowRightDrawable.getIntrinsicWidth(),
					mArrowRightDrawable.getIntrinsicHeight());
		}

		/**
		 * @return mList
		 */
		public List<CompanyBusinessCardBean> getList() {
			return mList;
		}

		/**
		 * @param pList
		 *            要设置的 list
		 */
		public void setList(List<CompanyBusinessCardBean> pList) {
			this.mList = pList;
		}

		@Override
		public int getCount() {
			return ListUtils.getCount(mList);
		}

		@Override
		public CompanyBusinessCardBean getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// Styling is applied only when a row is inflated; recycled rows keep it, and only the
			// text changes.
			if (convertView == null) {
				textView = (TextView) mInflater.inflate(R.layout.textview,
						null);
				textView.setSingleLine(true);
				textView.setTextColor(mCompanyNameColor);
				// getDimensionPixelSize already returned pixels, so the size is set in px units to
				// avoid scaling it again.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCompanyNameTS);
				textView.setCompoundDrawables(null, null, mArrowRightDrawable, null);
				textView.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				textView = (TextView) convertView;
			}

			CompanyBusinessCardBean cardBean = getItem(position);
			if (cardBean != null) {
				textView.setText(cardBean.getName());
				convertView = textView;
			}
			return convertView;
		}
	}
}
