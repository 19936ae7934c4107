/*
 * Shows a person's contact entries as a non-scrolling list whose rows start a call or an email
 * when tapped. setList builds the inner adapter on its first call and afterwards swaps the
 * adapter's list and refreshes it. getView binds each row's text and then chooses a row style: the
 * first row is always styled as a phone row, and later rows as fax, email or phone by the bean's
 * flags. Phone rows ask for confirmation in a two-button dialog whose right button calls the
 * number shown in the row. Email rows open a chooser of mail apps.
 */
package reconstruction.controller.main.index.business_card.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.controller.main.index.business_card.model.PersonInfoListBean;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.ListUtils;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view.base.NoScrollListView;

public class PersonInfoListView extends NoScrollListView {

    private InfoAdapter mInfoAdapter;


    public PersonInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonInfoListView(Context context) {
        super(context);
    }

    public PersonInfoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The first call creates and attaches the adapter; later calls reuse it and replace its list
     * reference rather than merging entries, so getCount then reflects the new list as
     * ListUtils.getCount reports it.
     */
    public void setList(List<PersonInfoListBean> list) {
        if (mInfoAdapter == null) {
            mInfoAdapter = new InfoAdapter(list);
            setAdapter(mInfoAdapter);
        } else {
            mInfoAdapter.setInfoList(list);
            mInfoAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Its own dialog callbacks are empty; the dialogs it shows are given a PhoneDialogListener
     * instead.
     */
    private class InfoAdapter extends BaseAdapter implements DoubleButtonDialog.OnButtonClickListener {

        private List<PersonInfoListBean> mInfoList;
        private LayoutInflater mLayoutInflater;
        /**
         * Right-side action icons shared by every row, loaded and bounded once in the constructor.
         */
        private Drawable mCallDrawable;
        private Drawable mSendEmailDrawable;


        public InfoAdapter(List<PersonInfoListBean> infoList) {
            mInfoList = infoList;
            mLayoutInflater = LayoutInflater.from(getContext());
            mCallDrawable = getDrawable(R.drawable.call);
            mSendEmailDrawable = getDrawable(R.drawable.email);
        }

        /**
         * Bounds are set to the intrinsic size because TextView.setCompoundDrawables draws a
         * drawable only within its bounds; without them the icon would have no size.
         */
        private Drawable getDrawable(int resId) {
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }

        public List<PersonInfoListBean> getInfoList() {
            return mInfoList;
        }

        public void setInfoList(List<PersonInfoListBean> mInfoList) {
            this.mInfoList = mInfoList;
        }

        @Override
        public int getCount() {
            return ListUtils.getCount(mInfoList);
        }

        @Override
        public PersonInfoListBean getItem(int position) {
            return mInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // The transparent background and white text are applied only at inflation;
                // recycled rows keep them.
                convertView = mLayoutInflater.inflate(R.layout.activity_set_list_layout, null);
                convertView.setBackgroundColor(Color.TRANSPARENT);

                holder = new ViewHolder();
                holder.contentTV = (TextView) convertView.findViewById(R.id.activity_set_list_contentTV);
                holder.contentTV.setTextColor(Color.WHITE);
                holder.iconIV = (ImageView) convertView.findViewById(R.id.activity_set_list_iconIV);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getItem reads the list directly, so position must lie within getCount; a null entry
            // skips binding.
            PersonInfoListBean infoBean = getItem(position);
            if (infoBean != null) {
                holder.contentTV.setText(infoBean.getInfo());
                setCompoundDrawables(convertView, holder.iconIV, holder.contentTV, position, infoBean);
            }
            return convertView;
        }

        private void setCompoundDrawables(View convertView, ImageView imageView, TextView textView, int position, PersonInfoListBean infoBean) {
            // Position 0 is styled as a phone row whatever its isFax or isEmail flags say, for
            // example beans [A, fax B, email C] give phone, fax and email rows.
            if (position == 0) {
                setPhoneDrawable(convertView, imageView, textView, true);
            } else {
                if (infoBean.isFax()) {
                    // Rows are recycled, so any click listener left by an earlier phone or email
                    // binding is removed here to make fax rows inert.
                    convertView.setOnClickListener(null);
                    convertView.setClickable(false);
                    setFaxDrawable(imageView, textView);
                } else if (infoBean.isEmail()) {
                    setEmailDrawable(convertView, imageView, textView);
                } else {
                    setPhoneDrawable(convertView, imageView, textView, false);
                }
            }
        }

        /**
         * Non-first phone rows clear the left icon so a recycled first-row phone icon does not
         * linger; both cases show the call icon on the right.
         */
        private void setPhoneDrawable(View convertView, ImageView imageView, final TextView textView, boolean isFirst) {
            if (isFirst) {
                imageView.setImageResource(R.drawable.phone);
                textView.setCompoundDrawables(null, null, mCallDrawable, null);
            } else {
                imageView.setImageDrawable(null);
                textView.setCompoundDrawables(null, null, mCallDrawable, null);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    if (context != null) {
                        // The number is read from the row text at click time, so it matches what
                        // the row shows then, not what it showed when the listener was set.
                        String phoneNum = textView.getText().toString();

                        // The message is formatted with the number, the right button is relabelled
                        // to call, and only that button acts through PhoneDialogListener.
                        DoubleButtonDialog hintDialog = DialogUtils.getDoubleButtonDialog(context, context.getString(R.string.notice), context.getString(R.string.whether_call,phoneNum));
                        hintDialog.setOnButtonClickListener(new PhoneDialogListener(phoneNum));
                        hintDialog.setRightButton(context.getString(R.string.call));
                        hintDialog.show();
                    }
                }
            });
        }

        private void setEmailDrawable(View convertView, ImageView imageView, final TextView textView) {
            imageView.setImageResource(R.drawable.email_1);
            textView.setCompoundDrawables(null, null, mSendEmailDrawable, null);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMail(textView);
                }
            });
        }


        private void sendMail(TextView emailTV) {
            String mail = emailTV.getText().toString();
            // An empty address opens nothing.
            if (mail.length() > 0) {
                Uri uri = Uri.parse("mailto:" + mail);
                String[] email = {mail};
                //调用系统邮件
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                // The address goes both into the mailto data and into the CC extra; subject and
                // body are empty.
                intent.putExtra(Intent.EXTRA_CC, email);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");      //主题
                intent.putExtra(Intent.EXTRA_TEXT, "");         //内容
                getContext().startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
            }
        }


        private void setFaxDrawable(ImageView imageView, TextView textView) {
            imageView.setImageResource(R.drawable.fax);
            // Fax rows get the fax icon on the left and no action icon on the right.
            textView.setCompoundDrawables(null, null, null, null);
        }


        private class ViewHolder {
            TextView contentTV;
            ImageView iconIV;
        }


        private class PhoneDialogListener implements DoubleButtonDialog.OnButtonClickListener {

            private String mPhoneNum;

            public PhoneDialogListener(String phoneNum) {
                this.mPhoneNum = phoneNum;
            }

            @Override
            public void onLeftButtonClick(View view) {

            }

            @Override
            public void onRightButtonClick(View view) {
                // ACTION_CALL dials straight away, which needs the CALL_PHONE permission; an empty
                // number is ignored.
                if (!TextUtils.isEmpty(mPhoneNum)) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNum));
                    getContext().startActivity(intent);
                }
            }
        }


        @Override
        public void onLeftButtonClick(View view) {

        }

        @Override
        public void onRightButtonClick(View view) {

        }
    }


}
