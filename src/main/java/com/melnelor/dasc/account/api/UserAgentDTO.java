/*
 * Mutable transfer object for one client-to-agent record, carrying both guids, the time window and
 * each side's name and login name; Lombok generates accessors.
 */
package com.melnelor.dasc.account.api;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserAgentDTO {
    private String guid;
    private String clientGuid;
    private String agentGuid;
    private Date beginTime;
    private Date endTime;
    private String clientName;
    private String clientLoginName;
    private String agentName;
    private String agentLoginName;
}
