/*
 * Pairs an image resource ID with the name of the home-page function it stands for. Fill it
 * through the two-argument constructor, or through the setters after the no-argument one.
 */
package reconstruction.model.main.index;

/**
 * 首页功能相关数据
 */
public class IndexFunctionBean {
    private int mImageRes;
    private String mImageName;

    public int getImageRes() {
        return mImageRes;
    }

    public void setImageRes(int imageRes) {
        this.mImageRes = imageRes;
    }

    public String getImageName() {
        return mImageName;
    }

    public void setImageName(String imageName) {
        this.mImageName = imageName;
    }

    /**
     *
     * @param imageRes  图片资源ID
     * @param imageName 图片所代表功能的名称
     */
    public IndexFunctionBean(int imageRes, String imageName) {
        this.mImageRes = imageRes;
        this.mImageName = imageName;
    }

    /**
     * Leaves mImageRes at 0 and mImageName null until the setters are called.
     */
    public IndexFunctionBean() {
    }
}
