// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a user account as other services see it.
package com.melnelor.dcc.security.api.account;

public interface User {
    String getGuid();
    String getLoginName();
    String getUserName();
    String getRealmGuid();
}
