package com.callalix.mcc.Network.Entities.Request;

/**
 * Body of api/Account.
 */
public class LoginRequest {
    String userName;
    String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The password has a setter and no getter.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
