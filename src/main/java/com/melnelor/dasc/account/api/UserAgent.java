/*
 * Read-only view of a record linking a client guid to an agent guid over a begin and end time.
 */
package com.melnelor.dasc.account.api;

import java.util.Date;

public interface UserAgent {
    String getClientGuid();

    String getAgentGuid();

    Date getBeginTime();

    Date getEndTime();
}
