/*
 * Maps the chat font size setting to the stored integers 0 to 2 and back.
 */
package reconstruction.utils.enumerate;

/**
 * @name 聊天界面字体大小
 */
public enum ChatTextSizeType {
    SMALL(0),NORMAL(1),LARGE(2);

    private int chatTextSizeType;


    private ChatTextSizeType(int sizeType) {
        chatTextSizeType = sizeType;
    }

    public int getValue(){
        return chatTextSizeType;
    }

    public static ChatTextSizeType valueOf(int sizeType) {
        switch (sizeType) {
            case 0:
                return SMALL;
            case 1:
                return NORMAL;
            case 2:
                return LARGE;
        }
        // Any value other than 0, 1 or 2 gives SMALL instead of throwing, so valueOf(5) returns
        // SMALL.
        return SMALL;
    }

}
