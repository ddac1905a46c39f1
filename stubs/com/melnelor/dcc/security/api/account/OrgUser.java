// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a user's place (station) in an organisation.
package com.melnelor.dcc.security.api.account;

public interface OrgUser {
    String getGuid();
    String getOrgGuid();
    String getUserGuid();
    Boolean getIsManager();
    Integer getSortNo();
}
