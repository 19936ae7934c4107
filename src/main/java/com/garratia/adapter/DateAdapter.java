/*
 * Shows one page of asset image paths as a grid of square cells. The constructor copies only the
 * slice for the given page and reads the screen width from the Activity's display, while the
 * separate Context supplies assets and inflation. getView decodes each cell's asset afresh on
 * every bind.
 */
package com.garratia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garratia.sun.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DateAdapter extends BaseAdapter {
    public final static int SIZE = 28;

    private List<String> lstDate;
    private Context context;

    private AssetManager mAssetManager;

    public int width = 0;

    public DateAdapter(Activity act, List<String> lstdate, int page,
                       Context mContext) {
        this.context = mContext;
        lstDate = new ArrayList<String>();
        // Page p holds indices p*28 up to but not including p*28+28, clipped to the list: with 60
        // paths, page 2 keeps 56 to 59, only four items.
        int start = page * SIZE;
        int end = start + SIZE;
        for (int i = start; i < lstdate.size() && i < end; i++) {
            lstDate.add(lstdate.get(i));
        }
        mAssetManager = context.getAssets();
        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
    }

    public List<String> getExpressionPathList() {
        return lstDate;
    }

    @Override
    public int getCount() {
        return lstDate.size();
    }

    @Override
    public Object getItem(int arg0) {
        return lstDate.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String path = lstDate.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_layout, null);
        }

        // An empty path leaves the image view as it was, so a recycled cell keeps its old picture;
        // a failed open is printed and the cell is left unchanged.
        if (!TextUtils.isEmpty(path)) {
            ImageView image = (ImageView) convertView.findViewById(R.id.img_userName);
            InputStream inputStream;
            try {
                inputStream = mAssetManager.open(path);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                image.setImageBitmap(bitmap);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 每格宽高为屏幕宽度的八分之一
        android.widget.AbsListView.LayoutParams param = new android.widget.AbsListView.LayoutParams(
                width / 8, width / 8);
        // On a 1080-pixel-wide screen each cell is 135 by 135 pixels.
        convertView.setLayoutParams(param);

        return convertView;
    }
}
