/*
 * Keeps a wrapping list of contact chips inside rootLinear, with a grey attribute label in row 0.
 * The constructor builds that first row, which setName and getFirstTextView both read. setName
 * replaces any existing chips. For each SelectStaffBean it makes a TextView, gives it a UUID tag,
 * records it in hashMap and positionMap, and adds it to the last row if it fits, otherwise to a
 * new row. The first click on a chip highlights it and adds "  X" to its text. A second click in a
 * row on the same chip removes its entry from nameList and rebuilds everything through
 * removeView(true).
 */
package com.garratia.sun.module.index.notifycation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.bean.SelectStaffBean;
import com.garratia.sun.bean.StaffBean;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;

/**
 * 自定义选择联系人组件
 */
public class CustomContactsComponent implements View.OnClickListener {
	private Context context;
	/**
	 * 显示属性的view
	 */
	private TextView mAttrTV;
	/**
	 * 是否为回复类型，回复类型不可以删除
	 */
	private boolean isReply = false;
	/**
	 * 属性，要显示到自定义View的左上角
	 */
	private String attr;
	/**
	 * 联系人Linear,第一个是属性，其余是选中的联系人
	 */
	private LinearLayout rootLinear;
	/**
	 * 名字的集合
	 */
	private ArrayList<SelectStaffBean> nameList = new ArrayList<SelectStaffBean>();
	/**
	 * 存放索引位置
	 */
	private ConcurrentHashMap<UUID, Integer> positionMap = new ConcurrentHashMap<UUID, Integer>();
	/**
	 * 存放文本框
	 */
	private ConcurrentHashMap<UUID, TextView> hashMap = new ConcurrentHashMap<UUID, TextView>();
	/**
	 * 保存上一次的索引
	 */
	private UUID lastUudid;
	private int textWidth;
	/**
	 * Set in setName when a chip's member number exactly equals the stored membership number;
	 * removeView resets it to false.
	 */
	private boolean isSendSelf = false;
	/**
	 * 白色文字
	 */
	private int mWhiteTextColor;
	/**
	 * 左右的margin值
	 */
	private int mMargin;
	/**
	 * 屏幕的宽度
	 */
	private int mScreenWid;
	/**
	 * 添加按钮的宽度
	 */
	private int mAddButtonWid;

	/**
	 * addButtonWid is taken off the screen width when isContainer works out how much room a row
	 * has.
	 */
	public CustomContactsComponent(Context context, LinearLayout rootLinear,
			String attr, int addButtonWid) {
		this.context = context;
		this.rootLinear = rootLinear;
		this.attr = attr;
		this.mWhiteTextColor = context.getResources().getColor(
				R.color.white_ffffffff);
		this.mMargin = context.getResources().getDimensionPixelOffset(
				R.dimen.sun_5);
		this.mScreenWid = DeviceUtils.getDeviceWid(context);
		this.mAddButtonWid = addButtonWid;
		initFirstLinear();
	}

	public boolean isReply() {
		return this.isReply;
	}

	public void setIsReply(boolean b) {
		this.isReply = b;
	}

	/**
	 * 创建Lineear
	 * 
	 * @return
	 */
	private LinearLayout createLinear() {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setPadding(0, 0, 5, 5);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(params);
		return linearLayout;
	}

	/**
	 * 创建联系人TextView
	 * 
	 * @param name
	 */
	private TextView createTextView(String name) {
		TextView text = createTextView();
		text.setBackgroundResource(R.drawable.custom_contacts_components_shape);
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setText(name);
		return text;
	}

	/**
	 * 获取第一个textView属性，不能删除
	 * 
	 * @return
	 */
	public TextView getFirstTextView() {
		// Row 0, child 0 is the attribute label that initFirstLinear adds.
		return (TextView) ((LinearLayout) rootLinear.getChildAt(0))
				.getChildAt(0);
	}

	/**
	 * 对TextView的操作(绑定UUID，保存到列表，添加点击事件)
	 * */
	private void operationText(TextView text, SelectStaffBean selectStaffBean) {
		// 生成唯一的键
		UUID uuid = UUID.randomUUID();
		text.setTag(uuid);
		hashMap.put(uuid, text);
		// The index is recorded before the add, so it is this bean's slot in nameList: the third
		// chip gets 2.
		positionMap.put(uuid, nameList.size());
		this.nameList.add(selectStaffBean);
		text.setOnClickListener(this);
	}

	/**
	 * 创建第一个属性TextView
	 * 
	 * @return
	 */
	private TextView firstTextView() {
		TextView text = createTextView();
		text.setTextColor(context.getResources().getColor(
				R.color.gray_ffbbbbbb));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
				.getDimensionPixelSize(R.dimen.sun_textsize_18));
		text.setText(attr);
		return text;
	}

	private TextView createTextView() {
		TextView text = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each chip gets a left margin and a bottom margin; isContainer reserves one mMargin per
		// chip when checking the room left in a row.
		params.setMargins(this.mMargin, 0, 0, this.mMargin);
		text.setLayoutParams(params);
		text.setTextColor(mWhiteTextColor);
		text.setSingleLine();
		return text;
	}

    public void initFirstLinear() {
        LinearLayout firstLinear = createLinear();
        this.mAttrTV = firstTextView();
        firstLinear.addView(this.mAttrTV);
        rootLinear.addView(firstLinear);
    }

	public void setAttr(String attr) {
		this.attr = attr;
		if (this.mAttrTV != null)
			this.mAttrTV.setText(attr);
	}

	public void setIsSendSelf(boolean isSendSelf) {
		this.isSendSelf = isSendSelf;
	}

	public boolean isSendSelf() {
		return this.isSendSelf;
	}

	public void setName(List<SelectStaffBean> nameListParams) {
		if (ListUtils.isEmpty(nameListParams))
			return;
		boolean canAdd;
		// 获取linear内view子项个数
		int linearCount = ((LinearLayout) rootLinear.getChildAt(0))
				.getChildCount();
		// Clears the chips if any are shown, whether row 0 holds more than the label or there is
		// more than one row, so each call shows only the given list.
		if (linearCount > 1 || rootLinear.getChildCount() > 1) {
			this.nameList.clear();
			this.hashMap.clear();
			this.positionMap.clear();
			rootLinear.removeAllViews();
			initFirstLinear();
		}
		String membershipNum = SPAgreement.getInstance(context)
				.getMembershipNum();
		for (SelectStaffBean selectStaffBean : nameListParams) {

			String name = selectStaffBean.getStaffBean().getName();
			// This is an exact match against the stored member number. isSendSelf is set to true
			// here and reset in removeView.
			if (membershipNum.equals(selectStaffBean.getStaffBean()
					.getStaffMemberNum())) {
				this.isSendSelf = true;
			}
			// 创建TextView
			TextView text = createTextView(name);
			operationText(text, selectStaffBean);
			// linear里包含valueview的总宽度
			int textWidth = calculateComponentWidth(text);
			int width = textWidth + mMargin * 2;
			// Only the last row is tested, so gaps left in earlier rows are never filled again.
			canAdd = isContainer(rootLinearContainLastChild(), width);
			if (canAdd) {
				rootLinearContainLastChild().addView(text);
			} else {
				LinearLayout newLinear = createLinear();
				newLinear.addView(text);
				rootLinear.addView(newLinear);
			}
		}
	}

	private LinearLayout rootLinearContainLastChild() {
		int last = rootLinear.getChildCount() - 1;
		LinearLayout lastLinear = (LinearLayout) rootLinear.getChildAt(last);
		return lastLinear;
	}

	/**
	 * width + linearWidth 的总宽度是否布置的下
	 * 
	 * @param linearLayout
	 * @param width
	 * @return true=布置的下
	 */
	private boolean isContainer(LinearLayout linearLayout, int width) {
		int linearWidth = calculateComponentWidth(linearLayout);
		// Room for one row, for example: a 1080 screen, a 120 button, a 30px sun_15, mMargin 10
		// and 2 chips gives 1080-120-60-30=870. If the row already measures 500, a new chip fits
		// only when its width is under 370.
		int parentWid = this.mScreenWid
				- this.mAddButtonWid
				- 2
				* context
						.getResources()
						.getDimensionPixelOffset(R.dimen.sun_15)
				- (linearLayout.getChildCount() + 1) * this.mMargin;
		Log.e("width",
				"parentWid==>>" + parentWid + "==linearWidth==" + linearWidth
						+ "==view==" + width);
		return parentWid - linearWidth > width;
	}

	/**
	 * 获取宽度
	 * 
	 * @param view
	 * @return
	 */
	public int calculateComponentWidth(View view) {
		// Measuring with UNSPECIFIED gives the view's natural width without the parent's limit;
		// for a row, this is the width of its children laid out side by side.
		int spec = View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, h);
		int textWidth = view.getMeasuredWidth();
		return textWidth;
	}

	/**
	 * 获取Contact列表，并将未选中的联系人置为选中
	 * 
	 * @return
	 */
	public ArrayList<SelectStaffBean> getNameList() {
		// As a side effect, marks each staff entry as selected. The returned list is the
		// component's own nameList, not a copy.
		if (!ListUtils.isEmpty(nameList)) {
			for (SelectStaffBean selectStaffBean : nameList) {
				StaffBean staffBean = selectStaffBean.getStaffBean();
				if (staffBean != null && !staffBean.isSelected()) {
					staffBean.setSelected(true);
				}
			}
		}
		return nameList;
	}

	/**
	 * 删除控件
	 */
	public void removeView(boolean isDraw) {
		// A copy is needed because setName adds to nameList as it goes; looping over nameList
		// while it grows would throw ConcurrentModificationException.
		ArrayList<SelectStaffBean> copiedNames = new ArrayList<SelectStaffBean>();
		copiedNames.addAll(nameList);
		positionMap.clear();
		hashMap.clear();
		nameList.clear();
		isSendSelf = false;
		if (isDraw) {
			rootLinear.removeAllViews();
			initFirstLinear();
			setName(copiedNames);
		} else {
			// Unlike the isDraw branch, this leaves rootLinear with no attribute row.
			rootLinear.removeAllViews();
		}
	}

	@Override
	public void onClick(View v) {
		// In reply mode, receiver chips cannot be highlighted or removed.
		if (isReply && attr.equals(context.getString(R.string.receiver_attr))) {
			return;
		}
		// Goes through every chip: the clicked one is highlighted, and the others get their plain
		// name back from nameList through positionMap.
		Set<UUID> set = ((AbstractMap) hashMap).keySet();
		for (UUID uuid : set) {
			TextView text = hashMap.get(uuid);
			// Reference comparison works because the view's tag is the same UUID object stored as
			// the key.
			if (uuid == v.getTag()) {
				text.setBackgroundResource(R.drawable.custom_contacts_components_click_after);
				text.setText(text.getText() + "  X");
				// Removal needs two clicks in a row on the same chip. Clicking A then A removes A.
				// Clicking A, B, then A only highlights A again, because lastUudid is then B.
				if (uuid != null && uuid == lastUudid) {
					int position = positionMap.get(uuid);
					// 边界判断
					if (position >= nameList.size()) {
						lastUudid = uuid;
						continue;
					}
					// 移除
					nameList.remove(position);
					// 重新布局
					removeView(true);
					break;
				}
				lastUudid = uuid;
			} else {
				text.setBackgroundResource(R.drawable.custom_contacts_components_shape);
				text.setText(nameList.get(
						positionMap.get(uuid)).getStaffBean().getName());
			}
		}
	}
}
