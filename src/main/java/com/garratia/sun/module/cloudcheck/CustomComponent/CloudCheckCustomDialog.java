/*
 * Builds a themed dialog with a title, a swappable message area and a two-button bar, in three
 * forms chosen by constructor: a read-only message, a text input, or a pickable phrase list. Each
 * public constructor first runs the private one, which inflates the layout and sets the title, and
 * then fills the message container. Every add method empties that container first, so only the
 * last view added stays. Button taps and list picks go out through the two listener interfaces. A
 * list pick dismisses the dialog before the callback, while button taps leave dismissal to the
 * listener.
 */
package com.garratia.sun.module.cloudcheck.CustomComponent;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.PhraseBookBean;
import com.garratia.util.AnimationUtil;

import java.util.ArrayList;

/**
 * Implements OnClickListener itself so both buttons share the single handler in onClick.
 */
public class CloudCheckCustomDialog extends Dialog implements View.OnClickListener {

    private TextView mTitleTextView;
    private LinearLayout mMessageLinearLayout;
    private LinearLayout mButtonContainer;

    private Button mLeftButton;

    private OnButtonClickListener mButtonClickListener;
    private OnListViewItemClickListener mListViewItemClickListener; //点击listView回调

    private EditText messageEditText;

    /**
     * initView must run before setTitleTextView, which writes into the title view that initView
     * looks up.
     */
    private CloudCheckCustomDialog(Context context, CharSequence title) {
        super(context, R.style.ActionSheet);
        initView(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));   // 透明背景

        setTitleTextView(title);
    }


    /**
     * isShowSure true hides only the left button, leaving the right one as the sole confirm; false
     * hides the whole bar. The message must be non-null because toString is called on it.
     */
    public CloudCheckCustomDialog(Context context, CharSequence title, CharSequence message, boolean isShowSure) {
        this(context, title);
        addTextView(message.toString());
        if (isShowSure) {
            showSureButton();
        } else {
            isShowBottomButton(false);
        }

    }

    /**
     * In this form the third argument becomes the input's hint, not its text, and both buttons are
     * shown.
     */
    public CloudCheckCustomDialog(Context context, CharSequence title, CharSequence message) {
        this(context, title);
        addEditView(message);
        isShowBottomButton(true);
    }

    /**
     * This form has no buttons, so picking a row or cancelling are the only ways to close it.
     */
    public CloudCheckCustomDialog(Context context, CharSequence title, ArrayList<PhraseBookBean> data) {
        this(context, title);
        addListView(data);
        isShowBottomButton(false);
    }

    public void initView(Context context) {
        View mLayoutView = LayoutInflater.from(context).inflate(R.layout.cloud_check_custom_dialog, null);
        setContentView(mLayoutView);

        mTitleTextView = (TextView) mLayoutView.findViewById(R.id.custom_dialog_title);
        mMessageLinearLayout = (LinearLayout) mLayoutView.findViewById(R.id.custom_dialog_message_container);
        mButtonContainer = (LinearLayout) mLayoutView.findViewById(R.id.custom_dialog_container_linear);

        mLeftButton = (Button) mLayoutView.findViewById(R.id.double_button_dialog_left_btn);
        // Kept only as a local because onClick tells the buttons apart by view id.
        Button mRightButton = (Button) mLayoutView.findViewById(R.id.double_button_dialog_right_btn);

        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);

    }

    public void setTitleTextView(CharSequence title) {
        // TextUtils.isEmpty treats null and an empty title alike, so both fall back to the default
        // title.
        if (!TextUtils.isEmpty(title)) {
            mTitleTextView.setText(title);
        } else {
            mTitleTextView.setText("提示");
        }
    }

    public void addTextView(String content) {
        mMessageLinearLayout.removeAllViews();
        TextView contextTextView = new TextView(getContext());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centering is set on the shared container, so it stays in effect if another add method
        // later replaces this text view.
        mMessageLinearLayout.setGravity(Gravity.CENTER);
        contextTextView.setLayoutParams(layoutParams);
        //字体大小（单位：px）
        contextTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.secondary_title_size));
        contextTextView.setTextColor(getContext().getResources().getColor(R.color.last_title_color));
        contextTextView.setText(content);

        mMessageLinearLayout.addView(contextTextView);
    }

    public void addEditView(CharSequence hint) {
        mMessageLinearLayout.removeAllViews();
        messageEditText = new EditText(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        messageEditText.setLayoutParams(layoutParams);
        //字体大小（单位：px）
        messageEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.secondary_title_size));
        messageEditText.setHint(hint);
        messageEditText.setHintTextColor(getContext().getResources().getColor(R.color.secondary_title_color));
        messageEditText.setTextColor(getContext().getResources().getColor(R.color.last_title_color));

        mMessageLinearLayout.addView(messageEditText);
    }

    /**
     * Returns null unless addEditView has run, because only that method creates messageEditText.
     */
    public String getEditTextContent() {
        return messageEditText != null ? messageEditText.getText().toString() : null;
    }

    //当用户输入内容不完整时,左右晃动动画
    public void emptyMessageAnimation() {
        // The null check covers only a missing animator; outside the input form the view passed in
        // is null.
        ObjectAnimator objectAnimator = AnimationUtil.leftandRightShake(messageEditText);
        if (objectAnimator != null) {
            objectAnimator.start();
        }
    }

    public void addListView(ArrayList<PhraseBookBean> data) {
        mMessageLinearLayout.removeAllViews();
        // The root of this layout must be a ListView for the cast to work.
        ListView messageList = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.popup_window_cloud_check_layout, null);
        PopupWindowAdapter adapter = new PopupWindowAdapter(getContext(), data);
        messageList.setAdapter(adapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs; position indexes the data list
                // given to the adapter.
                dismiss();

                if (mListViewItemClickListener != null) {
                    mListViewItemClickListener.onListViewItemClick(parent, view, position, id);
                }
            }
        });
        mMessageLinearLayout.addView(messageList);
    }

    public void isShowBottomButton(boolean isShow) {
        if (isShow) {
            mButtonContainer.setVisibility(View.VISIBLE);
        } else {
            mButtonContainer.setVisibility(View.GONE);
        }
    }

    public void showSureButton() {
        mLeftButton.setVisibility(View.GONE);
    }


    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mButtonClickListener = listener;
    }

    public void setOnListViewItemClickListener(OnListViewItemClickListener listener) {
        this.mListViewItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, button taps do nothing and the dialog stays open.
        if (mButtonClickListener != null) {
            switch (v.getId()) {
                case R.id.double_button_dialog_left_btn:

                    mButtonClickListener.onLeftButtonClick(v);
                    break;
                case R.id.double_button_dialog_right_btn:

                    mButtonClickListener.onRightButtonClick(v);
                    // The input is cleared only after the listener has run, so the listener can
                    // still read getEditTextContent.
                    if (messageEditText != null) {
                        messageEditText.setText("");
                    }
                    break;
                default:
                    break;
            }

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press dismisses here and still passes on to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 定义一个接口，外部通过setOnButtonClickListener调用
     */
    public interface OnButtonClickListener {
        void onLeftButtonClick(View view);

        void onRightButtonClick(View view);
    }

    /**
     * 定义一个接口，外部通过setOnListViewItemClickListener调用
     */
    public interface OnListViewItemClickListener {
        void onListViewItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Binds each phrase's getName to a single-TextView row, reusing recycled rows through a tagged
     * holder.
     */
    public class PopupWindowAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<PhraseBookBean> data;

        public PopupWindowAdapter(Context context, ArrayList<PhraseBookBean> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            if (convertView == null) {
                // The root of this layout must itself be a TextView, because the holder stores it
                // directly.
                convertView = inflater.inflate(R.layout.wrap_content_textview, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(data.get(position).getName());

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // A row's position doubles as its id.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        class ViewHolder {
            TextView text;
        }
    }


}
