/*
 * Shows work-log settings as an expandable list of diary types with switch icons, whose children
 * are the type's categories with smaller switches. Tapping a switch, or a whole child row through
 * onChildClick, flips the icon's selected state and writes it back to the bean. Turning a type on
 * or off also sets every category under it, expands or collapses that group and refreshes the
 * list. The beans hold the settings, so getList returns the same objects the switches edited. A
 * child switch is shown off whenever its type is off, whatever the category's own flag.
 */
package reconstruction.view.main.index.worklog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.model.BaseBean;
import reconstruction.model.main.index.worklog.DiaryCategoryBean;
import reconstruction.model.main.index.worklog.DiaryTypeBean;
import reconstruction.utils.ListUtils;

/**<p>工作日志设置列表.</p>
 */
public class DiarySetListView extends BaseExpandableListView implements ExpandableListView.OnChildClickListener{

    /**
     * Created by the first setList and reused by later calls.
     */
    private DiarySetAdapter mSetAdapter;

    public DiarySetListView(Context context) {
        this(context, null);
    }

    public DiarySetListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiarySetListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view listens to its own child clicks so tapping anywhere on a category row toggles
        // its switch.
        setOnChildClickListener(this);
    }

    @Override
    public void setList(List<DiaryTypeBean> list) {
        if(mSetAdapter == null){
            mSetAdapter = new DiarySetAdapter(list);
            setAdapter(mSetAdapter);
            showEmptyView();

            // Every group starts expanded on first display; later calls do not expand again.
            for (int i = 0; i < ListUtils.getCount(list); i++) {
                expandGroup(i);
            }
            return;
        }

        // Later lists are swapped into the existing adapter without re-expanding any group.
        mSetAdapter.setDiaryTypeList(list);
        mSetAdapter.notifyDataSetChanged();
    }

    public List<DiaryTypeBean> getList() {
        return mSetAdapter == null ? null : mSetAdapter.getDiaryTypeList();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (mSetAdapter == null) {
            return false;
        }
        // The switch is found by the tag getChildView set on it, so a row click and a tap on the
        // switch toggle the same view.
        ImageView iv = (ImageView)v.findViewWithTag(getChildViewTag(groupPosition, childPosition));
        mSetAdapter.clickSwitchButton(iv, mSetAdapter.getChild(groupPosition, childPosition), groupPosition);
        // Returning true marks the click as handled.
        return true;
    }

    private String getChildViewTag(int groupPosition, int childPosition) {
        // Starting the expression with a String makes both + operators concatenate rather than
        // add: group 1 child 2 gives "12", not 3.
        return "" + groupPosition + childPosition;
    }

    private class DiarySetAdapter extends BaseAdapter {

        public DiarySetAdapter(List<DiaryTypeBean> list) {
            super(list);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            DiaryTypeBean typeBean = getGroup(groupPosition);
            if(convertView == null){
                convertView = getConvertView(true);
            }
            if(typeBean != null){
                ViewHolder holder = (ViewHolder)convertView.getTag();
                // A new listener is attached on every bind because a recycled row may now show a
                // different type.
                holder.mSwitchButton.setOnClickListener(new SwitchClickListener(typeBean, groupPosition));
                holder.mGroupNameTV.setText(typeBean.getName());
                holder.mSwitchButton.setSelected(typeBean.isOpen());
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            DiaryCategoryBean categoryBean = getChild(groupPosition, childPosition);
            if(convertView == null){
                convertView = getConvertView(false);
            }
            if(categoryBean != null){
                DiaryTypeBean typeBean = getGroup(groupPosition);
                ViewHolder holder = (ViewHolder)convertView.getTag();
                // Only child switches get a tag, which onChildClick uses to find them.
                holder.mSwitchButton.setTag(getChildViewTag(groupPosition, childPosition));
                holder.mSwitchButton.setOnClickListener(new SwitchClickListener(categoryBean, groupPosition));
                holder.mGroupNameTV.setText(categoryBean.getName());
                // A child shows off when its type is off, even if the category's own flag is still
                // on.
                holder.mSwitchButton.setSelected(typeBean.isOpen() ? categoryBean.isOpen() : false);
            }
            return convertView;
        }

        /**
         * Group and child rows share one layout; a child row is restyled with a smaller switch
         * image, its own text size and colour, and right padding from mIconDimen.
         */
        private View getConvertView(boolean isGroup) {
            ViewHolder holder = new ViewHolder();
            View convertView = mInflater.inflate(R.layout.listview_worklog_set_group_layout, null);
            holder.mGroupNameTV = (TextView) convertView.findViewById(R.id.worklog_set_typeName);
            holder.mSwitchButton = (ImageView) convertView.findViewById(R.id.worklog_set_switchButton);
            if (!isGroup) {
                holder.mSwitchButton.setImageResource(R.drawable.small_switch_icon);
                holder.mGroupNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.sun_textsize_13));
                holder.mGroupNameTV.setTextColor(getResources().getColor(R.color.black_ff000000));
                holder.mSwitchButton.setPadding(0, 0, mIconDimen, 0);
            }
            convertView.setTag(holder);
            return convertView;
        }

        private class ViewHolder {
            private TextView mGroupNameTV;
            private ImageView mSwitchButton;
        }

        private class SwitchClickListener implements View.OnClickListener {

            /**
             * Typed as BaseBean so one listener class serves both DiaryTypeBean groups and
             * DiaryCategoryBean children.
             */
            private BaseBean bean;
            private int groupPosition;

            public SwitchClickListener(BaseBean bean, int groupPosition) {
                this.bean = bean;
                this.groupPosition = groupPosition;
            }

            @Override
            public void onClick(View v) {
                clickSwitchButton(v, bean, groupPosition);
            }
        }

        /**
         * Flips the view's selected state first, then copies the new state to the bean: a category
         * just stores it, while a type also cascades to its children.
         */
        private void clickSwitchButton(View v, BaseBean bean, int groupPosition) {
            if (bean == null) {
                return;
            }

            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }
            if (bean instanceof DiaryCategoryBean) {
                ((DiaryCategoryBean)bean).setIsOpen(v.isSelected());
            } else if (bean instanceof DiaryTypeBean) {
                clickGroupSwitch((DiaryTypeBean)bean, v.isSelected(), groupPosition);
            }
        }

        /**
         * The type flag and all child flags are set before expanding or collapsing, and
         * notifyDataSetChanged then redraws the child switches from the updated beans.
         */
        private void clickGroupSwitch(DiaryTypeBean typeBean, boolean isOpen, int groupPosition) {
            typeBean.setIsOpen(isOpen);
            updateChildSwitchState(typeBean, isOpen);
            if(isOpen){
                expandGroup(groupPosition);
            } else{
                collapseGroup(groupPosition);
            }
            notifyDataSetChanged();
        }

        /**
         * Every category takes the type's new state, so a type with three categories, one of them
         * off, ends with all three on when switched on.
         */
        private void updateChildSwitchState(DiaryTypeBean typeBean, boolean isOpen) {
            List<DiaryCategoryBean> categoryBeanList = typeBean.getDiaryCategoryList();
            if (!ListUtils.isEmpty(categoryBeanList)) {
                for (DiaryCategoryBean categoryBean:categoryBeanList) {
                    categoryBean.setIsOpen(isOpen);
                }
            }
        }

    }

}
