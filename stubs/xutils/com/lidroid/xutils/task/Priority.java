// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 任务优先级(图片由 Universal Image Loader 加载, 它不分优先级)。
package com.lidroid.xutils.task;

public enum Priority {
	BG_NORMAL
}
