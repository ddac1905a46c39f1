// Stand-in for the maker's shared security API (com.melnelor.dcc.security): event, a role was added (source: the role).
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class RoleAddedEvent extends ApplicationEvent {
    public RoleAddedEvent(Object source) {
        super(source);
    }
}
