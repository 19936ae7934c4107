/*
 * Serializable holder for project overview data: progress and money rows as string maps, money
 * totals as strings, company contacts, and news. The same class serves both as the container,
 * through newsList, and as each news entry, which uses only the news fields.
 */
package com.garratia.sun.module.index.eye;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import jsondata.contact.ContactBean;

public class SkyEyeGeneralBean implements Serializable {

	/**
	 * Each map is one row of key/value strings, read by key elsewhere.
	 */
	private ArrayList<HashMap<String,String>> progressList = null;
	private ArrayList<HashMap<String,String>> moneyList = null;
	/**
	 * Holds instances of this same class, each filling only newsId through newsContent.
	 */
	private ArrayList<SkyEyeGeneralBean> newsList = null;
	private ArrayList<ContactBean> companyList = null;

	/**
	 * Amounts and percentage are kept as strings, so no numeric formatting or rounding happens
	 * here.
	 */
	private String moneyTotalAmt;
	private String moneyTotalReceptedAmt;
	private String moneyTotalReceptedPercent;

	private String newsId;
	private String newsTitle;
	/**
	 * Stored as a long; the field name gives no time unit.
	 */
	private long newsDate;
	private String newsImgUrl;
	private String newsContent;

	public ArrayList<HashMap<String,String>> getProgressList() {
		return progressList;
	}
	public void setProgressList(ArrayList<HashMap<String,String>> progressList) {
		this.progressList = progressList;
	}
	public String getMoneyTotalAmt() {
		return moneyTotalAmt;
	}
	public void setMoneyTotalAmt(String moneyTotalAmt) {
		this.moneyTotalAmt = moneyTotalAmt;
	}
	public String getMoneyTotalReceptedAmt() {
		return moneyTotalReceptedAmt;
	}
	public void setMoneyTotalReceptedAmt(String moneyTotalReceptedAmt) {
		this.moneyTotalReceptedAmt = moneyTotalReceptedAmt;
	}
	public String getMoneyTotalReceptedPercent() {
		return moneyTotalReceptedPercent;
	}
	public void setMoneyTotalReceptedPercent(String moneyTotalReceptedPercent) {
		this.moneyTotalReceptedPercent = moneyTotalReceptedPercent;
	}
	public ArrayList<HashMap<String, String>> getMoneyList() {
		return moneyList;
	}
	public void setMoneyList(ArrayList<HashMap<String, String>> moneyList) {
		this.moneyList = moneyList;
	}
	public ArrayList<ContactBean> getCompanyList() {
		return companyList;
	}
	public void setCompanyList(ArrayList<ContactBean> companyList) {
		this.companyList = companyList;
	}
	public ArrayList<SkyEyeGeneralBean> getNewsList() {
		return newsList;
	}
	public long getNewsDate() {
		return newsDate;
	}
	public void setNewsDate(long newsDate) {
		this.newsDate = newsDate;
	}
	public void setNewsList(ArrayList<SkyEyeGeneralBean> newsList) {
		this.newsList = newsList;
	}
	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public String getNewsImgUrl() {
		return newsImgUrl;
	}
	public void setNewsImgUrl(String newsImgUrl) {
		this.newsImgUrl = newsImgUrl;
	}
	public String getNewsContent() {
		return newsContent;
	}
	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

}
