// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 字段注入: ViewUtils.inject 把此 id 的 View 赋给字段。
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
