package com.garratia.sun.common;

/**
 * 旧界面的基类，即 BaseActivity（app、标题栏、网络提示、onClick 等）
 */
public class KillableActivity extends BaseActivity {
}
