// Stand-in for the maker's shared security API (com.melnelor.dcc.security): event, an organisation was added (source: the org).
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class OrgAddedEvent extends ApplicationEvent {
    public OrgAddedEvent(Object source) {
        super(source);
    }
}
