/*
 * Holds one album picture: its file path and whether it is selected. checked starts false until
 * setChecked is called.
 */
package jsondata.choice;

import java.io.Serializable;

/**
 * 相册中的一张图片及其选中状态
 */
public class SinglePictureBean implements Serializable {

	private String picturePath;
	private boolean checked;

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
