// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 按注解绑定 View 字段(@ViewInject)和事件方法(@OnClick, @OnItemClick),
// 从对象的类向上查到 android./java. 的类为止。
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private interface Finder {
		View find(int id);
	}

	public static void inject(Activity activity) {
		inject(activity, activity::findViewById);
	}

	public static void inject(Object handler, View view) {
		inject(handler, view::findViewById);
	}

	private static void inject(Object handler, Finder finder) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				View view = inject == null ? null : finder.find(inject.value());
				if (view != null) {
					field.setAccessible(true);
					try {
						field.set(handler, view);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				method.setAccessible(true);
				OnClick onClick = method.getAnnotation(OnClick.class);
				for (int id : onClick == null ? new int[0] : onClick.value()) {
					View view = finder.find(id);
					if (view != null) {
						view.setOnClickListener(v -> invoke(method, handler, v));
					}
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				for (int id : onItemClick == null ? new int[0] : onItemClick.value()) {
					View view = finder.find(id);
					if (view instanceof AdapterView) {
						((AdapterView<?>) view).setOnItemClickListener(
								(parent, v, position, rowId) -> invoke(method, handler, parent, v, position, rowId));
					}
				}
			}
		}
	}

	private static void invoke(Method method, Object handler, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
