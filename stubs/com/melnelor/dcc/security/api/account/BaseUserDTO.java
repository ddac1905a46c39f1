// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a signed-in identity carried in answers.
package com.melnelor.dcc.security.api.account;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class BaseUserDTO implements BaseUser {
    private String loginName;
    private String name;
    private String guid;

    public BaseUserDTO(String loginName, String userName, String guid) {
        this.loginName = loginName;
        this.name = userName;
        this.guid = guid;
    }
}
