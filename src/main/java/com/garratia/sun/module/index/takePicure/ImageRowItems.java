/*
 * One list row: a shooting date and the image files taken on that date.
 */
package com.garratia.sun.module.index.takePicure;

import com.garratia.sun.common.IAbsListData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImageRowItems implements IAbsListData {
    public Calendar calendar; // 照片拍摄日期
    public List<ImageFile> imgList = new ArrayList<ImageFile>(); // 照片拍摄日期下面的照片
}
