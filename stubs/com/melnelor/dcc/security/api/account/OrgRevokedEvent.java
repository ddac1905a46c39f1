// Stand-in for the maker's shared security API (com.melnelor.dcc.security): event, an organisation was revoked (source: the org).
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class OrgRevokedEvent extends ApplicationEvent {
    public OrgRevokedEvent(Object source) {
        super(source);
    }
}
