/*
 * Offers every role as a flat list or as a tree keyed by String.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.List;

public interface RoleCache {
    List<Role> listAll();

    Tree<Role, String> treeAll();
}
