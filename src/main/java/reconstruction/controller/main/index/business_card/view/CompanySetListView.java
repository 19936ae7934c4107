/*
 * Settings list of company cards inside a non-scrolling list view, where each row shows the
 * company name, a sticky label and an on/off switch. Tapping the switch flips both the view's
 * selected state and the card's open flag. Tapping the sticky label on any row but the first moves
 * that card to the front of the adapter's list and redraws. Both edits change the list and beans
 * passed to setList directly, so getList returns the same objects with their new order and flags.
 */
package reconstruction.controller.main.index.business_card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garratia.sun.R;

import java.util.List;

import reconstruction.controller.main.index.business_card.model.CompanyBusinessCardBean;
import reconstruction.utils.ListUtils;
import reconstruction.view.base.NoScrollListView;

public class CompanySetListView extends NoScrollListView {
	private SetAdapter mSetAdapter;

	public CompanySetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompanySetListView(Context context) {
		super(context);
	}

	public CompanySetListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setList(List<CompanyBusinessCardBean> list) {
		// The first call creates and attaches the adapter; later calls swap its list and redraw.
		if (mSetAdapter == null) {
			mSetAdapter = new SetAdapter(list);
			setAdapter(mSetAdapter);
		} else {
			mSetAdapter.setCardList(list);
			mSetAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public List<CompanyBusinessCardBean> getList() {
		return mSetAdapter == null ? null : mSetAdapter.getCardList();
	}

	private class SetAdapter extends BaseAdapter {

		private List<CompanyBusinessCardBean> cardList;
		private LayoutInflater mInflater;
		private int mFirstStickyColor;
		private int mOtherStickyColor;

		public SetAdapter(List<CompanyBusinessCardBean> cards) {
			cardList = cards;
			mInflater = LayoutInflater.from(getContext());
			// The first row's sticky label uses the gray colour and all other rows use the blue
			// one.
			mFirstStickyColor = getResources().getColor(R.color.gray_ff999999);
			mOtherStickyColor = getResources().getColor(R.color.blue_ff5cafe4);
		}

		/**
		 * @return 获取 cardList
		 * 
		 */
		public List<CompanyBusinessCardBean> getCardList() {
			return cardList;
		}

		/**
		 * @param pCardList
		 *            要设置的 cardList
		 */
		public void setCardList(List<CompanyBusinessCardBean> pCardList) {
			this.cardList = pCardList;
		}

		@Override
		public int getCount() {
			return ListUtils.getCount(cardList);
		}

		@Override
		public CompanyBusinessCardBean getItem(int position) {
			return cardList == null ? null : cardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_company_business_card_set_layout, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CompanyBusinessCardBean cardBean = getItem(position);
			if (cardBean != null) {
				// 设置公司名
				holder.mCompanyNameTV.setText(cardBean.getName());

				// 设置不同颜色
				if (position == 0) {
					holder.mStickyTV.setOnClickListener(null);
					holder.mStickyTV.setTextColor(mFirstStickyColor);
				} else {
					holder.mStickyTV
							.setOnClickListener(new OnStickyClickListener(
									cardBean));
					holder.mStickyTV.setTextColor(mOtherStickyColor);
				}

				// 设置开关
				holder.mSwitchIV.setSelected(cardBean.isOpen());
				holder.mSwitchIV.setOnClickListener(new OnSwitchClickListener(
						cardBean));
			}

			return convertView;
		}

		private class ViewHolder {

			@ViewInject(R.id.item_company_business_card_set_companyName)
			private TextView mCompanyNameTV;

			@ViewInject(R.id.item_company_business_card_set_stickyTV)
			private TextView mStickyTV;

			@ViewInject(R.id.item_company_business_card_set_switchIV)
			private ImageView mSwitchIV;
		}

		/**
		 * 改变开关状态
		 */
		private class OnSwitchClickListener implements View.OnClickListener {

			private CompanyBusinessCardBean cardBean;

			public OnSwitchClickListener(CompanyBusinessCardBean cardBean) {
				this.cardBean = cardBean;
			}

			@Override
			public void onClick(View v) {
				// The view state and the bean's flag change together, so the row matches the data
				// without a redraw.
				if (v.isSelected()) {
					v.setSelected(false);
					cardBean.setIsOpen(false);
				} else {
					v.setSelected(true);
					cardBean.setIsOpen(true);
				}
			}
		}

		/**
		 * 置顶点击事件
		 */
		private class OnStickyClickListener implements View.OnClickListener {

			private CompanyBusinessCardBean cardBean;

			public OnStickyClickListener(CompanyBusinessCardBean cardBean) {
				this.cardBean = cardBean;
			}

			@Override
			public void onClick(View v) {
				// remove drops the first element equal to the bean, and add(0, ...) reinserts it
				// at the head, so [A,B,C] with C tapped becomes [C,A,B]. The redraw then gives C
				// the first-row styling.
				if (!ListUtils.isEmpty(cardList)) {
					cardList.remove(cardBean);
					cardList.add(0, cardBean);
					mSetAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
