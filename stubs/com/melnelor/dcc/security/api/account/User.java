// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a user account as other services see it.
package com.melnelor.dcc.security.api.account;

import java.util.Date;

public interface User {
    Integer getId();
    String getGuid();
    String getLoginName();
    String getUserName();
    String getLoginPwd();
    String getSignPwd();
    String getMobilephone();
    String getEmail();
    String getJobNumber();
    String getRemark();
    String getRealmGuid();
    Integer getUserType();
    Integer getState();
    Integer getIsLocked();
    Boolean getSendAuthCode();
    Integer getInStaff();
    Integer getSortNo();
    String getReservedStr1();
    Date getAuditTime();
}
