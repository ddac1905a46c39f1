// Stand-in for the maker's shared security API (com.melnelor.dcc.security): an organisation carried in requests and answers.
package com.melnelor.dcc.security.api.account;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrgDTO implements Org {
    private Integer id;
    private String guid;
    private String parentGuid;
    private Integer parentId;
    private String orgName;
    private String shortName;
    private String fullName;
    private Integer orgType;
    private String orgType2;
    private Integer belongType;
    private Integer state;
    private Integer sortNo;
    private String chargeLeaderGuid;
    private List<OrgDTO> children;

    public String getStateName() {
        return nameOf(state, "正常", "已挂起", "已撤销");
    }

    public static String getOrgTypeName(Integer orgType) {
        return nameOf(orgType, "单位", "部门", "团队");
    }

    private static String nameOf(Integer value, String... names) {
        return value != null && value >= 1 && value <= names.length ? names[value - 1] : null;
    }
}
