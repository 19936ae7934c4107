// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 点击这些 id 的 View 时调用所注的方法, 参数为被点的 View。
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
