/*
 * Shows avatar images for people and groups inside views. A round drawable already held by
 * HeadIconCacheUtils is shown at once; otherwise an icon URL is built through BitmapUtil and
 * loaded into the view with the xUtils BitmapUtils. Before loading, the display name goes into the
 * view's tag and the account goes into a RoundTextView's cache key. IconCallBack later reads both
 * to check that the view still belongs to that account, and to draw the last two characters of the
 * name on a colored circle when no bitmap arrives. The circle's color index is stored per account
 * in SPAgreement, so it stays the same across loads.
 */
package reconstruction.utils.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

import reconstruction.utils.HeadIconCacheUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.BitmapUtil;

public class HeadIconDownUtils {

	/**
	 * Format of the per-account preference key that holds the color index; account "a1" gives
	 * "a1_COLOR_INDEX_SAVE_KEY".
	 */
	private static final String COLOR_INDEX_SAVE_KEY = "%s_COLOR_INDEX_SAVE_KEY";

	private Context context;

	private HeadIconCacheUtils cacheUtils;
	private static HeadIconDownUtils downUtils;

	public HeadIconDownUtils(Context context) {
		super();
		// Holds the application context rather than the caller's, since the instance lives on in a
		// static field.
		this.context = context.getApplicationContext();
		cacheUtils = HeadIconCacheUtils.getInstance(this.context);

	}

	/**
	 * Creates the shared instance on the first call; the context passed on any later call is
	 * ignored.
	 */
	public static HeadIconDownUtils getInstance(Context context) {
		if (downUtils == null) {
			downUtils = new HeadIconDownUtils(context);
		}
		return downUtils;
	}

	/**
	 * 下载头像(个人头像)
	 * 
	 * @param account
	 *            文件key 唯一标示
	 * @param name
	 *            名字
	 */
	public void downUserHeadIcon(View tv, String account, String name) {
		downHeadIcon(tv, account, name, false);
	}

	/**
	 * 重新加载头像
	 * 
	 * @param tv
	 *            视图
	 * @param account
	 *            文件key 唯一标示
	 * @param name
	 *            名字
	 * @param isGroup
	 *            是否是群聊
	 * @param callBack
	 *            回调函数
	 */
	public void reloadHeadIcon(View tv, String account, String name, boolean isGroup, BitmapLoadCallBack<View> callBack) {
		// Removes the cached round drawable so that the reload cannot be served from it.
		cacheUtils.delete(account);
		tv.setTag(name);
		if (tv instanceof RoundTextView) {
			HeadIconCacheUtils.getInstance(tv.getContext()).delete(account);
			RoundTextView roundTV = (RoundTextView) tv;
			roundTV.setCacheKey(account);
		}
		String url;
		if (isGroup) {
			url = BitmapUtil.getInstance(context).getGroupIconUrl(account, true);
		} else {
			url = BitmapUtil.getInstance(context).getPersonIconUrl(account, true);
		}

		// Passing the URL to getBitmapUtils clears that URL's xUtils cache first, so the image is
		// fetched anew; IconCallBack handles the result when the caller gives no callback.
		getBitmapUtils(url).display(tv, url, callBack == null ? new IconCallBack(account) : callBack);
	}

	/**
	 * 下载头像
	 * 
	 * @param tv
	 *            视图
	 * @param account
	 *            文件key 唯一标示
	 * @param name
	 *            名字
	 * @param isGroup
	 *            是否是群聊
	 */
	public void downHeadIcon(View tv, String account, String name, boolean isGroup) {
		// A cache hit shows the drawable directly, and the tag and cache key are left as they
		// were; only a miss sets them and starts a download.
		Drawable iconDrawable = cacheUtils.getRoundDrawable(account);
		if (iconDrawable != null) {
			// ImageViews take the drawable as their image, and other views take it as their
			// background.
			if (tv instanceof ImageView) {
				((ImageView) tv).setImageDrawable(iconDrawable);
			} else {
				tv.setBackgroundDrawable(iconDrawable);
			}
		} else {
			tv.setTag(name);
			if (tv instanceof RoundTextView) {
				RoundTextView roundTV = (RoundTextView) tv;
				roundTV.setCacheKey(account);
			}
			String url;
			if (isGroup) {
				url = BitmapUtil.getInstance(context).getGroupIconUrl(account, true);
			} else {
				url = BitmapUtil.getInstance(context).getPersonIconUrl(account, true);
			}
			// Goes to the URL overload, which sets the tag and key again and loads with an
			// IconCallBack for this account.
			downHeadIcon(tv, account, name, url);
		}
	}

	/**
	 * 下载头像
	 * 
	 * @param tv
	 *            视图
	 * @param account
	 *            文件key 唯一标示
	 * @param name
	 *            名字
	 * @param url
	 *            头像地址
	 */
	public void downHeadIcon(View tv, String account, String name, String url) {
		downHeadIcon(tv, account, name, url, new IconCallBack(account));
	}

	/**
	 * 下载头像
	 * 
	 * @param tv
	 *            视图
	 * @param account
	 *            文件key 唯一标示
	 * @param name
	 *            名字
	 * @param url
	 *            头像地址
	 * @param callBack
	 *            回调函数
	 */
	public void downHeadIcon(View tv, String account, String name, String url, BitmapLoadCallBack<View> callBack) {
		// The tag and cache key must be set before display, because IconCallBack and
		// setHeadIconText read them when the load ends.
		tv.setTag(name);
		if (tv instanceof RoundTextView) {
			RoundTextView roundTV = (RoundTextView) tv;
			roundTV.setCacheKey(account);
		}
		// A null URL keeps the xUtils cache, so a cached copy of this URL may be served.
		getBitmapUtils(null).display(tv, url, callBack);
	}

	/**
	 * 获取BitmapUtils对象
	 * 
	 * @param url
	 *            不为空时清除该地址的缓存
	 */
	public BitmapUtils getBitmapUtils(String url) {
		// An empty or null url clears nothing and just returns BitmapUtil's shared object.
		BitmapUtils bitmapUtil = BitmapUtil.getInstance(context).getBitmapUtils();
		if (!TextUtils.isEmpty(url)) {
			bitmapUtil.clearCache(url);
		}
		return bitmapUtil;
	}

	/**
	 * Number of trailing name characters that a text avatar shows.
	 */
	private final static int SUB_NAME_LENGTH = 2;

	/**
	 * Puts a loaded bitmap into the view according to the view's type, or falls back to a text
	 * avatar for a RoundTextView.
	 */
	private class IconCallBack extends BitmapLoadCallBack<View> {

		private String account;

		public IconCallBack(String account) {
			super();
			this.account = account;
		}

		@Override
		public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			if (container instanceof RoundTextView) {
				RoundTextView roundTextView = (RoundTextView) container;
				// Skips the result when the view has since been given another account's cache key,
				// as with a list row reused for a different person.
				if (account.equals(roundTextView.getCacheKey())) {
					if (bitmap != null) {
						roundTextView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
					} else {
						// A completed load that delivers no bitmap falls back to the text avatar.
						setHeadIconText(roundTextView, account);
					}
				}
			} else if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
			}
		}

		@Override
		public void onLoadFailed(View container, String uri, Drawable drawable) {
			if (container instanceof RoundTextView) {
				// On failure a RoundTextView shows the text avatar, and other views get the
				// drawable that xUtils passes in.
				setHeadIconText(((RoundTextView) container), account);
			} else if (container instanceof ImageView) {
				((ImageView) container).setImageDrawable(drawable);
			} else {
				container.setBackgroundDrawable(drawable);
			}
		}

	}

	/**
	 * 设置文本头像
	 * 
	 * @param tv
	 *            头像视图
	 * @param account
	 *            显示文件key
	 */
	public void setHeadIconText(RoundTextView tv, String account) {
		if (tv != null) {
			// Clears any image background before the text avatar's color is applied.
			tv.setBackgroundDrawable(null);
			String key = String.format(COLOR_INDEX_SAVE_KEY, account);
			// The name comes from the tag set by the download methods; with no name, only the
			// background is cleared.
			String name = (String) tv.getTag();
			if (!TextUtils.isEmpty(name)) {
				SPAgreement spAgreement = SPAgreement.getInstance(tv.getContext());
				int index = spAgreement.getInteger(key);
				// A value of -1 means that no color is saved yet, so the view's current index is
				// stored; otherwise the saved index is applied so that the account keeps its
				// color.
				if (index == -1) {
					spAgreement.putInt(key, tv.getColorIndex());
				} else {
					tv.setRoundBackgound(index);
				}
				if (!TextUtils.isEmpty(name)) {
					// Names of up to two characters are shown whole; longer ones show their last
					// two, so "abcd" becomes "cd".
					if (name.length() <= SUB_NAME_LENGTH) {
						tv.setText(name);
					} else {
						tv.setText(name.substring(name.length() - SUB_NAME_LENGTH));
					}
				} else {
					tv.setText(null);
				}
			}
		}
	}
}
