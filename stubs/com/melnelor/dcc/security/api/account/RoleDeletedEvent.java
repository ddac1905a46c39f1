// Stand-in for the maker's shared security API (com.melnelor.dcc.security): event, a role was deleted (source: its guid).
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class RoleDeletedEvent extends ApplicationEvent {
    public RoleDeletedEvent(Object source) {
        super(source);
    }
}
