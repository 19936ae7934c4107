// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 这些 id 的 AdapterView 的条目被点时调用所注的方法, 参数同 OnItemClickListener.onItemClick。
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	int[] value();
}
