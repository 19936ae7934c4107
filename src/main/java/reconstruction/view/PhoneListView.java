/*
 * Renders one row per entry of a list of phone numbers inside a vertical layout, with each row
 * holding a label, an editable field and a control button. setPhoneList is the single entry point:
 * it rebuilds every row, and each button click calls it again with a copy of the list that has one
 * entry appended or removed. Each row's PhoneTextWatcher writes typed text back into that same
 * list. Row 0's button is kept in mPhoneIVMap so that isShowButton can show or hide it from any
 * row. That button is the add button while the list is shorter than mMaxLength and a delete button
 * otherwise.
 */
package reconstruction.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import reconstruction.utils.ListUtils;

/**
 * 手机号码 列表
 */
public class PhoneListView extends LinearLayout {

    /**
     * Default row cap; isAdd compares the list size against mMaxLength, which starts at this
     * value.
     */
    private final static int MAX_PHONE_NUM = 3;
    private Drawable mAddDrawable, mDeleteDrawable;
    private int mMaxLength = MAX_PHONE_NUM;
    private List<String> mPhoneList;
    /**
     * Only key 0 is ever stored, holding row 0's control button so isShowButton can reach it while
     * any row is processed; each non-empty setPhoneList replaces it.
     */
    private WeakHashMap<Integer, ImageView> mPhoneIVMap = new WeakHashMap<>();

    public PhoneListView(Context context) {
        this(context, null);
    }

    public PhoneListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        // 获取用户自定义的属性值
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PhoneListView);
        // Index 0 of the PhoneListView styleable supplies the add icon and index 1 the delete
        // icon; either one missing falls back to the bundled drawables below.
        mAddDrawable = ta.getDrawable(0);
        mDeleteDrawable = ta.getDrawable(1);
        ta.recycle();// 回收属性分配 内存
        mAddDrawable = mAddDrawable == null ? getResources().getDrawable(R.drawable.add_icon) : mAddDrawable;
        mDeleteDrawable = mDeleteDrawable == null ? getResources().getDrawable(R.drawable.delete_icon) : mDeleteDrawable;
    }

    public Drawable getAddDrawable() {
        return mAddDrawable;
    }

    public void setAddDrawable(Drawable mAddDrawable) {
        this.mAddDrawable = mAddDrawable;
    }

    public Drawable getDeleteDrawable() {
        return mDeleteDrawable;
    }

    public void setDeleteDrawable(Drawable mDeleteDrawable) {
        this.mDeleteDrawable = mDeleteDrawable;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    /**
     * Like the drawable setters, this only affects rows built by the next setPhoneList call, since
     * each row picks its icon while being built.
     */
    public void setMaxLength(int mMaxLength) {
        this.mMaxLength = mMaxLength;
    }

    /**
     * Returns the list last passed to setPhoneList (or the copy a button click made), which the
     * row watchers edit in place as the user types.
     */
    public List<String> getPhoneList() {
        return mPhoneList;
    }

    /**
     * 更新 列表 数据
     *
     * @param phoneList
     */
    public void setPhoneList(final List<String> phoneList) {
        // Rebuilds every row from scratch; the click handlers below call back into this method
        // with a modified copy, so each add or delete redraws the whole list.
        removeAllViews();// 移除旧的视图
        mPhoneList = phoneList;
        Context mContext = this.getContext();
        final int count = ListUtils.getCount(phoneList);
        for (int i = 0; i < count; i++) {
            // 列表 对应 的位置
            final int index = i;
            View itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.item_personal_info_phone_layout, null);
            TextView phoneNameTV = (TextView) itemLayoutView.findViewById(R.id.item_personal_info_phone_phoneName);
            EditText phoneNumET = (EditText) itemLayoutView.findViewById(R.id.item_personal_info_phone_phoneET);
            final ImageView controllIV = (ImageView) itemLayoutView.findViewById(R.id.item_personal_info_phone_controllBtn);
            if (index == 0) {
                mPhoneIVMap.put(index, controllIV);
            }

            // A single row gets the plain phone string; otherwise rows are numbered from 1, e.g. a
            // three-item list gives phone string plus 1, 2 and 3.
            if (index == 0 && count == 1) {
                phoneNameTV.setText(R.string.phone);
            } else {
                phoneNameTV.setText(mContext.getString(R.string.phone) + (index + 1));
            }
            String phone = phoneList.get(index);

            controllIV.setTag(phone);
            // 是否为 添加 按钮
            final boolean isAdd = isAdd(index, count);

            // Empty or null entries, such as the null a click on add appends, request focus so the
            // new row is ready for typing.
            if (TextUtils.isEmpty(phone)) {
                phoneNumET.requestFocus();
            }
            // This runs before setText below; that setText fires the watcher, so row 0's final
            // visibility follows row 0's text alone, while each later row re-checks the whole
            // list.
            isShowButton(phoneList, index);

            if (!isAdd) {// 添加 删除 按钮
                controllIV.setImageDrawable(mDeleteDrawable);
            } else {
                controllIV.setImageDrawable(mAddDrawable);
            }
            // 添加 文本 变更 监听器
            phoneNumET.addTextChangedListener(new PhoneTextWatcher(controllIV, phoneList, index));
            // The watcher is attached before this call, so setText fires afterTextChanged once and
            // writes the field's string back into phoneList at this index.
            phoneNumET.setText(phone);
            controllIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works on a copy and hands it to setPhoneList; text typed so far is kept
                    // because the watchers have already written it into phoneList.
                    List<String> tempList = new ArrayList<>();
                    tempList.addAll(phoneList);
                    // 为 添加 按钮时
                    if (isAdd) {
                        tempList.add(null);
                    } else if (index < ListUtils.getCount(tempList)) {
                        tempList.remove(index);
                    }
                    setPhoneList(tempList);
                }
            });
            // 添加视图 到 列表 中
            addView(itemLayoutView);
        }

    }

    /**
     * 文本 内容变更 监听器
     */
    private class PhoneTextWatcher implements TextWatcher {

        private List<String> phoneList;
        private int index;
        private ImageView controllIV;

        public PhoneTextWatcher(ImageView controllIV, List<String> phoneList, int index) {
            this.phoneList = phoneList;
            this.index = index;
            this.controllIV = controllIV;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Edits go into the shared list through set, so the list given to setPhoneList must
            // support set.
            int count = ListUtils.getCount(phoneList);
            if (index < count) {
                String phone = s.toString();
                controllIV.setTag(phone);
                phoneList.set(index, phone);
                // Row 0 owns the tracked button, so here its visibility follows only its own text;
                // other rows re-check the whole list, and their own delete buttons are never
                // hidden.
                if (index == 0) {
                    if (TextUtils.isEmpty(phone)) {
                        controllIV.setVisibility(View.GONE);
                    } else {
                        controllIV.setVisibility(View.VISIBLE);
                    }
                } else {
                    isShowButton(phoneList, index);
                }
                mPhoneList = phoneList;
            }
        }
    }


    /**
     * 是否显示增加按钮
     *
     * @param phoneList
     * @param index
     */
    private void isShowButton(List<String> phoneList, int index) {
        // Only ever changes row 0's button: hidden when index is past the list, when the entry at
        // index is empty, or when any entry is empty. E.g. ["123", ""] hides it and ["123", "456"]
        // shows it.
        ImageView controllIV = null;
        if (mPhoneIVMap.containsKey(0)) {
            controllIV = mPhoneIVMap.get(0);
        }
        if (controllIV != null) {
            if (index >= ListUtils.getCount(phoneList)) {
                controllIV.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(phoneList.get(index))) {
                    controllIV.setVisibility(View.GONE); //隐藏
                } else {
                    for (String phone : phoneList) {
                        if (TextUtils.isEmpty(phone)) {
                            controllIV.setVisibility(View.GONE);
                            return;
                        }
                    }
                    controllIV.setVisibility(View.VISIBLE);//显示
                }
            }
        }
    }

    /**
     * 根据 索引值判断是否 为 增加
     *
     * @param index
     * @param size  list 总数
     * @return
     */
    private boolean isAdd(int index, int size) {
        // True only for row 0, and only while the size is below mMaxLength. With the default
        // 3, lists of 1 or 2 show add on row 0, and a list of 3 shows delete there.
        return index == 0 && size < mMaxLength;
    }

}
