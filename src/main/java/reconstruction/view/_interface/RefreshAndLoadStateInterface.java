/*
 * State codes for a refresh header (0 to 3) and a load-more footer (1 to 3), whose values overlap,
 * plus a date pattern and a ratio.
 */
package reconstruction.view._interface;

public interface RefreshAndLoadStateInterface {
	// 定义静态变量
	   final static int RELEASE_TO_REFRESH = 0;
	   final static int PULL_TO_REFRESH = 1;
	   final static int REFRESHING = 2;
	   final static int DONE = 3;
	   final static int ENDINT_LOADING = 1;
	   final static int ENDINT_MANUAL_LOAD_DONE = 2;
	   final static int ENDINT_AUTO_LOAD_DONE = 3;
	   String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	   int RATIO = 3;
}
