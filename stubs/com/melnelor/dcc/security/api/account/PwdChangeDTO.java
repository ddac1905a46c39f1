// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a password change request (passwords encrypted by the client).
package com.melnelor.dcc.security.api.account;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PwdChangeDTO {
    private String userGuid;
    private String oldPwd;
    private String newPwd;
}
