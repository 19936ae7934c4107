/*
 * Shows a folder path as a horizontal row of inflated breadcrumb items inside one LinearLayout
 * child, and keeps mFolderNameList in step with that row. setList rebuilds the whole row, add
 * appends one entry and removeViewInLayout(int, TextView) drops one; each of these recolors the
 * row so the last item is black and the rest are blue. The caller-supplied TextView is a separate
 * label outside the row: it turns blue when items are added and black once the row empties. Clicks
 * are passed through OnItemClickListener with the index fixed when the item was built.
 */
package reconstruction.view.cabinets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cabinets.bean.ArchiveBean;

import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.ListUtils;

/**
 * @Description:文件夹路径导航,可横向滑动
 */
public class CabinetsPathHScrollView extends HorizontalScrollView{
	private LinearLayout mLinearLayout;
	private List<ArchiveBean> mFolderNameList = new ArrayList<>();//文件夹名称集合
	private OnItemClickListener itemClickListener;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Created on the constructing thread, so its posts run on that thread's looper;
	 * handlerFullScroll relies on it to defer scrolling.
	 */
	private Handler mHandler = new Handler();
	
	public CabinetsPathHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 创建LinearLayout对象  
		mLinearLayout = new LinearLayout(context);
		// This row is the only child the HorizontalScrollView holds; every breadcrumb item goes
		// into it rather than into this view.
		mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));      
		// 设置线性布局为水平方向  
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 将horizontalScrollView的子元素设置为mLinearLayout  
		addView(mLinearLayout);
		
		mLayoutInflater = LayoutInflater.from(context);
	}
	public CabinetsPathHScrollView(Context context) {
		this(context,null);
	}
	public CabinetsPathHScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * Left empty, so calls of this single-view overload remove nothing; the int overload below
	 * does the real removal.
	 */
	@Override
	public void removeViewInLayout(View view) {
	}
	public void add(ArchiveBean bean, TextView textView){
		// The item view is built before the bean is appended, so its click index comes from
		// ListUtils.getCount on the list as it stood before this entry.
		addView(bean.getDirName(), ListUtils.getCount(mFolderNameList), mFolderNameList.size(), textView);
		// Scrolling is posted rather than run now, so it happens after this call has added the
		// item and the newest crumb ends up in view.
		handlerFullScroll(View.FOCUS_RIGHT);
		mFolderNameList.add(bean);
	}
	public void removeViewInLayout(int position, TextView txt){
		// List.remove throws IndexOutOfBoundsException for a position outside the list, before any
		// view is touched.
		mFolderNameList.remove(position);
		int count = mLinearLayout.getChildCount();
		// A view is removed only when a child exists at that index, and then the colors are
		// recomputed; for example, removing index 2 of three leaves index 1 black and index 0
		// blue.
		if(count > position){
			View view = mLinearLayout.getChildAt(position);
			if(view != null){
				mLinearLayout.removeView(view);
			}
			
			int remainingCount = mLinearLayout.getChildCount();
			if(remainingCount < 1){
				txt.setTextColor(getResources().getColor(R.color.black));
			}else{
				for (int i = 0; i < remainingCount; i++) {
					View v = mLinearLayout.getChildAt(i);
					TextView tv = (TextView)(v.findViewById(R.id.cabinets_navigation_text));
					if(i== remainingCount-1){
						tv.setTextColor(getResources().getColor(R.color.black));
					}else{
						tv.setTextColor(getResources().getColor(R.color.blue_ff00a0e9));
					}
				}
			}
		}
	}
	public void handlerFullScroll(final int direction){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				fullScroll(direction);
			}
		});
	}
	public void setList(List<ArchiveBean> list, TextView textView){
		// Stores the caller's list object itself, so later add and removeViewInLayout calls change
		// that same list.
		this.mFolderNameList = list;
		if (mLinearLayout.getChildCount()!=0){
			mLinearLayout.removeAllViews();
		}
		
		// A list that ListUtils.isEmpty rejects leaves the row cleared and skips the scroll.
		if(!ListUtils.isEmpty(list)){
			for (int i = 0; i < list.size(); i++) {
				String folderName = list.get(i).getDirName();
				addView(folderName, i, list.size(), textView);
			}
			handlerFullScroll(View.FOCUS_RIGHT);
		}
	}
	private void addView(String folderName, final int position, int size,TextView textView){
				View convertView = mLayoutInflater.inflate(R.layout.cabinets_navigation_text, null);
				//    创建一个PopuWidow对象    
				final PopupWindow mPopWindow = new PopupWindow(convertView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				TextView folderNameTV = (TextView)convertView.findViewById(R.id.cabinets_navigation_text);
				ImageView view = (ImageView) convertView.findViewById(R.id.image);
				folderNameTV.setText(folderName);
				
				convertView.setOnClickListener(new MyClickListener(position));
				//添加到ScrollView中
				mLinearLayout.addView(convertView);
				// Any added crumb turns the outside label blue; it goes back to black only when
				// removeViewInLayout empties the row.
				textView.setTextColor(getResources().getColor(R.color.blue_ff00a0e9));
				int count = mLinearLayout.getChildCount();
				// Always true right after an add; the loop marks the newest (last) child black and
				// every earlier one blue.
				if(count >= 1){
					for (int i = 0; i < count; i++) {
						View v = mLinearLayout.getChildAt(i);
						TextView tv = (TextView)(v.findViewById(R.id.cabinets_navigation_text));
						if(i== count-1){
							tv.setTextColor(getResources().getColor(R.color.black));
						}else{
							tv.setTextColor(getResources().getColor(R.color.blue_ff00a0e9));
						}
					}
				}
	}
	public interface OnItemClickListener{
		void onItemClick(HorizontalScrollView view, View v,int position);
	}
	/**
	 * Holds the index given when its crumb was built and passes it to itemClickListener; nothing
	 * is sent while no listener is set.
	 */
	private class MyClickListener implements android.view.View.OnClickListener{
		private int mPosition;
		public MyClickListener(int postion){
			this.mPosition = postion;
		}
		@Override
		public void onClick(View v) {
			if(itemClickListener != null){
				itemClickListener.onItemClick(CabinetsPathHScrollView.this, v, mPosition);
			}
		}
	}
	public void setOnItemClickListener(OnItemClickListener listener){
		itemClickListener = listener;
	}
}
