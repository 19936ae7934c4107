/*
 * Reuses the start-page template screen for the home template. It changes the title and swaps the
 * list and update requests for home-template calls keyed by mCompanyId. Tapping a grid cell
 * switches the wallpaper only when the adapter returns an item for that position.
 */
package reconstruction.controller.main.index.business_card.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garratia.sun.R;

import reconstruction.controller.main.index.business_card.model.WallpaperBean;

public class HomeTemplateActivity extends StartPageTemplateActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_template);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		WallpaperBean wallpaperBean = mWallpaperGV.getItem(position);
		if (wallpaperBean != null)
		{
			switchWallpaper(wallpaperBean);
		}
	}

	@Override
	protected void getWallpaperList()
	{
		httpUtils.getHomeTemplateList(mCompanyId);
	}

	@Override
	protected void updateWallpaper(WallpaperBean wallpaperBean)
	{
		httpUtils.updateHomeTemplate(wallpaperBean.getId(), mCompanyId, wallpaperBean.getLinkAddress());
	}
}
