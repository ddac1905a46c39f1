/*
 * Read-only pairing of a realm guid with an organization guid.
 */
package com.melnelor.dasc.account.api;

public interface RealmOrg {
    String getRealmGuid();

    String getOrgGuid();
}
