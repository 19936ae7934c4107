/*
 * Carries the data for a company card-holder home screen: one id, the chosen wallpaper's id, name
 * and URL, and the list of company card entries. It only stores and returns values, and every
 * field is null until its setter is called.
 */
package reconstruction.controller.main.index.business_card.model;

import java.io.Serializable;
import java.util.List;

/**
 * 企业名片夹首页bean
 */

public class CompanyMainBean implements Serializable {

    private String id;
    private String wallPaperId;
    private String wallPaperName;
    private String wallPaperUrl;
    /**
     * The setter keeps the given list itself rather than a copy, so later changes the caller makes
     * to that list show through getDataList.
     */
    private List<CompanyBusinessCardBean> dataList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWallPaperId() {
        return wallPaperId;
    }

    public void setWallPaperId(String wallPaperId) {
        this.wallPaperId = wallPaperId;
    }

    public String getWallPaperName() {
        return wallPaperName;
    }

    public void setWallPaperName(String wallPaperName) {
        this.wallPaperName = wallPaperName;
    }

    public String getWallPaperUrl() {
        return wallPaperUrl;
    }

    public void setWallPaperUrl(String wallPaperUrl) {
        this.wallPaperUrl = wallPaperUrl;
    }

    public List<CompanyBusinessCardBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<CompanyBusinessCardBean> dataList) {
        this.dataList = dataList;
    }
}
