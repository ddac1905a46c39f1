// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a signed-in identity (login name, display name, guid).
package com.melnelor.dcc.security.api.account;

public interface BaseUser {
    void setName(String name);
}
