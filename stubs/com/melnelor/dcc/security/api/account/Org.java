// Stand-in for the maker's shared security API (com.melnelor.dcc.security): the organisation (unit, department, team) as other services see it.
package com.melnelor.dcc.security.api.account;

public interface Org {
    Integer getId();
    String getGuid();
    String getParentGuid();
    void setParentGuid(String parentGuid);
    Integer getParentId();
    String getOrgName();
    String getShortName();
    Integer getOrgType();
    String getOrgType2();
    Integer getState();
    void setState(Integer state);
    Integer getSortNo();
    String getChargeLeaderGuid();
}
