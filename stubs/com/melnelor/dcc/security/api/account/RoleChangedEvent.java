// Stand-in for the maker's shared security API (com.melnelor.dcc.security): event, a role was changed (source: the role).
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class RoleChangedEvent extends ApplicationEvent {
    public RoleChangedEvent(Object source) {
        super(source);
    }
}
