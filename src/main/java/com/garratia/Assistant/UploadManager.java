/*
 * Tracks upload observers by guid and, when an upload ends, routes the result through a
 * SessionHelper. A result without a chat entity becomes a construction-picture completion
 * broadcast, and one with an entity and a non-empty reply becomes a chat-message broadcast.
 * getlistener creates and registers an UploadResult, and handleEvent removes the guid's entry on
 * each of its three paths.
 */
package com.garratia.Assistant;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.garratia.httpclient.UploadObserve;
import com.garratia.httpclient.UploadUpdate;
import com.garratia.im.ChatEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadManager {
    private static UploadManager manager;
    private SessionHelper sessionhelper;
    private Context context;

    private HashMap<String, UploadObserve> uploadresultmap = new HashMap<String, UploadObserve>();

    public UploadManager(Context con) {
        sessionhelper = new SessionHelper(con);
    }

    /**
     * Only the first call's Context is used; later calls return the same instance whatever they
     * pass.
     */
    public static UploadManager getIntence(Context con) {
        if (manager == null) {
            manager = new UploadManager(con);
        }
        return manager;
    }

    public UploadResult getlistener(String guid, ChatEntity initbean, boolean isgroup) {
        UploadResult ho = new UploadResult(isgroup, initbean, guid);
        // Registering the same guid again replaces the earlier observer.
        uploadresultmap.put(guid, ho);
        return ho;
    }

    public UploadObserve getho(String guid) {
        if (uploadresultmap.containsKey(guid)) {
            return uploadresultmap.get(guid);
        } else {
            return null;
        }
    }

    public void setalluploadlistener(UploadUpdate update) {
        Iterator<Map.Entry<String, UploadObserve>> iter = uploadresultmap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, UploadObserve> entry = iter.next();
            // The cast requires every stored value to be an UploadResult, including any added
            // through putUploadResult.
            UploadResult ho = (UploadResult) entry.getValue();
            ho.setobserupdate(update);
        }
    }

    public void putUploadResult(String guid, UploadObserve ob) {
        uploadresultmap.put(guid, ob);
    }

    public void remove(String guid) {
        uploadresultmap.remove(guid);
    }

    public class UploadResult implements UploadObserve {
        private String guid;
        private boolean isgroup;
        private ChatEntity initbean;
        private UploadUpdate update;
        private TextView tv;

        public UploadResult(boolean isgroup, ChatEntity initbean, String guid) {
            this.isgroup = isgroup;
            this.initbean = initbean;
            this.guid = guid;
        }

        public void setobserupdate(UploadUpdate update) {
            this.update = update;
        }

        public boolean getobserupdate() {
            if (update == null) {
                return false;
            } else {
                return true;
            }
        }


        @Override
        public void handleEvent(String recv, ChatEntity bean, int event, int requestid, String guid, String filepath) {
            // The guid used here and in remove is the event's parameter, which shadows the field;
            // an empty reply only removes the entry, with no broadcast.
            if (bean == null) {
                sessionhelper.sendUploadConstructionPicComplete(guid, event, recv);
                System.out.println("==工地图片上传返回。");
                remove(guid);
            } else if (TextUtils.isEmpty(recv)) {
                remove(guid);
            } else {
                // 向其他用户发送广播
                sessionhelper.sendborad(bean, event, requestid, guid, filepath, initbean, isgroup, false);
                remove(guid);
            }
        }

        @Override
        public void progress(int progress, int max) {
            if(update != null){
            }
        }

    }
}
