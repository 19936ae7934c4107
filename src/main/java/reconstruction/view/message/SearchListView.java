/*
 * Builds a vertical search screen in code: a search field with a fixed hint on top and a swipe
 * list below it. The list's contents are supplied from outside. Subclasses use the nested abstract
 * adapter for the list; it holds the data list and an inflater, and gives count, item and id.
 * getView must be written by each concrete subclass, which fills the shared ViewHolder fields.
 */
package reconstruction.view.message;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.utils.ListUtils;
import reconstruction.view.SearchEditText;
import reconstruction.view.base.SwipeListView;

/**
 * 搜索页面，列表内容由调用者决定
 * 搜索框 + 列表
 */
public class SearchListView extends LinearLayout{

    /** 搜索框 */
    protected SearchEditText mSearchET;

    /** 数据显示列表 */
    protected SwipeListView mSwipeLV;

    public SearchListView(Context context){
        this(context, null);
    }

    public SearchListView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public SearchListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.VERTICAL);

        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // One spacing value serves as the search field's drawable padding, inner padding and outer
        // margin on all four sides.
        int mDimen_10 = getResources().getDimensionPixelOffset(R.dimen.sun_10);

        mSearchET = new SearchEditText(context);
        mSearchET.setSearchHint(new SpannableStringBuilder("请输入搜索内容"));
        mSearchET.setCompoundDrawablePadding(mDimen_10);
        mSearchET.setPadding(mDimen_10, mDimen_10, mDimen_10, mDimen_10);

        // Inside this LinearLayout subclass, LayoutParams means LinearLayout.LayoutParams, which
        // supports margins. The search field wraps its height, so it takes only what it needs.
        LayoutParams mParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mParams.setMargins(mDimen_10, mDimen_10, mDimen_10, mDimen_10);
        mSearchET.setLayoutParams(mParams);
        addView(mSearchET);

        mSwipeLV = new SwipeListView(context);
        // Added after the wrapping search field, so in the vertical layout the list fills the
        // height that is left below it.
        mSwipeLV.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSwipeLV.setBackgroundColor(Color.WHITE);
        addView(mSwipeLV);
    }

    /**
     * 列表显示的搜索结果数据Adapter
     */
    protected abstract class MessageAdapter extends BaseAdapter {
        private List<?> list;

        protected LayoutInflater mInflater;

        /**
         * The inflater comes from the enclosing view's context. This inner class can only be
         * created from a SearchListView instance.
         */
        public MessageAdapter(List<?> list) {

            this.list = list;
            this.mInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return ListUtils.getCount(list);
        }

        @Override
        public Object getItem(int position) {
            // Only a null list is checked here, so position must lie between 0 and getCount()
            // minus one.
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The fields are public and unbound, so a subclass's getView can fill them per row and
         * keep the holder as the row's tag.
         */
        protected class ViewHolder {
            public ImageView messageHeader;
            public ImageView accessoryFlag;
            public ImageView unreadFlag;
            public TextView messageSenderName;
            public TextView messageSenderTime;
            public TextView messageType;
            public TextView messageContent;

            public LinearLayout delete;
            public CheckBox chooseMessage;
        }
    }
}
