/*
 * Holds a result code, a message and a list of company cards; the fields are set only through the
 * constructor.
 */
package com.garratia.sun.bean;

import java.util.List;

import jsondata.card.CompanyCallingCard;

/**
 * 企业名片列表的返回结果
 */
public class BusinessCardBean {
	private int code;
	private String info;
	private List<CompanyCallingCard> list;

	public BusinessCardBean(int code, String info, List<CompanyCallingCard> list) {
		this.code = code;
		this.info = info;
		this.list = list;
	}
}
