/*
 * Holds one settings-page row: a drawable resource ID and its text. The text is kept as a
 * CharSequence, so styled text can be stored as well as a plain String.
 */
package reconstruction.model.main.index.set;

/**
 * 设置页面的实体类
 */
public class SetItemBean {
    private int drawableId;
    private CharSequence itemContent;

    public SetItemBean(int drawableId, CharSequence itemContent) {
        this.drawableId = drawableId;
        this.itemContent = itemContent;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public CharSequence getItemContent() {
        return itemContent;
    }

    public void setItemContent(CharSequence itemContent) {
        this.itemContent = itemContent;
    }
}
