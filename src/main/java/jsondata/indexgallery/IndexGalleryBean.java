/*
 * Holds the image path of one home-page carousel slide.
 */
package jsondata.indexgallery;

/**
 * 首页轮播图
 */
public class IndexGalleryBean {

	private String img_path;

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
}
