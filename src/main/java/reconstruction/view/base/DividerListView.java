package reconstruction.view.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import reconstruction.utils.ListUtils;

/**
 * ListView with Divider, extends SwipeListView <br>
 * Can add divider that has different height of item by manual, with <br>
 * addDividerIndex(index) or setDividerIndex(index) <br>
 */
public class DividerListView extends SwipeListView {
	
	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	private ArrayList<Integer> mDividerIndexList = new ArrayList<Integer>();

	public DividerListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		init(pContext);
	}

	public DividerListView(Context pContext, AttributeSet pAttrs) {
		this(pContext, pAttrs, 0);
	}

	public DividerListView(Context pContext) {
		this(pContext, null);
	}
	
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private void init(Context context) {
	}
	
	private View getDividerView(){
		final Resources resources = getResources();
		DividerView dividerView = new DividerView(this.getContext());
		dividerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				resources.getDimensionPixelOffset(R.dimen.sun_17)));
		dividerView.setBackgroundColor(resources.getColor(R.color.gray_fff7f7f7));
		return dividerView;
	}
	
	private class DividerView extends View{

		public DividerView(Context context) {
			super(context);
		}
		
	}
	
	public abstract class DividerBaseAdapter extends BaseAdapter{
		
		protected List<?> list;
		
		private Comparator comparator = new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs > rhs ? 1 : lhs < rhs ? -1 : 0;
			}
		};
		
		public DividerBaseAdapter(List<?> list){
			this.list = list;
			Collections.sort(mDividerIndexList, comparator);
		}
		
		public List<?> getList(){
			return list;
		}

		public void setList(List<?> list) {
			this.list = list;
			if (!ListUtils.isEmpty(list)) {
				Collections.sort(mDividerIndexList, comparator);
			} else {
				mDividerIndexList.clear();
			}
		}
		
		@Override
		public final int getCount() {
			return ListUtils.getCount(list) + ListUtils.getCount(mDividerIndexList);
		}

		@Override
		public Object getItem(int position) {
			return position < ListUtils.getCount(list) && list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if(mDividerIndexList.contains(position)){
				v = getDividerView();
			}else{
				if(convertView instanceof DividerView){
					convertView = null;
				}
				position = getActualPosition(position);
				
				convertView = getItemView(position, convertView, parent);
				if(convertView != null) {
					convertView.setOnClickListener(new MyClickListener(position));
					convertView.setOnLongClickListener(new MyLongClickListener(position));
				}
				v = convertView;
			}
			return v;
		}

		public abstract View getItemView(int position, View convertView, ViewGroup parent);
		
		/**
		 * Reports clicks with the position that excludes dividers
		 */
		private class MyClickListener implements OnClickListener{
			
			private int position;
			
			public MyClickListener(int position) {
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				if(onItemClickListener != null) {
					onItemClickListener.onItemClick(DividerListView.this, v, position, getItemId(position));
				}
			}
		}
		
		/**
		 * Reports long clicks with the position that excludes dividers
		 */
		private class MyLongClickListener implements OnLongClickListener{

			private int position;
			
			public MyLongClickListener(int position) {
				this.position = position;
			}
			
			@Override
			public boolean onLongClick(View v) {
				if(onItemLongClickListener != null) {
					onItemLongClickListener.onItemLongClick(DividerListView.this, v, position, getItemId(position));
				}
				return false;
			}
		}
	}

	/**
	 * Add a divider
	 * 
	 * @param index
	 *            The position that should add divider
	 * @see #setDividerIndex(int)
	 */
	public void addDividerIndex(int index) {
		mDividerIndexList.add(index + ListUtils.getCount(mDividerIndexList));
	}
	
	/**
	 * Clear all divider first, then add a divider
	 * 
	 * @param index
	 *            The position that should add divider
	 * @see #addDividerIndex(int)
	 */
	public void setDividerIndex(int index) {
		mDividerIndexList.clear();
		mDividerIndexList.add(Integer.valueOf(index));
	}
	
	/**
	 * Clear all divider
	 * 
	 * @see #setDividerIndex(int)
	 */
	public void clearDividerIndex() {
		mDividerIndexList.clear();
	}

	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		if(!this.isLongClickable()) {
			this.setLongClickable(true);
		}
		onItemLongClickListener = listener;
	}

	@SuppressWarnings("boxing")
	private int getActualPosition(int position) {
		if (ListUtils.getCount(mDividerIndexList) != 0 && position >= mDividerIndexList.get(0)) {
			if (position <= mDividerIndexList.get(mDividerIndexList.size() - 1)) {
				int previousDivCount = 0;
				for (Integer index : mDividerIndexList) {
					if (position > index) {
						previousDivCount++;
					} else if(position < index){
						break;
					}
				}
				if (previousDivCount > 0) {
					position -= previousDivCount;
				}
			} else {
				position -= ListUtils.getCount(mDividerIndexList);
			}
		}
		return position;
	}
}
