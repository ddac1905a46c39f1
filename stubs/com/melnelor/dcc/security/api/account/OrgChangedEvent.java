// Stand-in for the maker's shared security API (com.melnelor.dcc.security): event, an organisation was changed (source: the org).
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class OrgChangedEvent extends ApplicationEvent {
    public OrgChangedEvent(Object source) {
        super(source);
    }
}
