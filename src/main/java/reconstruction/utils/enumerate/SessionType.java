/*
 * Maps numeric session and group type codes to named constants and back. getValue returns the code
 * each constant was built with, and valueOf(int) turns a code from storage or the server into a
 * constant.
 */
package reconstruction.utils.enumerate;

/**
 * @name 会话类型(自定义)
 */
public enum SessionType {
    /**
     * Codes are not contiguous: 9 is unused, public and service numbers start at 100, and the
     * list-style entries sit at 1101 to 1104, so ordinal() cannot stand in for getValue().
     */
    GROUP(1),DISCUSS(2),GROUP_SYSTEM_COMPANY(3),GROUP_SYSTEM_PROJECT(4),GROUP_SYSTEM_ORG(5)
    ,GROUP_SYSTEM_UNIT(6),CUSTOMER_SERVICE(7),SUBSCRIPTION_NUM(8),DEPARTMENT(10),PUBLIC_NUM(100)
    ,SERVICE_NUM(101),MY_GROUP(1101),MY_DISCUSS(1102),LATEST_CONTACTS(1103),HIDDEN_GROUP(1104);

    /** 群类型值*/
    private int sessionTypeValue = 0;

    private SessionType(int groupType) {
        sessionTypeValue = groupType;
    }

    public int getValue() {
        return sessionTypeValue;
    }

    public static SessionType valueOf(int sessionType) {
        switch (sessionType) {
            case 1:
                return GROUP;
            case 2:
                return DISCUSS;
            case 3:
                return GROUP_SYSTEM_COMPANY;
            case 4:
                return GROUP_SYSTEM_COMPANY;
            case 5:
                return GROUP_SYSTEM_COMPANY;
            case 6:
                return GROUP_SYSTEM_COMPANY;
            case 7:
                return SERVICE_NUM;
            case 8:
                return SERVICE_NUM;
            case 10:
                return DEPARTMENT;
            case 100:
                return PUBLIC_NUM;
            case 101:
                return SERVICE_NUM;
            case 1101:
                return MY_GROUP;
            case 1102:
                return MY_DISCUSS;
            case 1103:
                return LATEST_CONTACTS;
            case 1104:
                return HIDDEN_GROUP;
        }
        // Any unlisted code, such as 0 or 9, falls back to GROUP rather than throwing, so callers
        // cannot tell an unknown code from a real group.
        return GROUP;
    }
}
