/*
 * Holds the detail of one scoring index item, almost all as strings, and parses it from a JSON
 * reply whose data sits under a "bean" object. getScoreIndexDetail parses the text, reads eighteen
 * string keys through JSONUtils.getJsonValue and one integer through JSONObject.getInt, and passes
 * each value to the matching setter. Several field names differ in case from their JSON keys:
 * AssessmentId is filled from "assessmentId". So the key strings in the parser, not the field
 * names, define the expected reply. No numeric conversion is done on any score value; callers
 * receive the raw strings.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

public class ScoreIndexDetailBean {

    /**
     * Capitalised names are used as they stand; the accessors expose them under lower-case names
     * such as getAssessmentId, and the parser reads them from lower-case keys.
     */
    private String AssessmentId;
    private String AssessmentContent;
    private String scoringCriteria;
    /**
     * Standard, actual, high and low scores are all held as text, so any arithmetic on them needs
     * the caller to parse them first.
     */
    private String StandardScore;
    private String score;
    private String isReform;
    private String rate;
    private String gradeScoreType;
    private String isRulesOne;
    private String rulesOneScoreOne;
    private String rulesOneScoreTwo;
    private String isRulesTwo;
    private String rulesTwoScore;
    private String stauts;
    private String commonCount;
    private String algorthm;
    private String highScore;
    private String lowScore;
    /**
     * The only int field. It is read with JSONObject.getInt, which throws JSONException when the
     * key is absent or not numeric, and in that case it keeps its default of 0.
     */
    private int checkStauts;

    public String getAssessmentContent() {
        return AssessmentContent;
    }

    public void setAssessmentContent(String assessmentContent) {
        AssessmentContent = assessmentContent;
    }

    public String getAssessmentId() {
        return AssessmentId;
    }

    public void setAssessmentId(String assessmentId) {
        AssessmentId = assessmentId;
    }

    public String getScoringCriteria() {
        return scoringCriteria;
    }

    public void setScoringCriteria(String scoringCriteria) {
        this.scoringCriteria = scoringCriteria;
    }

    public String getStandardScore() {
        return StandardScore;
    }

    public void setStandardScore(String standardScore) {
        StandardScore = standardScore;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getIsReform() {
        return isReform;
    }

    public void setIsReform(String isReform) {
        this.isReform = isReform;
    }

    public String getGradeScoreType() {
        return gradeScoreType;
    }

    public void setGradeScoreType(String gradeScoreType) {
        this.gradeScoreType = gradeScoreType;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getIsRulesOne() {
        return isRulesOne;
    }

    public void setIsRulesOne(String isRulesOne) {
        this.isRulesOne = isRulesOne;
    }

    /**
     * This getter is separated from its setter setRulesTwoScore, which appears further down;
     * together they still cover the rulesTwoScore field.
     */
    public String getRulesTwoScore() {
        return rulesTwoScore;
    }

    public String getRulesOneScoreOne() {
        return rulesOneScoreOne;
    }

    public void setRulesOneScoreOne(String rulesOneScoreOne) {
        this.rulesOneScoreOne = rulesOneScoreOne;
    }

    public String getRulesOneScoreTwo() {
        return rulesOneScoreTwo;
    }

    public void setRulesOneScoreTwo(String rulesOneScoreTwo) {
        this.rulesOneScoreTwo = rulesOneScoreTwo;
    }

    public String getIsRulesTwo() {
        return isRulesTwo;
    }

    public void setIsRulesTwo(String isRulesTwo) {
        this.isRulesTwo = isRulesTwo;
    }

    public void setRulesTwoScore(String rulesTwoScore) {
        this.rulesTwoScore = rulesTwoScore;
    }

    public String getStauts() {
        return stauts;
    }

    public void setStauts(String stauts) {
        this.stauts = stauts;
    }

    public String getCommonCount() {
        return commonCount;
    }

    public void setCommonCount(String commonCount) {
        this.commonCount = commonCount;
    }

    public String getAlgorthm() {
        return algorthm;
    }

    public void setAlgorthm(String algorthm) {
        this.algorthm = algorthm;
    }

    public String getHighScore() {
        return highScore;
    }

    public void setHighScore(String highScore) {
        this.highScore = highScore;
    }

    public String getLowScore() {
        return lowScore;
    }

    public void setLowScore(String lowScore) {
        this.lowScore = lowScore;
    }

    public int getCheckStauts() {
        return checkStauts;
    }

    public void setCheckStauts(int checkStauts) {
        this.checkStauts = checkStauts;
    }

    /**
     * 通过json字符串获取到评分指标detail bean
     */
    public static ScoreIndexDetailBean getScoreIndexDetail(String jsonString){
        // There is no explicit empty-text check, unlike ProjectDetailBean. The outcome for null or
        // empty input rests on what JSONUtils.getJsonObject returns, and a null from it ends the
        // method with null.
        JSONObject jsonObject = JSONUtils.getJsonObject(jsonString);
        if(jsonObject==null){
            return null;
        }

        // Stays null if "bean" cannot be read, because the instance is created only after
        // getJSONObject succeeds.
        ScoreIndexDetailBean detailBean = null;
        try {
            // getJSONObject throws JSONException when "bean" is absent or not an object, which
            // jumps to the catch before detailBean is assigned.
            JSONObject bean = jsonObject.getJSONObject("bean");
            detailBean = new ScoreIndexDetailBean();
            detailBean.setAssessmentContent(JSONUtils.getJsonValue(bean,"assessmentContent"));
            detailBean.setAssessmentId(JSONUtils.getJsonValue(bean,"assessmentId"));
            detailBean.setScoringCriteria(JSONUtils.getJsonValue(bean,"scoringCriteria"));
            detailBean.setStandardScore(JSONUtils.getJsonValue(bean,"standardScore"));
            detailBean.setScore(JSONUtils.getJsonValue(bean,"score"));
            detailBean.setIsReform(JSONUtils.getJsonValue(bean,"isReform"));
            detailBean.setGradeScoreType(JSONUtils.getJsonValue(bean,"gradeScoreType"));
            detailBean.setRate(JSONUtils.getJsonValue(bean,"rate"));
            detailBean.setIsRulesOne(JSONUtils.getJsonValue(bean,"isRulesOne"));
            detailBean.setRulesOneScoreOne(JSONUtils.getJsonValue(bean,"rulesOneScoreOne"));
            detailBean.setRulesOneScoreTwo(JSONUtils.getJsonValue(bean,"rulesOneScoreTwo"));
            detailBean.setIsRulesTwo(JSONUtils.getJsonValue(bean,"isRulesTwo"));
            detailBean.setRulesTwoScore(JSONUtils.getJsonValue(bean,"rulesTwoScore"));
            detailBean.setStauts(JSONUtils.getJsonValue(bean,"stauts"));
            detailBean.setCommonCount(JSONUtils.getJsonValue(bean,"commonCount"));
            detailBean.setAlgorthm(JSONUtils.getJsonValue(bean,"algorthm"));
           detailBean.setHighScore(JSONUtils.getJsonValue(bean,"highScore"));
            detailBean.setLowScore(JSONUtils.getJsonValue(bean,"lowScore"));
            // Read last, so if getInt throws, the returned bean already holds every string field
            // and checkStauts stays 0.
            detailBean.setCheckStauts(bean.getInt("checkStauts"));
        } catch (JSONException e) {
            // The error is only printed; the method still returns whatever detailBean holds, which
            // is either null or a partly filled bean.
            e.printStackTrace();
        }
        return detailBean;
    }
}
