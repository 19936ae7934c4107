/*
 * Process-wide static state shared by the expert-group management pages: one page fills a list or
 * flag and a later page reads it. The fields live as long as the process does, so callers must
 * clear or reset them before starting a new pass. Nothing here synchronizes access.
 */
package com.garratia.sun.module.cloudcheck.utils;

import com.garratia.sun.module.cloudcheck.Bean.AssignedTaskBean;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeBean;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeListBean;
import com.garratia.sun.module.cloudcheck.Bean.GroupUserBean;
import com.garratia.sun.module.cloudcheck.Bean.ModleIndexListControllerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家组管理各页面之间共享的数据（选中的人员、检查类别、任务、指标）
 */
public class HostViewUtil {
	/** 选择专家页选中的组长或组员 */
	public static List<GroupUserBean> grouplist = new ArrayList<GroupUserBean>();
	/** 专家组详情中的全部人员 */
	public static List<GroupUserBean> updategrouplist = new ArrayList<GroupUserBean>();
	/** 专家组列表是否需要重新加载 */
	public static boolean preshuaxin = false;
	/** 专家组的检查类别：为 "1" 时不读取人员、项目检查，"0" 为新增 */
	public static String properid = "0";
	/** 专家已有的指标 */
	public static List<ModleIndexListControllerBean> modleIndexList = new ArrayList<ModleIndexListControllerBean>();
	/** 人员检查、项目检查：本次所选 */
	public static List<CheckTypeListBean> newoldpersonellist = new ArrayList<CheckTypeListBean>();
	/**
	 * Paired with newoldpersonellist: the project-check picks made in the current selection.
	 */
	public static List<CheckTypeBean> newoldprojectlist = new ArrayList<CheckTypeBean>();
	/** 人员检查、项目检查：专家组已有 */
	public static List<CheckTypeListBean> personellist = new ArrayList<CheckTypeListBean>();
	/**
	 * Paired with personellist: the project checks the group already holds.
	 */
	public static List<CheckTypeBean> projectlist = new ArrayList<CheckTypeBean>();
	/** 专家已设置的任务 */
	public static List<AssignedTaskBean> oldAssignedlist = new ArrayList<AssignedTaskBean>();
}
