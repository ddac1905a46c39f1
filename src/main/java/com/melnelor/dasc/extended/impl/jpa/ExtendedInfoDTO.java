/*
 * Lombok getters and setters for one named value attached to an owner GUID, tagged with an info
 * type and a remark.
 */
package com.melnelor.dasc.extended.impl.jpa;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ExtendedInfoDTO {

    private String guid;
    private String ownerGuid;
    private String infoType;
    private String name;
    private String value;
    private String remark;
}
