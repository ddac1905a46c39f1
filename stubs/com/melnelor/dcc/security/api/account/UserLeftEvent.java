// Stand-in for the maker's shared security API (com.melnelor.dcc.security): event, a user left (source: the user).
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class UserLeftEvent extends ApplicationEvent {
    public UserLeftEvent(Object source) {
        super(source);
    }
}
