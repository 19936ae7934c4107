/*
 * Callbacks fired for a pull-to-refresh request and for a load-more request.
 */
package reconstruction.view._interface;

/**
 * 刷新和加载更多的回调接口
 */
public interface OnRefreshAndLoadListener {
	
	 void onRefresh();
	 
	 void onLoadMore();
	 
}
