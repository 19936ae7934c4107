/*
 * Plain data holder pairing an integer image value with a display name, each read and written
 * through its getter and setter.
 */
package com.garratia.jsonbeancontrol;

public class Info {


	private int image;
	private String show_name;



	public String getShow_name() {
		return show_name;
	}
	public void setShow_name(String show_name) {
		this.show_name = show_name;
	}


	public int getImage() {
		return image;
	}
	public void setImage(int image) {
		this.image = image;
	}



}
