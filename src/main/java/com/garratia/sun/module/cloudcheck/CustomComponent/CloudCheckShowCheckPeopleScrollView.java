/*
 * Keeps a horizontal strip of chosen people, one name view per ExpertListBean, with scrollList
 * matching the strip's children index for index. add skips a person whose personId is already
 * present, appends the name at the end and scrolls to the right. Tapping a name removes it. Each
 * add or remove passes the affected bean to the observer, so setAddOrRemoveViewListener must be
 * called before the first add.
 */
package com.garratia.sun.module.cloudcheck.CustomComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertListBean;

import java.util.ArrayList;

/**
 * 横向滚动显示已选人员的自定义ScrollView
 */
public class CloudCheckShowCheckPeopleScrollView extends HorizontalScrollView {

    public AddOrRemoveViewObserver addOrRemoveViewObserver;
    protected LinearLayout mLinearLayout;
    protected LayoutInflater mLayoutInflater;

    /**
     * Kept in the same order as mLinearLayout's children, so an index into one is valid for the
     * other.
     */
    private ArrayList<ExpertListBean> scrollList;

    public CloudCheckShowCheckPeopleScrollView(Context context) {
        this(context, null);
    }

    public CloudCheckShowCheckPeopleScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudCheckShowCheckPeopleScrollView(Context context, AttributeSet attrs,
                                               int defStyle) {
        super(context, attrs, defStyle);
        mLayoutInflater = LayoutInflater.from(context);
        scrollList = new ArrayList<ExpertListBean>();
        // A HorizontalScrollView holds one child, so every name view goes into this single
        // LinearLayout.
        initLinearLayoutContainer(context);
    }

    /**
     * 初始化LinearLayout布局
     *
     * @param context
     */
    public void initLinearLayoutContainer(Context context) {
        mLinearLayout = new LinearLayout(context);
        mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int pad = (int) getResources().getDimension(R.dimen.sun_5);
        mLinearLayout.setPadding(pad, pad, pad, pad);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mLinearLayout);
    }


    /**
     * 添加子view后滚动到最右端
     */
    private void handlerFullScroll() {
        // The scroll is posted so that it runs after layout has measured the new name; scrolling
        // at once would use the older, shorter width.
        post(new Runnable() {

            @Override
            public void run() {
                CloudCheckShowCheckPeopleScrollView.this.smoothScrollTo(
                        mLinearLayout.getMeasuredWidth(), 0);
            }
        });
    }

    /**
     * 根据传递的bean添加一个view到scrollview中, 添加的时候需要过滤是否已经被添加过
     *
     * @param bean 视图的实体对象
     */
    public void add(ExpertListBean bean) {
        if (mLinearLayout != null) {
            // A duplicate personId is ignored without adding a view or calling the observer.
            if (isContainBean(bean) == -1) {
                // Passing the child count appends at the end, matching the scrollList.add at the
                // end of scrollList.
                addScrollView(bean, mLinearLayout.getChildCount());
                handlerFullScroll();
            }
        }
    }

    /**
     * 根据传递的bean添加一个view到scrollview中
     *
     * @param bean     视图的实体对象
     * @param position 此视图添加的位置（为0时，添加到第1个位置）
     */
    private void addScrollView(ExpertListBean bean, int position) {
        scrollList.add(bean);
        View convertView = mLayoutInflater.inflate(R.layout.cloud_check_choose_people_text_layout, null);
        TextView peopleNameTV = (TextView) convertView.findViewById(R.id.cloud_check_navigation_text);
        peopleNameTV.setText(bean.getPersonName());
        // The click handler finds the person's current index when tapped.
        peopleNameTV.setOnClickListener(new ExpertClick(bean, position));

        mLinearLayout.addView(convertView, position);
        addOrRemoveViewObserver.addOrRemoveViewListener(bean);
    }

    /**
     * 根据传递的bean删除scrollView中的view
     */
    public void removeViewInLayoutByText(ExpertListBean bean) {
        int count = mLinearLayout.getChildCount();
        if (count > 0) {
            // Example: after the first of three names is removed, the last one's stored position 2
            // is past the end, but this lookup finds it at 1.
            int position = isContainBean(bean);
            if (position != -1 && position < count) {
                mLinearLayout.removeViewAt(position);
                scrollList.remove(position);
                addOrRemoveViewObserver.addOrRemoveViewListener(bean);
            }
        }
    }

    /**
     * 根据索引值删除选中人scrollView中的view
     */
    public void removeViewInLayoutByPosition(int position, ExpertListBean bean) {
        int count = mLinearLayout.getChildCount();
        // The bean is only passed to the observer and is not used to find the view, so the caller
        // must keep position and bean matching.
        if (count > position) {
            View view = mLinearLayout.getChildAt(position);
            if (view != null) {
                mLinearLayout.removeView(view);
                scrollList.remove(position);
                addOrRemoveViewObserver.addOrRemoveViewListener(bean);
            }
        }
    }

    /**
     * 返回scrollview中的view的数量
     */
    public int getScrollViewChildCount() {
        return mLinearLayout.getChildCount();
    }

    /**
     * Returns scrollList itself, so any change a caller makes also changes the bookkeeping the
     * remove methods rely on.
     */
    public ArrayList<ExpertListBean> getChooseExpert() {
        return scrollList;
    }

    /**
     * 是否包含相同的ExpertListBean,比较personId
     * @param addBean
     * @return 返回包含的视图指定的索引值,不包含时返回-1
     */

    private int isContainBean(ExpertListBean addBean) {
        for (int i = 0; i < scrollList.size(); i++) {
            ExpertListBean expertListBean = scrollList.get(i);
            // Each stored bean needs a non-null personId, because equals is called on it.
            if (expertListBean.getPersonId().equals(addBean.getPersonId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 设置添加和移除view的监听
     *
     * @param addOrRemoveViewListener
     */

    public void setAddOrRemoveViewListener(
            AddOrRemoveViewObserver addOrRemoveViewListener) {
        this.addOrRemoveViewObserver = addOrRemoveViewListener;
    }

    public class ExpertClick implements OnClickListener {
        private ExpertListBean bean;
        private int position;

        public ExpertClick(ExpertListBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            removeViewInLayoutByText(bean);
        }

    }

    public interface AddOrRemoveViewObserver {
        void addOrRemoveViewListener(ExpertListBean bean);
    }

}
