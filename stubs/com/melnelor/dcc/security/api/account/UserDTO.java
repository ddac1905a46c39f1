// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a user carried in requests and answers.
package com.melnelor.dcc.security.api.account;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserDTO implements User {
    private Integer id;
    private String guid;
    private String loginName;
    private String userName;
    private String loginPwd;
    private String signPwd;
    private String mobilephone;
    private String email;
    private String jobNumber;
    private String remark;
    private String realmGuid;
    private Integer userType;
    private Integer state;
    private Integer isLocked;
    private Boolean sendAuthCode;
    private Integer inStaff;
    private Integer sortNo;
    private String reservedStr1;
    private Date auditTime;
}
