/*
 * Shows a list of user sample files for one enterprise, whose id `entId` comes from the launching
 * intent, and lets the user open or download each file. `initNetRequest` sends the query.
 * `requestSuccess` parses the reply's "fileList" into `FileListBean` items and posts a message to
 * `handler`, which binds a fresh adapter to the list view. Each row shows the file's name,
 * creation time and type icon, and reveals a marker when a file of that name already exists in the
 * save folder. Tapping a row opens the local copy if there is one; otherwise it asks for
 * confirmation, downloads to the save folder while showing progress in that row, and then opens
 * the file.
 */
package com.garratia.sun.module.idolcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garratia.sun.R;
import com.garratia.sun.module.cabinets.util.DownLoadFoldUtil;
import com.garratia.sun.module.idolcenter.bean.FileListBean;
import com.garratia.sun.module.idolcenter.http.IdolcenterHttp;
import com.garratia.util.CacheTool;
import com.garratia.util.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.FileUtils;

public class IdolCenterUserSampleListActivity extends BaseActivityIdolcenter {
    private ImageView right_image;
    private TextView title_txt;
    private ListView listview;
    private IdolcenterUsersampleAdapter idolcenterUsersampleAdapter = null;
    /**
     * Stays empty when the intent carries no "entId" extra, and both the server query and the
     * search screen then receive that empty value.
     */
    private String entId = "";
    /**
     * Replaced as a whole by the parse result; the adapter keeps a reference to whichever list
     * object was current when it was built.
     */
    private List<FileListBean> filelist = new ArrayList<>();
    private HttpUtils httpUtils;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idol_center_user_sample_list);
        httpUtils = new HttpUtils();
        // `entId` is read here, together with the layout setup, so it is already filled in
        // whenever `initNetRequest` later sends it.
        getintentparment();
    }

    @Override
    public void initVariable() {

    }

    private void getintentparment() {
        // The extra is read only if present; otherwise the initial empty string is kept.
        if (getIntent().hasExtra("entId")) {
            entId = getIntent().getExtras().getString("entId");
        }
    }

    @Override
    public void initBodyView() {
        right_image = (ImageView) findViewById(R.id.right_image);
        // The activity itself handles the click; see `onClick`, which opens the search screen.
        right_image.setOnClickListener(this);
        title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("用户范本");
        listview = (ListView) findViewById(R.id.listview);

    }

    @Override
    public void initNetRequest() {
        // The first argument is always passed as an empty string here; the reply is handled in
        // `requestSuccess` under the upload-query request code.
        http.queryUserUploadContoller("", entId);

    }

    @Override
    public void requestFailure(HttpException exception, String msg, int requestCode) {

    }

    @Override
    public void requestSuccess(ResponseInfo<String> responseInfo, int requestCode) {
        String data;
        switch (requestCode) {

            case IdolcenterHttp.GET_IDOL_CENTER_QUERY_USER_UPLOAD_CONTOLLER:
                // `"".equals(null)` is false, so a null result falls through to the second test
                // instead of throwing; either case shows a toast and stops.
                if ("".equals(responseInfo.result) || responseInfo.result == null) {
                    ToastManager.showShort(this, "数据为空");
                    return;
                }
                try {

                    // The body must be a JSON object; a top-level array or other value makes the
                    // cast throw, and the catch below only logs it.
                    JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                    //此时是一个json对象
                    JSONObject reJSONObject = (JSONObject) jsonParser.nextValue();
                    // `getString` also returns an array value as its JSON text, which is what
                    // `JSON.parseArray` then needs.
                    data = reJSONObject.getString("fileList");


                    // For example, `[{"fileName":"a.docx"}]` becomes a list of one bean, and the
                    // adapter later reads its name, time, type and URL.
                    filelist = JSON.parseArray(data, FileListBean.class);

                    Message msg = new Message();
                    // `what = 2` is the only case that `handleMessage` acts on; other values are
                    // ignored.
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any parse error only logs a stack trace, so the list is left as it was and
                    // the user sees nothing.
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }


    /**
     * The handler is created with the activity on the main thread, so adapter creation and
     * `setAdapter` run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // A new adapter is built on each message over the current `filelist` instead
                    // of refreshing an old one.
                    idolcenterUsersampleAdapter = new IdolcenterUsersampleAdapter(IdolCenterUserSampleListActivity.this, filelist);
                    listview.setAdapter(idolcenterUsersampleAdapter);
                    break;

            }

        }
    };


    /**
     * Accepts only a bare name: null, anything containing '/', '\\' or the platform separator, and
     * "." or ".." are rejected. So `savePath + fileName` names an entry directly in the save
     * folder: "a.pdf" passes, while "../a.pdf" and "sub/a.pdf" fail.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName != null
                && !fileName.contains("/")
                && !fileName.contains("\\")
                && !fileName.contains(File.separator)
                && !".".equals(fileName)
                && !"..".equals(fileName);
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.right_image:
                // The search screen receives the same enterprise id plus `type` "1".
                Intent intent = new Intent(IdolCenterUserSampleListActivity.this, IdolCenterUserSampleSearchActivity.class);
                intent.putExtra("entId", entId);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Binds `FileListBean` rows and attaches a download/open listener to each row.
     */
    class IdolcenterUsersampleAdapter extends BaseAdapter {
        Context mContext;
        List<FileListBean> filelist;
        int mPosition = 0;

        class ViewHolder {
            LinearLayout linear;
            LinearLayout ll_download;
            TextView name;
            TextView time;
            ImageView image_type;
            public ViewGroup show_fold_text;
            public RelativeLayout show_progress;
            public TextView download_size;
            public TextView download_precent;
            public ProgressBar download_progress;
        }

        public IdolcenterUsersampleAdapter(Context context, List<FileListBean> typelist) {
            mContext = context;
            filelist = typelist;
        }

        @Override
        public int getCount() {
            return filelist.size();
        }

        @Override
        public FileListBean getItem(int pos) {
            return filelist.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;
            // Rows are inflated once and their child views are cached in a `ViewHolder` tag;
            // recycled rows reuse the holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(
                                R.layout.idol_center_file_list_item,
                                parent,
                                false);
                vHolder = new ViewHolder();
                vHolder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
                vHolder.image_type = (ImageView) convertView.findViewById(R.id.image_type);
                vHolder.name = (TextView) convertView.findViewById(R.id.name);
                vHolder.time = (TextView) convertView.findViewById(R.id.time);
                vHolder.ll_download = (LinearLayout) convertView.findViewById(R.id.ll_download);
                vHolder.show_fold_text = (ViewGroup) convertView.findViewById(R.id.show_fold_text);
                vHolder.show_progress = (RelativeLayout) convertView.findViewById(R.id.show_progress);
                vHolder.download_size = (TextView) convertView.findViewById(R.id.download_size);
                vHolder.download_precent = (TextView) convertView.findViewById(R.id.download_precent);
                vHolder.download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);

                convertView.setTag(vHolder);

            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            vHolder.name.setText(filelist.get(position).getFileName());

            vHolder.time.setText(filelist.get(position).getCreateTime());
            String fileName = filelist.get(position).getFileName();
            String savePath = CacheTool.getIdolCenterSavePath();
            // The name is appended as-is to the save path, the same way the click listener builds
            // the path, so both refer to one file.
            String filePath = savePath + fileName;
            File file = new File(filePath);
            // The "downloaded" marker shows only for a plain name whose file already exists;
            // otherwise the row is treated as not yet downloaded.
            if (file != null && isPlainFileName(fileName) && file.exists()) {
                //已经下载
                vHolder.ll_download.setVisibility(View.VISIBLE);
            } else {//未下载
                vHolder.ll_download.setVisibility(View.GONE);
            }
            // The tag records which file the row currently stands for. Download callbacks compare
            // against it, so a row recycled for another file ignores progress from an earlier
            // download.
            vHolder.show_progress.setTag(filePath);
            vHolder.show_fold_text.setVisibility(View.VISIBLE);
            // A reused row is reset to its text state, hiding any progress bar left over from a
            // previous binding.
            vHolder.show_progress.setVisibility(View.GONE);

            String typestr = filelist.get(position).getFileType();
            // Lowercasing lets ".PDF" and ".pdf" match; the cases include the leading dot.
            typestr = typestr.toLowerCase();
            switch (typestr) {
                case ".xls"://excel
                case ".xlsx"://excel
                    vHolder.image_type.setImageResource(R.drawable.idolcenter_x);
                    break;
                case ".doc"://word
                case ".docx"://word
                    vHolder.image_type.setImageResource(R.drawable.idolcenter_w);
                    break;
                case ".ppt"://ppt
                case ".pptx"://ppt
                    vHolder.image_type.setImageResource(R.drawable.idolcenter_p);
                    break;
                case ".pdf"://pdf
                    vHolder.image_type.setImageResource(R.drawable.idolcenter_p);
                    break;
                default:
                    // Any unlisted type gets the same icon as spreadsheets.
                    vHolder.image_type.setImageResource(R.drawable.idolcenter_x);
                    break;
            }

            // A new listener is made on every bind, capturing this position and this row's views.
            vHolder.linear.setOnClickListener(new MyOnClickListener1(mContext, filelist, position, vHolder.show_fold_text, vHolder.show_progress, vHolder.download_size, vHolder.download_precent, vHolder.download_progress, vHolder.ll_download));
            return convertView;
        }
    }

    /**
     * Handles a row tap: opens the local file, or confirms, downloads and reports progress in the
     * row views it was given.
     */
    class MyOnClickListener1 implements View.OnClickListener {
        private List<FileListBean> archiveArray;
        private int position;
        private ViewGroup show_fold_text;
        private TextView download_size;
        private TextView download_precent;
        private ProgressBar download_progress;
        private RelativeLayout show_progress;
        private LinearLayout ll_download;
        private String type;
        private HttpUtils httpUtils;
        private DownLoadFoldUtil util;

        public MyOnClickListener1(Context context, List<FileListBean> archiveArray, int position, ViewGroup show_fold_text, RelativeLayout show_progress, TextView downloadSize, TextView downloadPrecent, ProgressBar downloadProgress, LinearLayout ll_download) {
            this.archiveArray = archiveArray;
            this.position = position;
            this.show_fold_text = show_fold_text;
            this.show_progress = show_progress;
            this.download_size = downloadSize;
            this.download_precent = downloadPrecent;
            this.download_progress = downloadProgress;
            this.ll_download = ll_download;
            this.httpUtils = new HttpUtils();
            // `util` is used only to format the size and percent texts during download.
            this.util = new DownLoadFoldUtil(context);
        }

        @Override
        public void onClick(View v) {
            final FileListBean archiveBean = archiveArray.get(position);
            if (null != archiveBean) {
                final String fileName = archiveBean.getFileName();
                String savePath = CacheTool.getIdolCenterSavePath();
                final String filePath = savePath + fileName;
                // An invalid name stops here, before any file is checked or download URL is used.
                if (!isPlainFileName(fileName)) {
                    ToastManager.showShort(IdolCenterUserSampleListActivity.this, "文件名称无效");
                    return;
                }
                File file = new File(filePath);
                // An existing local file is opened straight away, with no network request.
                if (null != file && file.exists()) {//文件已经下载
                    FileUtils.openFile(IdolCenterUserSampleListActivity.this, file);
                } else {//文件未下载，弹出对话框
                    // Without a URL there is nothing to download, so a toast is shown instead of
                    // the dialog.
                    if (TextUtils.isEmpty(archiveBean.getFileURL())) {
                        ToastManager.showShort(IdolCenterUserSampleListActivity.this, "文件对应链接不存在，请重试");
                        return;
                    }
                    // When the name has no dot, the dialog shows the file type appended (e.g.
                    // "report" + ".pdf" shows "report.pdf"), but `filePath` still uses the bare
                    // name.
                    new AlertDialog.Builder(IdolCenterUserSampleListActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("文件" + (!fileName.contains(".") ? fileName + archiveBean.getFileType() : fileName) + "尚未下载，确定下载吗？")
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The download writes directly to `filePath`, the same path
                                    // that the existence checks above and in `getView` look at.
                                    httpUtils.download(archiveBean.getFileURL(), filePath, new RequestCallBack<File>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<File> responseInfo) {
                                            //下载成功代码
                                            if (filePath.equals(show_progress.getTag())) {
                                                // This runs only while the row is still tagged with
                                                // this `filePath`; the file is opened below either
                                                // way.
                                                show_fold_text.setVisibility(View.VISIBLE);
                                                show_progress.setVisibility(View.GONE);
                                                ll_download.setVisibility(View.VISIBLE);
                                            }
                                            // The file is opened even if the row has since been
                                            // reused for another item.
                                            FileUtils.openFile(IdolCenterUserSampleListActivity.this, new File(filePath));
                                        }

                                        @Override
                                        public void onLoading(long total, long current, boolean isUploading) {
                                            //下载进度变化代码
                                            if (!filePath.equals(show_progress.getTag())) {
                                                // Updates for a row now showing a different file are
                                                // dropped, so the wrong row never displays this
                                                // progress.
                                                return;
                                            }
                                            show_fold_text.setVisibility(View.GONE);
                                            show_progress.setVisibility(View.VISIBLE);
                                            // Size and percent texts are built by
                                            // `DownLoadFoldUtil` from the byte counts reported by
                                            // the download.
                                            String size = util.getAppSize(total).toString();
                                            String nowSize = util.getNotiPercent(current, total);
                                            download_size.setText(size);
                                            download_precent.setText(nowSize);
                                            // The bar works in bytes: its progress is `current`
                                            // and its maximum is `total`, both cast to int.
                                            download_progress.setProgress((int) current);
                                            download_progress.setMax((int) total);
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            //下载失败代码
                                            new File(filePath).delete();
                                            // The partial file is deleted because a file left at
                                            // `filePath` would make the next tap, and the row
                                            // marker, treat it as already downloaded.
                                            Toast.makeText(IdolCenterUserSampleListActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }).show();
                }
            }
        }
    }
}
