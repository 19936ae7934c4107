/*
 * Declares an empty public class with no fields or methods.
 */
package com.garratia.sun.module.idolcenter.bean;

public class bean {
	
}
