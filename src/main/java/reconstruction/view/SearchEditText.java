/*
 * An EditText for search input that shows a search icon on the left and, while text is present, a
 * clear icon on the right. It listens to its own text and touches. Each text change is passed to
 * the OnSearchListener and toggles the clear icon. Lifting a finger over the clear icon empties
 * the field, which in turn fires another text change. The isSearching flag is only stored and
 * reset for callers.
 */
package reconstruction.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garratia.sun.R;

public class SearchEditText extends EditText implements TextWatcher, View.OnTouchListener {

    private Drawable mETDeleteDrawable, mETSearchDrawable;
    private CharSequence mSearchHintSSB;
    private boolean isSearching = false;//是否点击了搜索按钮（开始搜索了）
    private OnSearchListener mSearchListener;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mETDeleteDrawable = getResources().getDrawable(R.drawable.btn_clear_button);
        // setCompoundDrawables draws nothing without bounds, so each icon gets its intrinsic size
        // here.
        mETDeleteDrawable.setBounds(0, 0, mETDeleteDrawable.getIntrinsicWidth(), mETDeleteDrawable.getIntrinsicHeight());
        mETSearchDrawable = getResources().getDrawable(R.drawable.search_icon);
        mETSearchDrawable.setBounds(0, 0, mETSearchDrawable.getIntrinsicWidth(), mETSearchDrawable.getIntrinsicHeight());

        setBackgroundResource(R.drawable.perinfo_bg);
        setCursorVisible(true);
        setSingleLine(true);
        int padding = getResources().getDimensionPixelSize(R.dimen.sun_10);
        setPadding(padding, 0, padding, 0);
        setCompoundDrawablePadding(padding);
        // Characters [2,4) and [10,12) of the hint are tinted green; the spanned hint is only
        // stored here and touchSearchETUP applies it when the field is empty.
        SpannableStringBuilder mSearchHintSSB = new SpannableStringBuilder("想搜张三，输入首字母ZS试试");
        mSearchHintSSB.setSpan(new ForegroundColorSpan(Color.GREEN), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSearchHintSSB.setSpan(new ForegroundColorSpan(Color.GREEN), 10, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mSearchHintSSB = mSearchHintSSB;
        setCompoundDrawables(mETSearchDrawable, null, null, null);
        addTextChangedListener(this);
        setOnTouchListener(this);

    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // 保留已有图标，隐藏时不丢失
        if (left != null) {
            mETSearchDrawable = left;
        }
        if (right != null) {
            mETDeleteDrawable = right;
        }
    }

    public void setSearchHint(CharSequence hint) {
        mSearchHintSSB = hint;
        setHint(hint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return touchSearchETUP(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener hears every change, including the empty text left after the clear icon is
        // tapped.
        String searchContent = s.toString();
        if (mSearchListener != null) {
            mSearchListener.onSearch(this, searchContent);
        }
        if (TextUtils.isEmpty(searchContent)) {
            // Passing null on the right hides the clear icon, while the override above keeps
            // mETDeleteDrawable for the next time text appears.
            setCompoundDrawables(mETSearchDrawable, null, null, null);
        } else {
            // Adds the clear icon only when it is missing, so each further keystroke does not
            // reset the drawables.
            if (getCompoundDrawables()[2] == null) {
                setCompoundDrawables(mETSearchDrawable, null, mETDeleteDrawable, null);
            }
        }
    }

    /**
     * 处理手指抬起事件，点击删除图标时清空内容
     *
     * @param event
     */
    private boolean touchSearchETUP(MotionEvent event) {
        boolean result = false;
        // Only ACTION_UP is handled; other actions return false and fall through to the normal
        // EditText touch handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (TextUtils.isEmpty(getText())) {
                setHint(mSearchHintSSB);
            } else {
                setHint(getContext().getString(R.string.search));
            }
            if (getCompoundDrawables()[2] != null) {//删除键事件
                // The hit zone is one icon width inside the right padding, e.g. width 600, padding
                // 20 and icon 40 mean x above 540 clears; returning true then consumes the touch.
                if (event.getX() > getWidth() - getPaddingRight() - mETDeleteDrawable.getIntrinsicWidth()) {
                    setText("");
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean isSearching() {
        return isSearching;
    }

    public void setSearching(boolean isSearching) {
        this.isSearching = isSearching;
    }

    /**
     * Same effect as setSearching(false).
     */
    public void setSearchComplete() {
        this.isSearching = false;
    }

    public interface OnSearchListener {
        public void onSearch(EditText et, CharSequence keyword);

    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.mSearchListener = listener;
    }
}
