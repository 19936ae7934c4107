/*
 * Refreshable list for arranging home-page function modules, reusing the company card settings row
 * layout: each row shows a module name, a sticky label and a show/hide switch. The switch stores
 * isShow 0 when selected and 1 when cleared. Tapping the sticky label on a non-first row moves
 * that module to the front, redraws, then renumbers every module's order from its new index. Edits
 * go straight into the list given to setList, which getList hands back.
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

import reconstruction.controller.main.index.business_card.model.FunctionModelBean;
import reconstruction.utils.ListUtils;
import reconstruction.view.base.SingleLayoutListView;

public class HomeFuntionModelListView extends SingleLayoutListView {
	private FunctionModelAdapter mModelAdapter;

	public HomeFuntionModelListView(Context pContext) {
		this(pContext, null);
	}

	public HomeFuntionModelListView(Context pContext, AttributeSet pAttrs) {
		this(pContext, pAttrs, 0);
	}

	public HomeFuntionModelListView(Context pContext, AttributeSet pAttrs,
			int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		// Only refresh is enabled here; load more is never switched on.
		setCanRefresh(true);
	}

	/**
	 * 设置数据
	 * 
	 * @param modelList
	 */
	public void setList(List<FunctionModelBean> modelList) {
		// The first call creates and attaches the adapter; later calls swap its list and notify
		// it.
		if (mModelAdapter == null) {
			mModelAdapter = new FunctionModelAdapter(modelList);
			setAdapter(mModelAdapter);
		} else {
			mModelAdapter.setModelList(modelList);
			mModelAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public List<FunctionModelBean> getList() {
		return mModelAdapter == null ? null : mModelAdapter.getModelList();
	}

	private class FunctionModelAdapter extends BaseAdapter {

		private List<FunctionModelBean> modelList;
		private LayoutInflater mInflater;
		private int mFirstStickyColor;
		private int mOtherStickyColor;

		public FunctionModelAdapter(List<FunctionModelBean> modelList) {
			this.modelList = modelList;
			mInflater = LayoutInflater.from(getContext());
			mFirstStickyColor = getResources().getColor(R.color.gray_ff999999);
			mOtherStickyColor = getResources().getColor(R.color.blue_ff5cafe4);
		}

		/**
		 * @return 获取 modelList
		 * 
		 */
		public List<FunctionModelBean> getModelList() {
			return modelList;
		}

		/**
		 * @param pModelList
		 *            要设置的 modelList
		 */
		public void setModelList(List<FunctionModelBean> pModelList) {
			this.modelList = pModelList;
		}

		@Override
		public int getCount() {
			return ListUtils.getCount(modelList);
		}

		@Override
		public FunctionModelBean getItem(int position) {
			return modelList == null ? null : modelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are built from the company settings layout, whose name field here holds the
			// module name.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_company_business_card_set_layout, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FunctionModelBean modelBean = getItem(position);
			if (modelBean != null) {
				// 设置模块名称
				holder.mModelNameTV.setText(modelBean.getName());

				// 设置状态
				holder.mSwitchIV.setSelected(modelBean.getIsShow() == 0);
				
				// 设置不同颜色
				if (position == 0) {
					holder.mStickyTV.setOnClickListener(null);
					holder.mStickyTV.setTextColor(mFirstStickyColor);
				} else {
					holder.mStickyTV
							.setOnClickListener(new OnStickyClickListener(
									modelBean));
					holder.mStickyTV.setTextColor(mOtherStickyColor);
				}
				// 设置开关
				holder.mSwitchIV
						.setOnClickListener(new OnSwitchClickListener(modelBean));
			}

			return convertView;
		}

		// 刷新模块的排序Order
		private void updateOrder() {
			// Each bean's order becomes its index, so after moving C to the front of [A,B,C] the
			// orders read C=0, A=1, B=2. Null entries are skipped but still take up an index.
			if (!ListUtils.isEmpty(modelList)) {
				int size = getCount();
				for (int i = 0; i < size; i++) {
					FunctionModelBean modelBean = modelList.get(i);
					if (modelBean != null) {
						modelBean.setOrder(i);
					}
				}
			}
		}

		private class ViewHolder {

			@ViewInject(R.id.item_company_business_card_set_companyName)
			private TextView mModelNameTV;

			@ViewInject(R.id.item_company_business_card_set_stickyTV)
			private TextView mStickyTV;

			@ViewInject(R.id.item_company_business_card_set_switchIV)
			private ImageView mSwitchIV;
		}

		/**
		 * 改变开关状态
		 */
		private class OnSwitchClickListener implements View.OnClickListener {

			private FunctionModelBean modelBean;

			public OnSwitchClickListener(FunctionModelBean modelBean) {
				this.modelBean = modelBean;
			}

			@Override
			public void onClick(View v) {
				// The stored flag follows the new switch state: turning off stores 1 and turning
				// on stores 0, matching the 0 test in getView that draws the switch.
				if (v.isSelected()) {
					v.setSelected(false);
					// 设置状态
					modelBean.setIsShow(FILAG_CLOSE);
				} else {
					v.setSelected(true);
					// 设置状态
					modelBean.setIsShow(FLAG_OPEN);
				}
			}
		}

		/**
		 * 置顶点击事件
		 */
		private class OnStickyClickListener implements View.OnClickListener {

			private FunctionModelBean modelBean;

			public OnStickyClickListener(FunctionModelBean modelBean) {
				this.modelBean = modelBean;
			}

			@Override
			public void onClick(View v) {
				// The module is removed by equality and reinserted at index 0.
				// notifyDataSetChanged runs before updateOrder, which is harmless because getView
				// never reads the order.
				if (!ListUtils.isEmpty(modelList)) {
					modelList.remove(modelBean);
					modelList.add(0, modelBean);
					mModelAdapter.notifyDataSetChanged();
					updateOrder();
				}
			}
		}

		/**显示模块*/
		private final int FLAG_OPEN = 0;
		
		/**关闭模块*/
		private final int FILAG_CLOSE = 1;
	}

}
