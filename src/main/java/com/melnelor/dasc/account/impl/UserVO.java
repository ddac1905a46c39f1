/*
 * Extends the user transfer object with the GUID of one organization.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dcc.security.api.account.UserDTO;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserVO extends UserDTO {
    private String orgGuid;
}
