// Stand-in for the maker's sign-in service API (com.melnelor.dcc.security.auth.api): who acts in this request, and the action's result note.
package com.melnelor.dcc.security.auth.api;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CurrentAction {
    private String currentUserLoginName;
    private String originalUserLoginName;
    private String result;
}
