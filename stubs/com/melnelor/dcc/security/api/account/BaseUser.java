// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a signed-in identity (login name, display name, guid).
package com.melnelor.dcc.security.api.account;

public interface BaseUser {
    String getLoginName();
    String getName();
    String getGuid();
    void setName(String name);
}
