/*
 * Swipeable message list whose rows show avatar, sender, time, type, title, unread and attachment
 * flags, a selection checkbox and a side delete view. setData creates the InboxAdapter on the
 * first call and swaps its list afterwards. Selection is kept both in each MessageBean's check
 * flag and in the adapter's chooseList. Checkbox clicks, selectAll and setCheckBoxVisibility
 * update both and report the selected count through OnItemControllListener. notifyDataSetChanged
 * deletes every checked message, and row and delete clicks are forwarded to the same listener.
 */
package reconstruction.view.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.garratia.sun.R;
import com.garratia.sun.module.index.notifycation.bean.MessageBean;
import com.garratia.sun.module.index.notifycation.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.ListUtils;
import reconstruction.view.base.SwipeListView;

/**
 * 消息列表
 * 
 */
public class MessageListView extends SwipeListView implements AdapterView.OnItemClickListener
{
    private InboxAdapter mInboxAdapter;

    private LayoutInflater inflater;

    private OnItemControllListener mControllListener;

    /**
     * Width in pixels of the delete icon, used both as the swipe reveal width and as the width of
     * each row's delete view, so the swipe uncovers exactly that view.
     */
    private int mDeleteIconWid;

    public MessageListView(Context context)
    {
        this(context, null);
    }

    public MessageListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MessageListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        Drawable drawable = getResources().getDrawable(R.drawable.sideslip_delete_normal);
        mDeleteIconWid = drawable.getIntrinsicWidth();
        mDeleteIconWid = drawable.getMinimumWidth();
        setRightViewWidth(mDeleteIconWid);
        // The view listens to its own item clicks and forwards them to mControllListener.
        setOnItemClickListener(this);
    }

    /**
     * The given list is kept by reference; the first call attaches a new adapter and later calls
     * just replace its list and redraw.
     */
    public void setData(ArrayList<MessageBean> list, int messageType)
    {
        if (mInboxAdapter == null)
        {
            mInboxAdapter = new InboxAdapter(list);
            setAdapter(mInboxAdapter);
        }
        else
        {
            mInboxAdapter.setList(list);
            mInboxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's live list, the same one that removeListItemViewAt and
     * notifyDataSetChanged remove from.
     */
    public ArrayList<MessageBean> getList()
    {
        return mInboxAdapter == null ? null : mInboxAdapter.getList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (mControllListener != null)
        {
            mControllListener.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Going through showCheckBox, this also clears every selection and reports a count of 0 to
     * onChecked.
     */
    public void setCheckBoxVisibility(int visibility)
    {
        if (mInboxAdapter != null)
        {
            mInboxAdapter.showCheckBox(visibility);
        }
    }

    /**
     * Unlike a plain redraw, this removes every checked message from both lists first. It iterates
     * a copy because removing from the list during its own for-each would throw
     * ConcurrentModificationException. With 5 messages of which 2 are checked, 3 remain and those
     * 2 leave chooseList.
     */
    public void notifyDataSetChanged()
    {
        if (mInboxAdapter != null)
        {
            ArrayList<MessageBean> tempList = new ArrayList<MessageBean>();
            ArrayList<MessageBean> messageList = mInboxAdapter.getList();
            tempList.addAll(messageList);
            for (MessageBean bean : tempList)
            {
                if (bean.isCheck())
                {
                    messageList.remove(bean);
                    mInboxAdapter.chooseList.remove(bean);
                }
            }
            mInboxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The position must be within range; the removed message also leaves chooseList so the
     * selected count stays in step with the list.
     */
    public void removeListItemViewAt(int position)
    {
        if (mInboxAdapter != null)
        {
            MessageBean removed = mInboxAdapter.getList().remove(position);
            mInboxAdapter.chooseList.remove(removed);
            mInboxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles: selects every message unless all are already selected, in which case it clears
     * them.
     */
    public void selectAll()
    {
        if (mInboxAdapter != null)
        {
            mInboxAdapter.setAllCheck();
        }
    }

    /**
     * False when no adapter has been created yet.
     */
    public boolean isSelectAll()
    {
        return mInboxAdapter == null ? false : mInboxAdapter.isAllCheck();
    }

    private class InboxAdapter extends BaseAdapter
    {
        private ArrayList<MessageBean> messageList;

        /**
         * Messages currently selected, kept in step with each bean's check flag; its size is the
         * count passed to onChecked.
         */
        private List<MessageBean> chooseList;

        private Drawable mUnReadDrawable;

        /**
         * Applied to every row's checkbox on bind; starts hidden.
         */
        private int checkBoxVisible = View.GONE;

        /**
         * One-shot flag set by showCheckBox so the next setAllCheck clears all selections instead
         * of toggling them.
         */
        private boolean isFirstShow = false;

        private BitmapDisplayConfig mBitmapDisplayConfig;

        private BitmapUtils mBitmapUtils;

        public InboxAdapter(ArrayList<MessageBean> messageList)
        {
            this.messageList = messageList;
            chooseList = new ArrayList<MessageBean>();
            // The default avatar is shown both while the header image loads and when loading
            // fails.
            Drawable defaultDrawable = getContext().getResources().getDrawable(R.drawable.message_defautl_head_portrait);
            mBitmapDisplayConfig = new BitmapDisplayConfig();
            mBitmapDisplayConfig.setLoadFailedDrawable(defaultDrawable);
            mBitmapDisplayConfig.setLoadingDrawable(defaultDrawable);
            mBitmapUtils = NotificationUtils.getInitBitmapUtils(getContext());
        }

        public void setList(ArrayList<MessageBean> list)
        {
            this.messageList = list;
        }

        public ArrayList<MessageBean> getList()
        {
            return messageList;
        }

        @Override
        public int getCount()
        {
            return ListUtils.getCount(messageList);
        }

        @Override
        public MessageBean getItem(int position)
        {
            return messageList == null ? null : messageList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // a fresh item view is inflated every time; convertView is not reused
            if (true)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.notification_message_list, null);
                holder.chooseMessage = (CheckBox) convertView.findViewById(R.id.message_choose);
                holder.messageHeader = (ImageView) convertView.findViewById(R.id.message_header_photo);
                holder.messageSenderName = (TextView) convertView.findViewById(R.id.message_sender_name);
                holder.unreadFlag = (ImageView) convertView.findViewById(R.id.message_unread);
                holder.accessoryFlag = (ImageView) convertView.findViewById(R.id.has_accessory);
                holder.messageSenderTime = (TextView) convertView.findViewById(R.id.message_sent_time);
                holder.messageType = (TextView) convertView.findViewById(R.id.message_type);
                holder.messageContent = (TextView) convertView.findViewById(R.id.message_content);
                holder.delete = convertView.findViewById(R.id.message_adapter_delete);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            MessageBean messageBean = getItem(position);
            if (messageBean != null)
            {
                // Each bind sizes the delete view to the icon width and full row height, matching
                // the width set through setRightViewWidth.
                LinearLayout.LayoutParams lpHolder = new LinearLayout.LayoutParams(mDeleteIconWid, LinearLayout.LayoutParams.MATCH_PARENT);
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setLayoutParams(lpHolder);

                // Loads the sender's avatar from its URL into the header image through
                // BitmapUtils.
                mBitmapUtils.display(holder.messageHeader, messageBean.getHeaderUrl(), mBitmapDisplayConfig);

                // setTextIfNotEmpty only writes non-empty text, so empty fields keep the text from the
                // layout.
                setTextIfNotEmpty(messageBean.getSender(), holder.messageSenderName);
                // status 1: unread
                if (messageBean.getMsgStatus() == MessageBean.STATE_UNREAD)
                {
                    holder.unreadFlag.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.unreadFlag.setVisibility(View.GONE);
                }
                // The attachment flag is shown or removed depending on whether the message has an
                // attachment.
                isShowComponent(messageBean.hasAccessory(), holder.accessoryFlag);
                setTextIfNotEmpty(messageBean.getTime(), holder.messageSenderTime);
                setTextIfNotEmpty(messageBean.getMessageTypeDesc(), holder.messageType);
                setTextIfNotEmpty(messageBean.getMessageTitle(), holder.messageContent);

                // The checkbox visibility and checked state are reapplied on every bind from the
                // adapter field and the bean.
                holder.chooseMessage.setVisibility(checkBoxVisible);
                holder.chooseMessage.setChecked(messageBean.isCheck());
                // The delete listener keeps the position of this bind and hands it to onDelete,
                // where it can be passed to removeListItemViewAt.
                holder.delete.setOnClickListener(new DeleteClickListener(position));
                // The check listener holds the bean itself, not its position, so it toggles that
                // exact message.
                holder.chooseMessage.setOnClickListener(new CheckClickListener(messageBean));
            }
            return convertView;
        }

        private class DeleteClickListener implements View.OnClickListener
        {
            private int position;

            public DeleteClickListener(int pPosition)
            {
                position = pPosition;
            }

            @Override
            public void onClick(View v)
            {
                if (mControllListener != null)
                {
                    mControllListener.onDelete(v, position);
                }

            }
        }

        /**
         * 
         * 全选或者取消选中
         * 
         */
        public void setAllCheck()
        {
            // The select branch runs only when this call does not follow showCheckBox and not
            // every message is selected. Otherwise it clears all and resets isFirstShow. With 4
            // messages and 2 checked, all 4 become checked and onChecked gets 4; a second call
            // clears them and reports 0.
            boolean isCheck = false;
            if (!isFirstShow && !isAllCheck())
            {
                isCheck = true;
                // Clearing before addAll keeps already-selected messages from being added twice.
                chooseList.clear();
            }
            else
            {
                isFirstShow = false;
            }

            for (MessageBean bean : messageList)
            {
                bean.setCheck(isCheck);
            }
            if (isCheck)
                chooseList.addAll(messageList);
            else
                chooseList.clear();

            notifyDataSetChanged();
            if (mControllListener != null)
            {
                // Reports the selected count and whether the checkboxes are currently visible.
                mControllListener.onChecked(ListUtils.getCount(chooseList), checkBoxVisible == View.VISIBLE ? true : false);
            }
        }

        public boolean isAllCheck()
        {
            // The size check stops a chooseList with extra entries from passing. An empty message
            // list counts as all selected, so setAllCheck on it takes the clearing branch.
            return chooseList.containsAll(messageList) && ListUtils.getCount(chooseList) == ListUtils.getCount(messageList);
        }

        public void showCheckBox(int visible)
        {
            checkBoxVisible = visible;
            isFirstShow = true;
            setAllCheck();
        }

        public int getCheckBoxVisible()
        {
            return checkBoxVisible;
        }

        private class CheckClickListener implements View.OnClickListener
        {
            private MessageBean messageBean;

            public CheckClickListener(MessageBean pMessageBean)
            {
                messageBean = pMessageBean;
            }

            @Override
            public void onClick(View v)
            {
                if (messageBean != null)
                {
                    // Toggles only when the bean flag and chooseList agree; if they disagree the
                    // click returns early and onChecked is not called.
                    if (messageBean.isCheck() == false && !chooseList.contains(messageBean))
                    {
                        messageBean.setCheck(true);
                        chooseList.add(messageBean);
                    }
                    else if (messageBean.isCheck() == true && chooseList.contains(messageBean))
                    {
                        messageBean.setCheck(false);
                        chooseList.remove(messageBean);
                    }
                    else
                    {
                        return;
                    }

                    if (mControllListener != null)
                    {
                        mControllListener.onChecked(ListUtils.getCount(chooseList),
                                checkBoxVisible == View.VISIBLE ? true : false);
                    }
                }
            }

        }

        /**
         * 如果内容不为空,显示文字内容
         * 
         * @param text
         * @param view
         */
        public void setTextIfNotEmpty(CharSequence text, TextView view)
        {
            if (!TextUtils.isEmpty(text))
            {
                view.setText(text);
            }
        }

        /**
         * 判断是否显示(视图可见覆盖)
         * 
         * @param visible
         * @param view
         */
        public void isShowComponent(boolean visible, View view)
        {
            if (visible)
            {
                view.setVisibility(View.VISIBLE);
            }
            else
            {
                view.setVisibility(View.GONE);
            }
        }

        /**
         * Holds the row's child views; it is stored in the row tag when the row is inflated.
         */
        public class ViewHolder
        {
            public CheckBox chooseMessage;

            public ImageView messageHeader;

            public TextView messageSenderName;

            public ImageView unreadFlag;

            public ImageView accessoryFlag;

            public TextView messageSenderTime;

            public TextView messageType;

            public TextView messageContent;
            
            public View delete;
        }
    }

    /**
     * Without a listener, item clicks, delete clicks and selection counts are not reported
     * anywhere.
     */
    public void setOnItemControllListener(OnItemControllListener pControllListener)
    {
        mControllListener = pControllListener;
    }

    /**
     * Callbacks for selection changes, delete-view clicks and row clicks; every one of them is
     * called only when a listener is set.
     */
    public interface OnItemControllListener
    {
        /**
         * 
         * 选中监听
         * 
         * @param pCheckCount
         * @param pCheckBoxVisible
         */
        public void onChecked(int pCheckCount, boolean pCheckBoxVisible);

        /**
         * 
         * 删除监听
         * 
         * @param pView
         * @param pPosition
         */
        public void onDelete(View pView, int pPosition);

        /**
         * 
         * 点击监听
         * 
         * @param parent
         * @param view
         * @param position
         * @param id
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
