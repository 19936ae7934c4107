/*
 * Lists the user's chat groups and discussions by name and logo, choosing the logo from the
 * session type of each ChatEntity. Custom images are loaded by Universal Image Loader from the
 * entity's file path, with a bundled drawable used when no path exists. A head-update map is read
 * through ShareTool in the constructor and written back once the last row is bound. The class also
 * declares SectionIndexer, where the '#' section maps to the top of the list.
 */
package com.garratia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.garratia.components.HeadDownloader;
import com.garratia.components.image.ImageDownloadListener;
import com.garratia.easyncim.GroupBean;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.sun.R;
import com.garratia.sun.common.SessionType;
import com.garratia.util.ShareTool;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyTeamAdapter extends BaseAdapter implements SectionIndexer {
    private LayoutInflater mlayoutInflater;
    private List<ChatEntity> itemlist = new ArrayList<ChatEntity>();
    /**
     * Head-update map read through ShareTool in the constructor and stored back when the last
     * position is bound.
     */
    HashMap<String, String> hashMap = new HashMap<String, String>();
    Activity context;
    Context con;
    ListView listview;
    HeadDownloader headDownloader;

    public MyTeamAdapter(Context context, Activity activity,
                         List<ChatEntity> itemlist, ListView listview) {
        this.mlayoutInflater = LayoutInflater.from(context);
        this.itemlist = itemlist;
        this.context = activity;
        this.con = context;
        this.listview = listview;
        Handler handler = new Handler();
        new MyGroupHttp(context, handler);
        // Fills the ImageView in the list whose tag matches the finished request, using the
        // default head image for a null bitmap; when no view carries that tag, nothing changes.
        ImageDownloadListener listener = new ImageDownloadListener() {

            @Override
            public void onImageDownloadSuccessfully(int reqId, String url,
                                                    String tag, Bitmap bmp) {

                ImageView imageView = (ImageView) listview.findViewWithTag(tag);
                if (imageView != null) {
                    if (bmp == null) {
                        imageView.setImageResource(R.drawable.default_headimage);
                    } else {
                        imageView.setImageBitmap(bmp);
                    }
                }
            }

            @Override
            public void onImageDownloadFailed(int reqId, String url, String tag) {
            }

        };
        headDownloader = new HeadDownloader(listener);
        hashMap = ShareTool.getNeedHeadupdateHashmap(context);

    }

    @Override
    public int getCount() {
        return itemlist.size();
    }

    @Override
    public Object getItem(int postion) {
        return itemlist.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        return 0;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parentView) {
        ViewItem viewitem;
        ChatEntity bean = itemlist.get(postion);
        // Row views are inflated once and their children cached in a ViewItem tag for reuse.
        if (convertView == null) {
            viewitem = new ViewItem();
            convertView = mlayoutInflater.inflate(R.layout.myteamlayout,
                    parentView, false);
            viewitem.imageViewhead = (ImageView) convertView
                    .findViewById(R.id.grouphead);
            viewitem.textViewName = (TextView) convertView
                    .findViewById(R.id.groupname);

            convertView.setTag(viewitem);

        } else {
            viewitem = (ViewItem) convertView.getTag();
        }

        if (bean != null) {
            // A non-null entity name is shown as it is; otherwise the name is looked up by group
            // id through GroupBean and HTML-decoded.
            viewitem.textViewName.setText(bean.getName() != null ? bean
                    .getName() : Tool.decodeHtmlCode(GroupBean.getGroupName(
                    context, bean.getGroupid())));
            // The session type comes from the numeric group type, and the discussion and group
            // cases set their bundled logo first so the view shows it while the loader works.
            switch (SessionType.valueOf(bean.getGroupType())) {
                case DISCUSS:
                    viewitem.imageViewhead
                            .setImageResource(R.drawable.bg_discuss_logo);
                    ImageLoader
                            .getInstance()
                            .displayImage(
                                    TextUtils.isEmpty(bean.getFilepath()) ? ImageDownloader.Scheme.DRAWABLE
                                            .wrap(String.valueOf(R.drawable.bg_discuss_logo))
                                            : bean.getFilepath(),
                                    viewitem.imageViewhead);
                    break;

                case GROUP:
                    viewitem.imageViewhead
                            .setImageResource(R.drawable.grouphead);
                    // Same pattern as discussions, with the group logo as the default when no file
                    // path exists.
                    ImageLoader
                            .getInstance()
                            .displayImage(
                                    TextUtils.isEmpty(bean.getFilepath()) ? ImageDownloader.Scheme.DRAWABLE
                                            .wrap(String.valueOf(R.drawable.grouphead))
                                            : bean.getFilepath(),
                                    viewitem.imageViewhead);
                    break;

                case GROUP_SYSTEM_COMPANY:
                    // Within this case the raw group type picks the organization, company or
                    // project logo, and any other value gets the generic system-group logo; no
                    // remote image is loaded for system groups.
                    if (bean.getGroupType() == SessionType.GROUP_SYSTEM_ORG.getValue()) {
                        viewitem.imageViewhead.setImageResource(R.drawable.img_group_system_org);
                    } else if (bean.getGroupType() == SessionType.GROUP_SYSTEM_COMPANY.getValue()) {
                        viewitem.imageViewhead.setImageResource(R.drawable.img_group_system_compay);
                    } else if (bean.getGroupType() == SessionType.GROUP_SYSTEM_PROJECT.getValue()) {
                        viewitem.imageViewhead.setImageResource(R.drawable.img_group_system_proj);
                    } else {
                        viewitem.imageViewhead.setImageResource(R.drawable.bg_group_sys_logo);
                    }
                    break;
            }
        }

        // The map is saved only when the final position is bound, which happens once the list has
        // been shown or scrolled to its end.
        if (postion == this.getCount() - 1) {
            ShareTool.setNeedHeadupdateHashmap(context, hashMap);
        }
        return convertView;
    }

    public class ViewItem {
        public ImageView imageViewhead;
        public TextView textViewName;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        boolean flag = false;
        String ename = null;
        // The section index is read as a character code, so 'B' arrives as 66 and '#' as 35.
        char choice = (char) sectionIndex;

        int count = 0;
        // '#' (35) maps to the first position
        if (sectionIndex == 35) {
            count = 0;
        } else {
            for (count = 0; count < getCount()
                    && (!flag || ename.compareToIgnoreCase(String
                    .valueOf(choice)) <= 0); count++) {
            }

        }
        return count;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
