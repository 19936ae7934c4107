/*
 * Shows a swipeable set of five guide images on first launch, then hands off to WelcomeActivity.
 * onCreate reads a stored install-version value through SPAgreement. If it differs from the
 * expected value, onCreate injects views, binds the ViewPager to GuideVPAdapter and links
 * CircleIndicator to it; otherwise it goes straight to WelcomeActivity. The adapter and
 * getImageView share mViewMap, a cache from page position to a weak reference to that page's
 * ImageView. Tapping the last page starts WelcomeActivity, recycles the cached images' drawables,
 * clears the cache and writes the version value so the guide is skipped next time.
 */
package reconstruction.controller.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garratia.sun.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import reconstruction.controller.guide.view.CircleIndicator;
import reconstruction.controller.login.WelcomeActivity;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.BitmapUtil;

public class GuideActivity extends Activity {

    /**
     * Preference key under which the value marking a finished guide is stored.
     */
    private final String INSTALL_VERSION = "INSTALL_VERSION";

    @ViewInject(R.id.activity_guide_viewPager)
    private ViewPager mGguideVP;

    /**
     * One drawable per page; the array length sets the page count and each index equals a pager
     * position.
     */
    private int[] mGuideRes = new int[]{
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3,
            R.drawable.guide_4,
            R.drawable.guide_5
    };

    @ViewInject(R.id.activity_guide_indicator)
    private CircleIndicator mIndicator;

    /**
     * Keyed by pager position; the weak references let images be collected once the pager drops
     * them, so a get() on an entry can return null.
     */
    private HashMap<Integer, WeakReference<ImageView>> mViewMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_layout);

        // ViewUtils.inject runs only on this branch, so mGguideVP and mIndicator stay null when
        // the guide is skipped and the else path must not touch them.
        if (isFirstInstall()) {
            ViewUtils.inject(this);

            // Keeps one page on each side of the current page alive, so at most three ImageViews
            // are attached at once.
            mGguideVP.setOffscreenPageLimit(1);
            mGguideVP.setAdapter(new GuideVPAdapter());

            // The indicator is attached after the adapter is set so it can read the page count.
            mIndicator.setViewPager(mGguideVP);
            mGguideVP.setCurrentItem(0);
        } else {
            startWelcomeActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGuideRes = null;
    }

    /**
     * 是否是第一次安装
     *
     * @return true表示是第一次启动
     */
    private boolean isFirstInstall() {
        SPAgreement agreement = SPAgreement.getInstance(this);
        String v = agreement.getString(INSTALL_VERSION);
        // Any stored value other than the exact literal, including null on a fresh install, counts
        // as a first install.
        if (!"1.10.2".equals(v)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * finish() removes the guide from the back stack, so Back from the welcome screen does not
     * return here.
     */
    private void startWelcomeActivity() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    private class GuideVPAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mGuideRes.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, so a view matches only itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mViewMap.get(position).get());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the cached ImageView while its weak reference is still live; otherwise builds
            // a new one, which getImageView also caches.
            ImageView iv = null;
            if (mViewMap.containsKey(position)) {
                WeakReference<ImageView> reference = mViewMap.get(position);
                if (reference != null) {
                    iv = reference.get();
                }
            }

            if (iv == null) {
                iv = getImageView(position);
            }
            ((ViewPager) container).addView(iv);
            return iv;
        }
    }

    /**
     * Builds the page image for a position and registers it in mViewMap; the click listener acts
     * only on the last position.
     */
    private ImageView getImageView(int position) {
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iv.setImageResource(mGuideRes[position]);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with five resources, only a click on position 4 finishes the guide.
                if (position == mGuideRes.length - 1) {
                    startWelcomeActivity();
                    BitmapUtil bitmapUtil = BitmapUtil.getInstance(GuideActivity.this);
                    int size = mViewMap.size();
                    // Walks cache keys from 0 up to the cache size and recycles the drawable of
                    // each cached image, so their bitmaps are released before leaving.
                    for (int i = 0; i < size; i++) {
                        if (mViewMap.containsKey(i)) {
                            WeakReference<ImageView> guideReference = mViewMap.get(i);
                            if (guideReference != null) {
                                bitmapUtil.recycleImageDrawable(guideReference.get());
                            }
                        }
                    }
                    mViewMap.clear();
                    // Writing the marker last means isFirstInstall returns false from the next
                    // launch on.
                    SPAgreement.getInstance(GuideActivity.this).putString(INSTALL_VERSION, "1.10.2");
                }
            }
        });
        mViewMap.put(position, new WeakReference<>(iv));
        return iv;
    }
}
