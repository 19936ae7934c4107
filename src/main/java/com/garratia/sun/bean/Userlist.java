/*
 * Serializable type with no fields, only a fixed serialVersionUID.
 */
package com.garratia.sun.bean;

import java.io.Serializable;

/**
 * 单位（Orglist）下的人员
 */
public class Userlist implements Serializable {
	private static final long serialVersionUID = 1L;
}
