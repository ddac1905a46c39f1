// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a realm carried in answers.
package com.melnelor.dcc.security.api.authorization;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RealmDTO implements Realm {
    private String guid;
    private String realmName;
}
