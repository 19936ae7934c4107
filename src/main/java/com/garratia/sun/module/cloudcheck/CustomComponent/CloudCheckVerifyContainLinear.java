/*
 * Rebuilds a vertical list of rectification rows from a list of beans, one inflated row per bean
 * showing its index name and an explanation editor. accordListAddVerifyChildView clears old rows
 * first and stops at the first null entry. Rows report taps through ChildClickListener, which must
 * be set before any row is tapped. getEditString reads a row's edited text back by the same
 * position.
 */
package com.garratia.sun.module.cloudcheck.CustomComponent;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertLookScoreAllRecordBean;

import java.util.ArrayList;

import reconstruction.view.CustomEditText;

/**
 * 按立改列表逐条添加子布局的自定义LinearLayout
 */
public class CloudCheckVerifyContainLinear extends LinearLayout {

    private ChildClickListener listener;
    /**
     * Runs after the superclass constructor, so getContext already returns the view's context
     * here.
     */
    private LayoutInflater inflater = LayoutInflater.from(getContext());

    public CloudCheckVerifyContainLinear(Context context) {
        this(context,null);
    }

    public CloudCheckVerifyContainLinear(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CloudCheckVerifyContainLinear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param verifyList 存放立改信息的list,遇到null项时停止添加
     * @param canModify 是否可以修改立改文字编辑框
     */
    public void accordListAddVerifyChildView(ArrayList<ExpertLookScoreAllRecordBean> verifyList,boolean canModify){
        removeAllViews();
        // Example: for the list [a, null, b], only a gets a row and b is never shown.
        for(int i =0; i< verifyList.size(); i++){
            ExpertLookScoreAllRecordBean childBean = verifyList.get(i);
            if (childBean == null){
                break;
            }
            addVerifyChildView(childBean, i, canModify);
        }
    }

    /**
     *一种立改建一个根布局,然后相加
     * @param canModify 是否可以修改立改文字编辑框
     */
    private void addVerifyChildView(final ExpertLookScoreAllRecordBean bean, final int position, boolean canModify) {
        RelativeLayout childContainView = (RelativeLayout) inflater.inflate(R.layout.cloud_check_rectification_listview_adapter_layout, null);
        TextView rectificationName = (TextView) childContainView.findViewById(R.id.rectification_name);
        CustomEditText explanationContent = (CustomEditText) childContainView.findViewById(R.id.explanation_content);
        // A disabled editor still shows any existing explanation; only editing is blocked.
        if(!canModify){
            explanationContent.setEnabled(false);
        }
        // An empty name or explanation leaves whatever text the inflated layout has by default.
        if (!TextUtils.isEmpty(bean.getIndexName())) {
            rectificationName.setText(bean.getIndexName());
        }
        if (!TextUtils.isEmpty(bean.getRectificationExplain())) {
            explanationContent.setText(bean.getRectificationExplain());
        }
        childContainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.childClick(bean, position);
            }
        });
        // Rows are added in order from index 0, so position equals the child index that
        // getEditString uses.
        addView(childContainView, position);
    }

    public String getEditString(int position) {
        // position must be an existing row index, because ViewGroup.getChildAt returns null
        // outside that range.
        CustomEditText customEditText = (CustomEditText) getChildAt(position).findViewById(R.id.explanation_content);
        return customEditText.getText().toString();
    }

    public void setChildClickListener(ChildClickListener listener){
        this.listener = listener;
    }

    public interface ChildClickListener{
        void childClick(ExpertLookScoreAllRecordBean bean, int position);
    }
}
