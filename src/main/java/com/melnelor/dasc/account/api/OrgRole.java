/*
 * Read-only pairing of an organization guid with a role guid.
 */
package com.melnelor.dasc.account.api;

public interface OrgRole {
    String getOrgGuid();

    String getRoleGuid();
}
