/*
 * Builds three delimited strings from a list of selected staff for addressing a notification: a
 * combined account string, a name list and a membership-number list. The constructor is the only
 * place the fields are set, and the getters just return them, so the strings are fixed once the
 * bean is made.
 */
package com.garratia.sun.module.index.notifycation.bean;

import com.garratia.sun.bean.SelectStaffBean;
import com.garratia.sun.bean.StaffBean;

import java.util.List;

import reconstruction.utils.ListUtils;

public class AddresseeBean {
    private static final String USER_INFO_FLAG = "#_##_#";
    private static final String USERNAME_FLAG = "#_#";
    private static final String MEMBERSHIP_NUM_FLAG = ",";

    public String getAddressedUserName() {
        return addressedUserName;
    }

    public String getAddresseeAccount() {
        return addresseeAccount;
    }

    public String getAddresseeMembershipNum() {
        return addresseeMembershipNum;
    }

    //收件人账号
    private String addresseeAccount;
    //收件人名字
    private String addressedUserName;
    //收件人工号
    private String addresseeMembershipNum;

    /**
     * Entries whose wrapper or staff are null are skipped. Example: A (number 1, group type 3, id
     * 7) then B (number 2, group type 5, id 8) gives account "A#_#1#_#o_7#_#B#_#2#_#e_8", names
     * "A#_#B" and numbers "1,2".
     */
    public AddresseeBean(List<SelectStaffBean> addresseeList) {
        if(ListUtils.isEmpty(addresseeList)) {
            this.addresseeAccount = "";
            this.addressedUserName = "";
            this.addresseeMembershipNum = "";
        } else {
            StringBuilder accountSB = new StringBuilder();
            StringBuilder userNameSB = new StringBuilder();
            StringBuilder membershipNumSB = new StringBuilder();
            for (int i = 0; i < addresseeList.size(); i++) {
                SelectStaffBean selectStaffBean = addresseeList.get(i);
                if (selectStaffBean == null) {
                    continue;
                }
                StaffBean staffBean = selectStaffBean.getStaffBean();
                if (staffBean == null) {
                    continue;
                }
                String membershipNum = staffBean.getStaffMemberNum();
                String userName = staffBean.getName();
                accountSB.append(userName).append(USERNAME_FLAG).append(membershipNum).append(USERNAME_FLAG);
                // Only group types 3 and 5 add an id suffix; for any other type the entry ends
                // right after the number and its trailing separator.
                if(staffBean.getGroupType() == 3) {
                    accountSB.append("o_" + staffBean.getId());
                } else if(staffBean.getGroupType() == 5) {
                    accountSB.append("e_" + staffBean.getId());
                }
                membershipNumSB.append(membershipNum);
                userNameSB.append(userName);
                // Separators go after every entry except the one at the last index of the input
                // list, and skipped entries count toward that index.
                if (i != addresseeList.size() - 1) {
                    accountSB.append("#_#");
                    membershipNumSB.append(MEMBERSHIP_NUM_FLAG);
                    userNameSB.append(USERNAME_FLAG);
                }
            }
            this.addresseeAccount = accountSB.toString();
            this.addresseeMembershipNum = membershipNumSB.toString();
            this.addressedUserName = userNameSB.toString();
        }
    }
}
