// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a realm (a domain of units and roles).
package com.melnelor.dcc.security.api.authorization;

public interface Realm {
    String getGuid();
}
