/*
 * Spring Data repository for OrgEntity whose queries are derived from method names; the StateNot
 * variants drop rows whose state equals the given value.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.Org;

import java.util.List;

import org.springframework.data.domain.Sort;

public interface OrgRepo extends GuidCrudRepository<OrgEntity, Integer> {

    /** parentGuid为null时：没有上级的机构 */
    List<OrgEntity> findByParentGuidAndStateNot(String parentGuid, Integer state, Sort sort);

    /**
     * Unlike the guid-based lookup, this takes no Sort, so the result order is unspecified.
     */
    List<OrgEntity> findByParentIdAndStateNot(Integer parentId, Integer state);

    List<Org> findByOrgType2(String orgType2, Sort sort);

    List<Org> findByStateNot(Integer state, Sort sort);

    List<Org> findByChargeLeaderGuidAndStateNot(String chargeLeaderGuid, Integer state, Sort sort);
}
