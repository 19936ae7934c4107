/*
 * Enum singleton that turns the participant selection held in CreateMeetingManager into POST
 * request strings built through RequestMgr, for creating group chats, creating discussion groups
 * and adding members. Each pack method runs RequestMgr's prepare, put, key settings and
 * packPostRequest in that order, so the shared RequestMgr state is rebuilt for every request.
 */
package com.garratia.components;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jsondata.contact.ContactBean;
import jsondata.groupitem.GroupMemberBean;

public enum GroupMgr {
    INSTANCE;

    public Context context;
    /**
     * 讨论组名称
     */
    private String discussName;
    /**
     * 父讨论组成员
     */
    private List<GroupMemberBean> mSelectMemberList;
    private String mGroupId;

    private String currentGroupID;

    /**
     * Last snapshot from getParticipatorArray, which is the same list object as
     * CreateMeetingManager's selection.
     */
    private ArrayList<ContactBean> groupMember = new ArrayList<>();

    public void init(Context context) {
        this.context = context;
    }

    /**
     * @return 被选的联系人列表
     */
    public ArrayList<ContactBean> packGroupChatMemberArray(){
        groupMember = CreateMeetingManager.getInstance().getParticipatorArray();
        return groupMember;
    }

    public String packGroupChatMember() {
        groupMember = CreateMeetingManager.getInstance().getParticipatorArray();
        return CreateMeetingManager.getInstance().prepareParticipator();
    }

    /**
     * onlineMemberSearch is joined to the selection with no separator, e.g. "u0," and "a,b" give
     * "u0,a,b"; gtype is 1 and the title is URL-encoded.
     */
    public String packNewGroupChatRequest(String onlineMemberSearch) {
        RequestMgr.INSTANCE.prepare();
        RequestMgr.INSTANCE.put("title", discussName, "participator", onlineMemberSearch + packGroupChatMember(), "gtype", 1);
        RequestMgr.INSTANCE.setUrlEncodeKeys("title");
        RequestMgr.INSTANCE.setEncryptedKeys("key");
        String request = RequestMgr.INSTANCE.packPostRequest();
        return request;
    }

    /**
     * Returns null unless both a selection list and a parent group id have been set; the request
     * carries gtype 2 and the parentId.
     */
    public String packDiscussGroup() {
        String request = null;
        if (mSelectMemberList == null || TextUtils.isEmpty(mGroupId)) {
            return null;
        }
        RequestMgr.INSTANCE.prepare();
        RequestMgr.INSTANCE.put("title", discussName, "participator", getpartici(mSelectMemberList), "gtype", 2, "parentId", mGroupId);
        RequestMgr.INSTANCE.setUrlEncodeKeys("title");
        RequestMgr.INSTANCE.setEncryptedKeys("key");
        request = RequestMgr.INSTANCE.packPostRequest();
        return request;
    }

    public void setGroupId(String parentId) {
        mGroupId = parentId;
    }

    public void setSelectList(List<GroupMemberBean> selectList) {
        mSelectMemberList = selectList;
    }

    /**
     * Same comma join as prepareParticipator: members a and b give "a,b", and an empty list gives
     * "".
     */
    public String getpartici(List<GroupMemberBean> req) {
        String partici = "";
        for (GroupMemberBean beam : req) {

            String username = "";

            username = beam.getUsername();
            username += ",";

            partici += username;

        }
        if (partici.length() > 0) {
            partici = partici.substring(0, partici.length() - 1);
        }
        return partici;
    }

    public List<GroupMemberBean> getSelectMemberList() {
        return mSelectMemberList;
    }

    /**
     * No title is sent here, so no URL-encoded key is set; gtype is passed through as given.
     */
    public String packAddGroupChatMemberRequest(String onlineMemberSearch, String groupId, String gtype) {
        RequestMgr.INSTANCE.prepare();
        RequestMgr.INSTANCE.put("id", groupId, "participator", onlineMemberSearch + packGroupChatMember(), "gtype", gtype);
        RequestMgr.INSTANCE.setEncryptedKeys("key");
        String request = RequestMgr.INSTANCE.packPostRequest();
        return request;
    }

    /**
     * Example: 3 selected contacts plus an ignore count of 1 give 4.
     */
    public int packSelectCount() {
        groupMember = CreateMeetingManager.getInstance().getParticipatorArray();
        return groupMember.size() + CreateMeetingManager.getInstance().participantCountShouldIgnore;
    }

    public String getCurrentGroupID() {
        return currentGroupID;
    }

    public void setCurrentGroupID(String currentGroupID) {
        this.currentGroupID = currentGroupID;
    }

    public String getDiscussName() {
        return discussName;
    }

    public void setDiscussName(String discussName) {
        this.discussName = discussName;
    }
}
