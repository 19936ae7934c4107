/*
 * Serializable record for one organization node: id, name, parent id, integer codes for the father
 * code, leaf and check state, and a processed marker. ExtendedContactData copies the id, name and
 * parent id when it wraps one, and reads and writes isCheck as the 0/1 checked flag. No setter
 * validates its value.
 */
package jsondata.contact;

import java.io.Serializable;

public class OrganizationBean implements Serializable {

	private static final long serialVersionUID = 8788962360056773919L;
	private String id;
	private String name;
	private int isfathercode;
	private String fatherid;
	private int isleaf;
	private int isCheck;
	/**
	 * Explicitly false; the no-argument constructor leaves the int codes at 0, which reads as
	 * unchecked.
	 */
	private boolean processed = false;
	
	public OrganizationBean(){
		
	}
	
	/**
	 * The fatherID parameter is stored in the fatherid field read by getFatherid.
	 */
	public OrganizationBean(String id, String name, int isfathercode,
			String fatherID, int isleaf, int isCheck,boolean processed) {
		super();
		this.id = id;
		this.name = name;
		this.isfathercode = isfathercode;
		this.fatherid = fatherID;
		this.isleaf = isleaf;
		this.isCheck = isCheck;
		this.processed = processed;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getIsfathercode() {
		return isfathercode;
	}
	public void setIsfathercode(int isfathercode) {
		this.isfathercode = isfathercode;
	}
	public String getFatherid() {
		return fatherid;
	}
	public void setFatherid(String fatherid) {
		this.fatherid = fatherid;
	}
	public int getIsleaf() {
		return isleaf;
	}
	public void setIsleaf(int isleaf) {
		this.isleaf = isleaf;
	}
	public int getIsCheck() {
		return isCheck;
	}
	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}
	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

}
