/*
 * Address-book entry for one staff member. It adds contact fields on top of AddressBookBaseBean's
 * id, name, staff flag and group type. The four constructors fill different subsets of these
 * fields. Department and company are set only through setters. Any field a constructor skips stays
 * null until a setter fills it.
 */
package com.garratia.sun.bean;

public class StaffBean extends AddressBookBaseBean {
    private static final long serialVersionUID = 25449829L;
    private String department;// 部门
    private String firstLetter;
    private String company;// 公司名称
    private String email;// 邮箱
    private String telPhone;// 电话号码
    private String firstLetterInquery;
    private String namePinYin;
    private String office;// 办公电话
    private String staffMemberNum;// 短号

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public String getFirstLetterInquery() {
        return firstLetterInquery;
    }

    public void setFirstLetterInquery(String firstLetterInquery) {
        this.firstLetterInquery = firstLetterInquery;
    }

    public String getNamePinYin() {
        return namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getStaffMemberNum() {
        return staffMemberNum;
    }

    public void setStaffMemberNum(String staffMemberNum) {
        this.staffMemberNum = staffMemberNum;
    }

    /**
     * Fullest form, setting every contact field except department and company.
     */
    public StaffBean(String id, String name, String staffMemberNum, boolean isStaff, String office, String namePinYin,
            String firstLetterInquery, String firstLetter, String email, String telPhone, int groupType) {
        super(id, name, isStaff, groupType);
        this.staffMemberNum = staffMemberNum;
        this.office = office;
        this.namePinYin = namePinYin;
        this.firstLetterInquery = firstLetterInquery;
        this.email = email;
        this.telPhone = telPhone;
        this.firstLetter = firstLetter;
    }

    /**
     * Besides the base fields, fills only the short number and the office phone.
     */
    public StaffBean(String id, String name, String staffMemberNum, boolean isStaff, String office, int groupType) {
        super(id, name, isStaff, groupType);
        this.staffMemberNum = staffMemberNum;
        this.office = office;
    }

    /**
     * Builds an entry with a null id and group type 0; shortPhone goes into staffMemberNum, and
     * office, email and the pinyin fields other than office stay null.
     */
    public StaffBean(String name, String shortPhone, boolean isStaff, String office) {
        super(null, name, isStaff, 0);
        this.staffMemberNum = shortPhone;
        this.office = office;
    }


    /**
     * Always marks the entry as staff with group type 0, and userId becomes the base id. The
     * second argument, named officePhone, is stored in staffMemberNum and not in office, so
     * getOffice returns null for entries built this way.
     */
    public StaffBean(String name, String officePhone, String userId) {
        super(userId, name, true, 0);
        this.staffMemberNum = officePhone;
    }

}
