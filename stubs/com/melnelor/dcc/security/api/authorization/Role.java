// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a role as other services see it.
package com.melnelor.dcc.security.api.authorization;

public interface Role {
    String getGuid();
    String getParentGuid();
    String getRoleName();
    Integer getRoleType();
    Integer getMutexType();
    void setMutexType(Integer mutexType);
    String getRealmGuid();
    String getRemark();
    Integer getSortNo();
}
