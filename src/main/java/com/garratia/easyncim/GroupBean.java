/*
 * Caches group details keyed by group id in a static map of groupinfobean, with name and integer
 * type also persisted. Writers update the map and the preferences together. getGroupName and
 * getGroupType read the map first and fall back to the preferences, so values survive a process
 * restart even though the map starts empty. The map is static and shared by every caller.
 */
package com.garratia.easyncim;

import android.content.Context;
import android.content.SharedPreferences;

import com.garratia.mytools.Agreement;
import com.garratia.sun.bean.groupinfobean;

import java.util.HashMap;
import java.util.List;

import jsondata.im.GroupItem;

/**
 * Group data lives in three places: the static map keyed by group id, names in GROUPSHARE, and
 * types in GROUPType.
 */
public class GroupBean {
    public static HashMap<String, groupinfobean> hashMap = new HashMap<String, groupinfobean>();
    public static final String SP_GROUP_NAME = "GROUPSHARE";
    public static final String SP_GROUP_TYPE = "GROUPType";

    public static void setGrouplist(Context context, List<GroupItem> list) {
        // A null or empty list changes nothing, so the stored groups stay as they were.
        if (list != null && list.size() >= 1) {
            SharedPreferences sp = context.getSharedPreferences(SP_GROUP_NAME, Context.MODE_PRIVATE);
            SharedPreferences sp2 = context.getSharedPreferences(SP_GROUP_TYPE, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            SharedPreferences.Editor ed2 = sp2.edit();
            // Both preference files are wiped and committed before the rewrite. The static map is
            // not cleared, so a group missing from the new list keeps its old map entry.
            ed.clear();
            ed2.clear();
            ed.commit();
            ed2.commit();
            int n = list.size();
            for (int i = 0; i < n; i++) {
                GroupItem bean = list.get(i);
                groupinfobean groupinfo = new groupinfobean();
                groupinfo.setName(bean.getName());
                groupinfo.setType(bean.getGroupType());
                // Only this bulk path records the owning account, taken from Agreement.account at
                // the time of the call.
                groupinfo.setBelongToUser(Agreement.account);
                hashMap.put(bean.getId(), groupinfo);

                ed.putString(bean.getId(), bean.getName());
                ed2.putInt(bean.getId(), bean.getGroupType());
            }
            ed.commit();
            ed2.commit();
        }
    }

    public static void setGroupItem(Context context, GroupItem bean) {
        SharedPreferences sp = context.getSharedPreferences(SP_GROUP_NAME, Context.MODE_PRIVATE);
        SharedPreferences sp2 = context.getSharedPreferences(SP_GROUP_TYPE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        SharedPreferences.Editor ed2 = sp2.edit();
        groupinfobean groupinfo = new groupinfobean();
        groupinfo.setName(bean.getName());
        groupinfo.setType(bean.getGroupType());
        // Replaces any existing map entry with a fresh one, so cached fields not set here are lost
        // for this id.
        hashMap.put(bean.getId(), groupinfo);

        ed.putString(bean.getId(), bean.getName());
        ed2.putInt(bean.getId(), bean.getGroupType());

        ed.commit();
        ed2.commit();
    }

    public static void deleGroup(Context context, String room) {
        SharedPreferences sp = context.getSharedPreferences(SP_GROUP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        hashMap.remove(room);
        // Only the name preference and the map entry are removed. The type stays in GROUPType, so
        // getGroupType still returns it for this id.
        ed.remove(room);
        ed.commit();
    }

    public static void setGroup(Context context, String room, String name) {
        SharedPreferences sp = context.getSharedPreferences(SP_GROUP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        groupinfobean groupinfo = new groupinfobean();
        groupinfo.setName(name);
        // New entries made here get type 1, the same default that getGroupType uses; GROUPType is
        // not written.
        groupinfo.setType(1);
        hashMap.put(room, groupinfo);
        ed.putString(room, name);
        ed.commit();

        groupinfobean ginfo = hashMap.get(room);
        ginfo.setName(name);
        hashMap.put(room, ginfo);
        ed.putString(room, name);
        ed.commit();
    }

    public static void setGroupName(Context context, String room, String name) {
        SharedPreferences sp = context.getSharedPreferences(SP_GROUP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        groupinfobean groupinfo = hashMap.get(room);
        // Any type and owner already cached are kept, and only the name is replaced. An unknown id
        // gets a new entry holding just the name.
        if (groupinfo == null) {
            groupinfo = new groupinfobean();
        }
        groupinfo.setName(name);
        hashMap.put(room, groupinfo);
        ed.putString(room, name);
        ed.commit();
    }

    public static groupinfobean getGroup(Context context, String room) {
        return hashMap.get(room);
    }

    public static String getGroupName(Context context, String room) {
        String name;
        groupinfobean groupinfo = hashMap.get(room);
        SharedPreferences sp = context.getSharedPreferences(SP_GROUP_NAME, Context.MODE_PRIVATE);
        // A cached entry with a null name falls back to the stored name, and an id found in
        // neither place yields an empty string.
        if (groupinfo == null) {
            name = sp.getString(room, "");
        } else {
            name = groupinfo.getName();
            if (name == null) {
                name = sp.getString(room, "");
            }
        }
        return name;
    }

    public static int getGroupType(Context context, String room) {
        // Type 1 is returned for an id with no cached entry and no stored type.
        int type = 1;
        groupinfobean groupinfo = hashMap.get(room);
        if (groupinfo == null) {
            SharedPreferences sp2 = context.getSharedPreferences(SP_GROUP_TYPE, Context.MODE_PRIVATE);
            if (sp2 != null) {
                type = sp2.getInt(room, 1);
            }
        } else if (groupinfo.getType() != 0) {
            type = groupinfo.getType();
        }
        return type;
    }

}
