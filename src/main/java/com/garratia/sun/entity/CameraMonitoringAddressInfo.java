/*
 * Holds an address string together with a checked flag; both are set in the constructor and can be
 * changed later through the setters.
 */
package com.garratia.sun.entity;

public class CameraMonitoringAddressInfo{
	private String address;
	private boolean ischecked;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public boolean isIschecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	public CameraMonitoringAddressInfo(String address,boolean isCheck){
		this.address = address;
		this.ischecked = isCheck;
	}
}
