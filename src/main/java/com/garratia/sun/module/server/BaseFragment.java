/*
 * Fragment base for the service tabs; each subclass must return its tab name.
 */
package com.garratia.sun.module.server;

import android.support.v4.app.Fragment;

/**
 * 客服/日志页签的 Fragment 基类，getFragmentName 为页签名
 */
public abstract class BaseFragment extends Fragment {

	public abstract String getFragmentName();
}
