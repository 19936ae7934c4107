/*
 * Carries what a failed login returns: the failure count, the address of a security-code image,
 * the session id and the security code. The single four-argument constructor sets all four values,
 * and the setters can change them later.
 */
package reconstruction.model.login;

import java.io.Serializable;

/**
 * 登录失败的时候返回的数据类
 */
public class LoginFailureBean implements Serializable{
    /**
     * Fixed id for Java serialization. Changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int failureCount;
    private String securityCodeImageURL;
    private String jsessionId;
    private String securityCode;

    public int getFailureCount() {
        return failureCount;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public String getSecurityCodeImageURL() {
        return securityCodeImageURL;
    }

    public void setSecurityCodeImageURL(String securityCodeImageURL) {
        this.securityCodeImageURL = securityCodeImageURL;
    }

    public String getJsessionId() {
        return jsessionId;
    }

    public void setJsessionId(String jsessionId) {
        this.jsessionId = jsessionId;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    /**
     * This is the only constructor. Every instance therefore starts with all four values supplied,
     * though any of the strings may be null.
     */
    public LoginFailureBean( int failureCount, String securityCodeImageURL,String jsessionId,String securityCode) {
        this.failureCount = failureCount;
        this.securityCodeImageURL = securityCodeImageURL;
        this.jsessionId = jsessionId;
        this.securityCode = securityCode;
    }
}
