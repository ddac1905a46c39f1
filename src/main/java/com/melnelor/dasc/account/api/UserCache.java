/*
 * Reads a user by login name and writes a user, returning the stored User.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.account.User;

public interface UserCache {
    User getByLoginName(String loginName);

    User save(User user);
}
