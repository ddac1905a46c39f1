/*
 * Spring service that reads and changes an organisation hierarchy, and builds form data for
 * editing it. Nearly every read loads the whole hierarchy with orgDmn.treeAll(), narrows it by
 * realm, by state (state 1 when none is given), by org type or by guid, and usually sorts the
 * result by sortNo through getSorter. State codes are 1 normal, 2 suspended and 3 revoked; org
 * types are 1 unit, 2 department and 3 team. Writes go through orgDmn and the link repositories,
 * and adding, revoking or suspending an org publishes an event.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.filter.AbstractFilter;
import com.melnelor.bdf.base.common.filter.AndFilter;
import com.melnelor.bdf.base.common.filter.Filter;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgRoleDmn;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dasc.account.impl.jpa.OrgRoleEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserRoleRepo;
import com.melnelor.dasc.dictionary.DictionaryDmn;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;
import com.melnelor.dasc.util.CollectionUtil;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgAddedEvent;
import com.melnelor.dcc.security.api.account.OrgChangedEvent;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgRevokedEvent;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Most public methods call each other: for example getRealmGuidByOrgGuid goes through getUnit,
 * listUnitByGuids, listParent and listParentByOrgs, so a change to listParentByOrgs affects every
 * method in that chain.
 */
@Service
public class OrgSvcImpl implements OrgSvc {

	@Autowired
	OrgDmn orgDmn;

	@Autowired
	UserDmn userDmn;

	@Autowired
	OrgRepo orgRepo;

	@Autowired
	RealmOrgDmn realmOrgDmn;

	@Autowired
	OrgUserDmn orgUserDmn;

	@Autowired
	OrgRoleDmn orgRoleDmn;

	@Autowired
	OrgUserRoleRepo orgUserRoleRepo;

    @Autowired
    RealmDmn realmDmn;

	@Autowired
	DictionaryDmn dictionaryDmn;

	/**
	 * Publishes OrgAddedEvent, OrgRevokedEvent and OrgChangedEvent after the matching write has
	 * been passed to orgDmn.
	 */
	@Autowired
	ApplicationEventPublisher applicationEventPublisher;

	Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Accepts one or more ASCII digits, so an empty string returns false.
	 */
	boolean isNumeric(String num) {
		return num.matches("[0-9]+");
	}

	/**
	 * Builds the form JSON by hand and returns it as a string: the offered org types, defaults
	 * (charge leader name and parent guid), the parent's belong type, fixed state and belong-type
	 * lists, and the realm's orgs that can be chosen as parent.
	 */
	@Override
	public String prepare(String realmGuid, String orgGuid, Integer orgType, String parentGuid) {
		// A null orgType becomes 0, and listOrgsOfRealm applies its type filter only for 1, so 0,
		// 2 and 3 all list the realm's normal orgs of every type.
		int queryType = orgType != null ? orgType : 0;
		// 查询域中机构信息
		List<Org> realmOrgs = listOrgsOfRealm(realmGuid, "", 0, queryType, false);
		// With no parent, belongType stays null and the output uses 1 for currentBelongType.
		Integer belongType = null;
		if (StringUtils.isNotEmpty(parentGuid)) {
			belongType = orgDmn.loadByGuid(parentGuid).getBelongType();
		}

		if (StringUtils.isNotEmpty(parentGuid)) {
			Org currentParentOrg = orgDmn.loadByGuid(parentGuid);
			// A new or moved org may only sit under a parent in state 1.
			if (currentParentOrg.getState() != 1) {
				throw new BusinessException("只有正常机构才允许被新建或修改");
			}
		}

		// 负责人
		String chargeLeaderNameString = "";
		// A non-blank orgGuid means an existing org is being edited, and that org must itself be
		// in state 1.
		if (!StringUtils.isBlank(orgGuid)) {
			Org currentOrg = orgDmn.loadByGuid(orgGuid);
			if (currentOrg.getState() != 1) {
				throw new BusinessException("只有正常机构才允许被新建或修改");
			}

			List<Org> orgs = treeByGuid(orgGuid).toDatas();
			/**
			 * 去除掉自身和自身的子孙机构 避免和自身或自身的子孙机构建立连接 导致从根路径断裂， 而出现数据丢失。
			 */
			realmOrgs.removeAll(orgs);

			// The leader name is looked up only when a leader guid is set; otherwise it stays an
			// empty string.
			if (StringUtil.isNotBlank(currentOrg.getChargeLeaderGuid())) {
				User chargeLeader = userDmn.loadByGuid(currentOrg.getChargeLeaderGuid());
				chargeLeaderNameString = chargeLeader.getUserName();
			}

		}
		// toJSONString quotes and escapes the name, so an empty name becomes
		// "chargeLeaderName":"".
		chargeLeaderNameString = "\"chargeLeaderName\":" + JSON.toJSONString(chargeLeaderNameString);

		// 新增部门类型
		String orgTypesString;
		// With no type requested, all three org types are offered.
		if (orgType == null) {
			orgTypesString = "\"orgTypes\":[{\"type\":1,\"name\":\"单位\"},{\"type\":2,\"name\":\"部门\"},{\"type\":3,\"name\":\"团队\"}]";
		} else {
			// With a type given, only that type is offered, with its name from
			// OrgDTO.getOrgTypeName.
			orgTypesString = "\"orgTypes\":[{\"type\":" + orgType + ",\"name\":\"" + OrgDTO.getOrgTypeName(orgType) + "\"}]";

			// Units also get an orgTypes2 list made from dictionary entries of type "8", each
			// written as guid plus JSON-escaped name.
			if (orgType == 1) {
				orgTypesString += ",\"orgTypes2\":[";
				List<DictionaryEntity> dictionarys = dictionaryDmn.findByType("8");
				for (DictionaryEntity dictionary : dictionarys) {
					orgTypesString += "{\"guid\":\"" + dictionary.getGuid() + "\",\"name\":" + JSON.toJSONString(dictionary.getName()) + "},";
				}
				if (dictionarys.size() > 0) {
					// Each entry ends with a comma, so the last comma is cut off; with no entries
					// nothing is cut and the list is "orgTypes2":[].
					orgTypesString = orgTypesString.substring(0, orgTypesString.length() - 1);
				}
				orgTypesString += "]";
			}
		}

		// 获取当前单位或部门的type,参数，直接返回给页面
		String currentType = "\"currentBelongType\":" + (belongType == null ? 1 : belongType.intValue());

		// 隶属机构类型 1部 2省 3市 4区县 5乡镇
		// 状态类型 1正常 2已挂起 3已撤销
		String parentString = ", \"parentGuid\":\"" + (StringUtil.isEmpty(parentGuid) ? "" : parentGuid) + "\"";

		// The result has the shape
		// {"orgTypes":[..],"defaults":{"chargeLeaderName":..,"parentGuid":..},"currentBelongType":n,"states":[..],"belongTypes":[..],"orgs":[..]}.
		// DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
		// $ref links.
		return new StringBuilder().append("{").append(orgTypesString).append(", \"defaults\":{").append(chargeLeaderNameString)
				.append(parentString).append("}").append(",").append(currentType)
				.append(",\"states\":[{\"type\":1,\"name\":\"正常\"},{\"type\":2,\"name\":\"已挂起\"},{\"type\":3,\"name\":\"已撤销\"}]")
				.append(",\"belongTypes\":[{\"type\":1,\"name\":\"部\"},{\"type\":2,\"name\":\"省\"},{\"type\":3,\"name\":\"市\"},{\"type\":4,\"name\":\"区/县\"},{\"type\":5,\"name\":\"乡镇\"}]")
				.append(",\"orgs\":").append(
						JSON.toJSONString(realmOrgs, SerializerFeature.DisableCircularReferenceDetect))
				.append("}").toString();
	}

	/**
	 * 得到域parentGuid 及所有正常状态的子孙机构，父机构可以为null；父机构必须在realm域内。
	 *
	 * @param realmGuid
	 *            域的Id
	 * @param parentGuid
	 *            父机构的Id
	 * @param childLevel
	 *            得到第几级子机构 0 表示到最后一级子机构
	 * @param containSelf
	 *            是否包含自身节点
	 * @param orgType
	 *            指定的机构类型
	 * @param orgStates
	 *            查询机构收状态 默认是为可使用状态的机构
	 * @return 域parentGuid 及所有正常状态的子孙机构
	 */
	@Override
	public List<Org> listOrgsOfRealm(String realmGuid, String parentGuid, int childLevel, int orgType, boolean containSelf, Integer... orgStates) {
		// 获取所有的组织机构
		Tree<Org, String> allOrgsTree = orgDmn.treeAll();

		// 获取默认查询的机构状态
		orgStates = getOrgStates(orgStates);

		// 获取机构状态过滤器
		Filter stateFilter = getOrgStateFilter(orgStates);
		// Stays empty, and is returned sorted, when the parent subtree cannot be found.
		List<Org> orgs = new ArrayList<>();
		// A blank realm returns an immutable empty list.
		if (StringUtils.isBlank(realmGuid)) {
			return Collections.emptyList();
		}
		// When the guid matches no org, for example the "" that prepare passes, parent is null and
		// the whole realm tree is kept.
		OrgEntity parent = orgDmn.getByGuid(parentGuid);
		// 获取域中的机构guid集合
		List<String> unitGuids = realmOrgDmn.getOrgGuidsByRealmGuid(realmGuid);

		// 过滤出域以及域下所有机构
		Tree<Org, String> orgTreeOfRealm = allOrgsTree.filter(unitGuids);

		// 过滤出指定状态下的机构
		orgTreeOfRealm = orgTreeOfRealm.filter(stateFilter);
		// Only org type 1 narrows the result; any other type value leaves all types in.
		if (orgType == 1){
			orgTreeOfRealm = orgTreeOfRealm.filter(getOrgTypeFilter(orgType));
		}

		if (parent != null) {
			// Narrows to the parent's subtree; the parent must already have passed the realm,
			// state and type filters, or get yields null and the result is empty.
			orgTreeOfRealm = orgTreeOfRealm.get(parent.getGuid());
		}

		if (orgTreeOfRealm != null) {
			// A childLevel of 0 becomes -1, which the Javadoc above describes as all levels down.
			orgs = orgTreeOfRealm.filterToDatas(null, (childLevel == 0 ? -1 : childLevel), containSelf);
		}
		// Sorts by sortNo ascending, with null counted as 0.
		Collections.sort(orgs, getSorter());

		return orgs;

	}

	@Override
	public List<Org> listChildren(String parentGuid, int childrenLevel, Integer orgType, boolean containSelf, Integer... orgStates) {
		orgStates = getOrgStates(orgStates);
		// Level 0 means every level down, so only negative levels are rejected.
		if (childrenLevel < 0) {
			throw new BusinessException("查询的级别不能为负数。");
		}
		Org orgSelf = orgDmn.loadByGuid(parentGuid);
		Tree<Org, String> allOrgsTree = orgDmn.treeAll();

		// 依据状态过滤
		Filter orgStateFilter = getOrgStateFilter(orgStates);


		// A null or 0 type means every type; a positive type is ANDed with the state filter.
		orgType = orgType == null ? 0 : orgType;
		if (orgType > 0) {
			orgStateFilter = new AndFilter(orgStateFilter, getOrgTypeFilter(orgType));
		}

		// Uses a raw Tree, so filterToDatas is read as OrgEntity items; list() then copies the
		// non-null ones into a List<Org>.
		Tree orgsTree = allOrgsTree.get(orgSelf.getGuid());
		List<OrgEntity> orgs = orgsTree.filterToDatas(orgStateFilter, (childrenLevel == 0 ? -1 : childrenLevel), containSelf);
		Collections.sort(orgs, getSorter());
		return list(orgs);
	}

	@Override
	public List<Org> listChildren(Collection<String> parentGuids, int childrenLevel, Integer orgType, boolean containSelf, boolean stopWhenChildIsUnit, Integer... orgStates) {
		int level = (childrenLevel == 0 ? -1 : childrenLevel);
		orgStates = getOrgStates(orgStates);

		Filter orgStateFilter = getOrgStateFilter(orgStates);
		orgType = orgType == null ? 0 : orgType;
		if (orgType > 0) {
			orgStateFilter = new AndFilter(orgStateFilter, getOrgTypeFilter(orgType));
		}
        Tree<Org, String> allOrgsTree = orgDmn.treeAll();

        // Keeps the subtrees of the given guids, the same way realm filtering keeps each realm
        // unit with its descendants.
        Tree<Org, String> children = allOrgsTree.filter(parentGuids);
		if (stopWhenChildIsUnit) {
			// Accepts unit nodes (type 1) only from two levels below the root down, so the
			// top-level entries of the filtered tree are never handed to prune as units.
			Filter unitFilter = new AbstractFilter<Tree<Org, String>>() {
				@Override
				public boolean accept(Tree<Org, String> node) {
					if (node == null || node.isRoot() || node.getParent().isRoot())
						return false;
					if (node.getData().getOrgType() == 1) {
						return true;
					}
					return false;
				}
			};

			children.prune(unitFilter);
		}
		List<Org> orgs = children.filterToDatas(orgStateFilter, level, containSelf);
		Collections.sort(orgs, getSorter());
		return orgs;
	}

	@Override
	public List<Org> listChildren(Integer orgId, int childrenLevel, int orgType, boolean containSelf) {
		// Passes no states, so only state-1 orgs come back.
		Org org = orgDmn.loadById(orgId);
		return listChildren(org.getGuid(), childrenLevel, orgType, containSelf);
	}

	/**
	 * Returns the ancestors of the given orgs followed by the orgs themselves, without duplicates.
	 * With stopWhileUnit it drops ancestor units that have no non-unit child among the ancestors
	 * or the input orgs.
	 */
	public List<Org> listParentByOrgs(List<Org> orgs, boolean stopWhileUnit, Comparator<Org> sorter) {
		if (orgs == null) {
			return new ArrayList<>();
		}
		List<Org> result = new ArrayList<>();
		Tree<Org, String> allOrgsTree = orgDmn.treeAll();

        // Only the guids are used, to find each org's node in the full tree.
        List<String> orgGuids = BeanHelper.copyPropertyToList(orgs, String.class, "guid");

		List<Org> orgsParent = new ArrayList<>();

		for (String orgGuid : orgGuids) {
			orgsParent.addAll(allOrgsTree.get(orgGuid).getAncestorDatas());
		}

		// A set removes ancestors that several input orgs share.
		Set<Org> parents = new HashSet<>(orgsParent);
		if (stopWhileUnit) {
			Map<String, Org> orgMap = new HashMap<>(16);
			Set<Org> unitSet = new HashSet<>();
			Set<Org> unitwithDept = new HashSet<>();
			// Indexes the ancestors by guid so that a non-unit ancestor's parent can be looked up.
			for (Org org : parents) {
				orgMap.put(org.getGuid(), org);
			}

			// A unit ancestor is a candidate for removal; a non-unit ancestor marks its parent
			// unit to be kept.
			for (Iterator<Org> iterator = parents.iterator(); iterator.hasNext();) {
				Org org = iterator.next();
				if (org.getOrgType() == 1) {
					unitSet.add(org);
				} else {
					Org orgParent = orgMap.get(org.getParentGuid());
					if (orgParent.getOrgType() == 1) {
						unitwithDept.add(orgParent);
					}
				}
			}

			// 判断单位下有没有部门
			for (Org unit : unitSet) {
				// An input org that is not a unit also marks its direct parent unit to be kept.
				for (Org org : orgs) {
					if (org.getOrgType() != 1)
						if (org.getParentGuid().equals(unit.getGuid()))
							unitwithDept.add(unit);
				}
			}

			// Example: input department D under unit U2 under unit U1 gives ancestors {U2, U1}. D
			// marks U2, while U1's only child in play is the unit U2, so U1 is removed and the
			// result is {U2, D}.
			unitSet.removeAll(unitwithDept);
			parents.removeAll(unitSet);
		}

		// Ancestors come first in hash-set order, then the input orgs not already among them; only
		// the sorter gives the list a defined order.
		result.addAll(parents);
		orgs.stream().filter(org -> !parents.contains(org)).forEach(result::add);
		if (sorter != null) {
			Collections.sort(result, sorter);
		}
		return result;
	}

	/**
	 * 递归查询组织机构下的所有子级机构和本身
	 */
	@Override
	public List<Org> listChildrenByOrgsRecursive(List<Org> orgs) {
		// An empty input returns an immutable empty list.
		if (orgs.size() == 0) {
			return Collections.emptyList();
		}
		Tree<Org, String> allOrgsTree = orgDmn.treeAll();

        List<String> orgGuids = BeanHelper.copyPropertyToList(orgs, String.class,"guid");

		// Keeps every input org with all of its descendants, in any state.
		List<Org> orgList = allOrgsTree.filter(orgGuids).toDatas();

		Collections.sort(orgList, getSorter());
		return orgList;
	}

    /**
     * 根据guid得到机构的集合，guids为空时返回空集合。
     */
	@Override
	public List<Org> listByGuids(Collection<String> guids) {
        // A null or empty collection returns an immutable empty list.
        if (CollectionUtils.isEmpty(guids))
            return Collections.emptyList();
        Tree<Org, String> orgTree = orgDmn.treeAll();
        return orgTree.filterToDatasByKeys(guids);
	}

	@Override
	public List<Org> listByGuids(Collection<String> guids,Collection<Integer> orgTypes, Collection<Integer> orgStates, Comparator<Org> comparator) {
        if (CollectionUtil.isEmpty(guids))
            return Collections.emptyList();

		Tree<Org, String> orgsTree = orgDmn.treeAll();

		// Builds a new tree from only the matched orgs, so the type and state filters below work
		// on that set alone.
		orgsTree = new Tree<>(orgsTree.filterToDatasByKeys(guids));

		//过滤出orgTypes类型的机构
		if(CollectionUtil.isNotEmpty(orgTypes)){
			Filter typesFilter = new AbstractFilter<Tree<Org, String>>() {
				@Override
				public boolean accept(Tree<Org, String> node) {
					// contains compares the boxed type with equals.
					return node == null ? false : orgTypes.contains(node.getData().getOrgType());
				}
			};
			orgsTree = orgsTree.filter(typesFilter);
		}

		//过滤出orgStates状态的机构
		if(CollectionUtil.isNotEmpty(orgStates)){
			Filter stateFilter = new AbstractFilter<Tree<Org, String>>() {
				@Override
				public boolean accept(Tree<Org, String> node) {
					return node == null ? false : orgStates.contains(node.getData().getState());
				}
			};
			orgsTree = orgsTree.filter(stateFilter);
		}

		List<Org> orgs = orgsTree.toDatas();
		// With no comparator, the order is the order of the tree's data.
		if(comparator != null){
			Collections.sort(orgs, comparator);
		}

		return orgs;
	}

	@Override
	public List<Org> listNormalByGuids(List<String> guids,List<Integer> orgTypes) {
		// Keeps state-1 orgs only, unsorted.
		return listByGuids(guids, orgTypes, Arrays.asList(1), null);
	}

	@Override
	public List<Org> listSortedNormalByGuids(List<String> guids,List<Integer> orgTypes) {
		// The same as listNormalByGuids, but sorted by sortNo.
		return listByGuids(guids, orgTypes, Arrays.asList(1), getSorter());
	}

	@Override
	public List<Org> listByOrgType2(String realmGuid, String orgType2) {
		// With a realm, scans that realm's orgs for a matching orgType2; with a blank realm, asks
		// orgDmn for all orgs of that orgType2. Neither branch filters by state.
		List<Org> orgs = new ArrayList<>();
	    if(!StringUtil.isBlank(realmGuid)){
	        List<Org> units = realmOrgDmn.getOrgsByRealmGuid(realmGuid);
	        for (Org unit : units) {
	            if(orgType2.equals(unit.getOrgType2())){
	                orgs.add(unit);
                }
            }
	    }else{
            orgs = orgDmn.getOrgsByOrgtype2(orgType2);
        }
        return orgs;
	}

    @Override
    public List<Org> listByOrgType2Mark(String realmGuid, String mark) {

        // Resolves the mark to a dictionary entry whose guid is the stored orgType2 value; an
        // unknown mark is rejected.
        DictionaryEntity dictionary = dictionaryDmn.findByMark(mark);

        if(dictionary == null){
            throw new BusinessException("字典中单位二级类型不存在");
        }

        List<Org> orgs = new ArrayList<>();
        if(!StringUtil.isBlank(realmGuid)){
            List<Org> units = realmOrgDmn.getOrgsByRealmGuid(realmGuid);
            for (Org unit : units) {
                if(dictionary.getGuid().equals(unit.getOrgType2())){
                    orgs.add(unit);
                }
            }
        }else{
            orgs = orgDmn.getOrgsByOrgtype2(dictionary.getGuid());
        }
        return orgs;
    }

	/**
	 * Matches one exact type value and rejects null nodes.
	 */
	public Filter getOrgTypeFilter(int orgType) {
		return new AbstractFilter<Tree<Org, String>>() {
			@Override
			public boolean accept(Tree<Org, String> node) {
				return node == null ? false : node.getData().getOrgType() == orgType;
			}
		};
	}

	public Filter getOrgStateFilter(Integer... orgState) {
		// The varargs become a fixed list, and a node passes when its state equals any entry.
		List<Integer> orgStateList = Arrays.asList(orgState);

		return new AbstractFilter<Tree<Org, String>>() {
			@Override
			public boolean accept(Tree<Org, String> node) {
				return node == null ? false : orgStateList.contains(node.getData().getState());
			}
		};
	}

	@Override
	public List<Org> listChildrenByIds(Collection<Integer> orgIds) {
		// Loads the orgs by id, then expands each to itself plus all descendants in any state.
		List orgs = orgDmn.findByIds(orgIds);
		return listChildrenByOrgsRecursive(orgs);
	}

	@Override
	public List<Org> listByBureau(int bureauId) {
		// Returns the direct children (level 1) of type 2 in state 1, excluding the given org.
		return listChildren(bureauId, 1, 2, false);
	}

	@Override
	public List<Org> listByUnitIdsAndStateRecursion(List<Integer> unitIds, Collection<Integer> states) {
		List<Org> orgs = listChildrenByIds(unitIds);
		// A null states collection skips filtering; an empty one returns an empty list.
		if (states == null) {
			return orgs;
		}
		List<Org> result = new ArrayList<>();
		for (Org org : orgs) {
			for (Integer state : states) {
				if (org.getState().equals(state)) {
					result.add(org);
					// Stops at the first matching state so that an org is never added twice.
					break;
				}
			}
		}
		return result;
	}

	@Override
	public List<Org> listByUnitIdsRecursion(List<Integer> ids) {
		return listChildrenByIds(ids);

	}

	@Override
	public List<Org> listSubOrgs(Integer type, Integer orgId) {
		List<Org> orgs = null;

		List<Integer> ids = new ArrayList<>();

		// Type null or 0 gives direct children; type 1 gives all descendants without the org
		// itself; any other type leaves orgs null, and null is returned.
		if (type == null || type == 0) {
			orgs = list(orgDmn.getDirectChildren(orgId));
		}
		if (type != null && type == 1) {
			ids.add(orgId);

			orgs = listByUnitIdsRecursion(ids);

			// The removal finds the org by equals between the entity from getById and the list
			// entries.
			orgs.remove(orgDmn.getById(orgId));
		}
		return orgs;
	}

	/**
	 * Copies the entities and skips null entries; a null iterable gives an empty list.
	 */
	private List<Org> list(Iterable<OrgEntity> orgEntitys) {
		List<Org> orgs = new ArrayList<>();
		if (orgEntitys != null) {
			for (OrgEntity entity : orgEntitys) {
				if (entity != null) {
					orgs.add(entity);
				}
			}

			return orgs;
		} else {
			return orgs;
		}
	}

	@Override
	public List<Org> listOfficesOfParents(Integer... organIds) {
		// Expands the given orgs to all descendants, then walks backwards so that removals don't
		// shift unvisited indexes, keeping type 2 only.
		List<Org> list = listByUnitIdsRecursion(Arrays.asList(organIds));
		for (int i = list.size() - 1; i > -1; i--) {
			Org org = list.get(i);
			if (org.getOrgType() != 2) {
				list.remove(i);
			}
		}
		return list;
	}

	@Override
	public List<Org> listChildren(Collection<String> guids) {
		List orgs = orgDmn.findByGuids(guids);
		return listChildrenByOrgsRecursive(orgs);
	}

	@Override
	public List<Org> listParentByOrgs(List<Org> orgs, boolean stopWhileUnit) {
		return listParentByOrgs(orgs, stopWhileUnit, getSorter());
	}

	@Override
	public List<Org> listParent(Collection<String> guids, boolean endWithUnit) {
		// A null or empty guid collection gives an empty list without touching the tree.
		List orgUnits = new ArrayList<>();
		if (guids != null && guids.size() > 0) {
			List orgs = orgDmn.findByGuids(guids);
			orgUnits = listParentByOrgs(orgs, endWithUnit);
		}
		return orgUnits;
	}

	@Override
	public Org addOrg(String realmGuid, String parentGuid, Org org) {
		// The parent guid overrides the org's own only when it is non-empty.
		if (StringUtil.isNotEmpty(parentGuid)) {
			org.setParentGuid(parentGuid);
		}

		// The stored org from orgDmn.add replaces the argument, so the guid and type read below
		// come from it.
		org = orgDmn.add(org);
		// Only units are linked to a realm; realm filtering finds departments and teams through
		// their unit's subtree.
		if (StringUtil.isNotEmpty(realmGuid) && 1 == org.getOrgType()) {
			realmOrgDmn.add(realmGuid, org.getGuid());
		}
		applicationEventPublisher.publishEvent(new OrgAddedEvent(org));
		return org;
	}

	@Override
	public boolean deleteOrg(int orgId) {
		// Resolves by id, then goes through the shared revocation rules.
		OrgEntity org = orgDmn.getById(orgId);
		return deleteOrg(org);
	}

	@Override
	public boolean deleteOrg(String guid, CurrentAction currentAction) {
		OrgEntity orgEntity = this.orgDmn.getByGuid(guid);
		// The DTO copy is taken before revocation, so getStateName reports the state the org had
		// beforehand.
		OrgDTO orgDTO = BeanHelper.copyProperties(orgEntity, OrgDTO.class);
		boolean result = this.deleteOrg(orgEntity);
		this.applicationEventPublisher.publishEvent(new OrgRevokedEvent(orgEntity));
		currentAction.setResult("[" + orgEntity.getShortName() + "]:标识[" + guid + "]撤销前的状态为[" + orgDTO.getStateName() + "]");
		return result;
	}

	/**
	 * Revocation sets state 3 and keeps the row. An org that is already revoked is rejected. A
	 * normal org must have no direct children and no members, and only its org roles are removed.
	 * An org in any other state cascades to itself and its suspended descendants.
	 */
	private boolean deleteOrg(OrgEntity org) {
		if (org == null) {
			throw new BusinessException(
					String.format("无法删除机构信息[org=%s]，因为没有在数据库中找到对应的记录", org));
		}

		if (org.getState() == 3) {
			throw new BusinessException("当前机构已经是撤销状态");
		}
		if (org.getState() != 1) {
			// Lists the org and every descendant in state 2, at all levels and of all types.
			List<Org> orgChildren = this.listChildren(org.getGuid(), 0, 0, true, 2);
			for (Org orgChild : orgChildren) {
				List<OrgUserEntity> ous = BeanHelper.copyProperties(this.orgUserDmn.listByOrgGuid(orgChild.getGuid()),
						OrgUserEntity.class);
				if (CollectionUtil.isNotEmpty(ous)) {
					for (OrgUserEntity orgUser : ous) {
						this.orgUserDmn.delete(orgUser);
						// Role assignments are stored per org and user pair, so each removed
						// membership also removes that user's roles in the org.
						this.orgUserRoleRepo.deleteByOrgGuidAndUserGuid(orgUser.getOrgGuid(), orgUser.getUserGuid());
					}
				}

				List<OrgRoleEntity> ors = this.orgRoleDmn.getByOrgGuid(orgChild.getGuid());
				if (CollectionUtil.isNotEmpty(ors)) {
					for (OrgRoleEntity orgRole : ors) {
						this.orgRoleDmn.delete(orgRole);
					}
				}
				orgChild.setState(3);
				this.orgDmn.save(orgChild);
			}
			return true;
		} else {
			// A normal org is refused while it still has direct children or members, so those must
			// be moved or removed first.
			List<OrgEntity> orgs = orgDmn.getDirectChildren(org.getId());
			if (orgs != null && orgs.size() > 0) {
				throw new BusinessException(String.format("无法删除机构[org=%s]，因为它拥有子级机构。", org.getFullName()));
			}

			List<OrgUserEntity> ous = BeanHelper.copyProperties(this.orgUserDmn.listByOrgGuid(org.getGuid()),
					OrgUserEntity.class);
			if (ous != null && ous.size() > 0) {
				throw new BusinessException(
						String.format("无法删除机构[org=%s]，因为有人隶属于该机构。", org.getFullName()));
			}

			List<OrgRoleEntity> ors = this.orgRoleDmn.getByOrgGuid(org.getGuid());
			if (CollectionUtil.isNotEmpty(ors)) {
				for (OrgRoleEntity orgRole : ors) {
					this.orgRoleDmn.delete(orgRole);
				}
			}
			org.setState(3);
			orgDmn.save(org);
			return true;
		}
	}

	@Deprecated
	public boolean deleteOrgRecursion(int orgId) {
		try {
			List<OrgEntity> orgs = orgDmn.getDirectChildren(orgId);
			if (orgs != null) {
				for (Org child : orgs) {
					if (child != null) {
						deleteOrg(child.getId());
					}
				}
			}
			orgDmn.delete(orgId);

			return true;
		} catch (Exception e) {
			String message = String.format("删除部门失败，因为出现了错误：%s", e.getMessage());
			log.error(message, e);
			throw new BusinessException(message);
		}
	}

	@Override
	public void hangupOrg(String guid) {
		// Suspension is refused for a missing, revoked or already suspended org.
		OrgEntity oe = orgDmn.getByGuid(guid);
		if (oe == null) {
			throw new BusinessException("被挂机机构不存在");
		}
		if (oe.getState() == 3) {
			throw new BusinessException("撤销的机构不允许被挂起");
		}
		if (oe.getState() == 2) {
			throw new BusinessException("目标机构已经是挂起状态");
		}
		// Suspends the org and its state-1 descendants at all levels; descendants that are already
		// suspended or revoked are left as they are. Each change publishes its own
		// OrgChangedEvent.
		List<Org> orgChildren = this.listChildren(guid, 0, 0, true, 1);
		for (Org child : orgChildren) {
			child.setState(2);
			orgDmn.save(child);
			applicationEventPublisher.publishEvent(new OrgChangedEvent(child));
		}
	}

	/**
	 * 获取机构包含的子机构，如果parentGuid为空字符串、null，返回空集合。
	 * @param childLevel
	 *            默认为0，所有子级
	 * @param orgType
	 *            默认为0，所有机构
	 * @param containSelf
	 *            是否包含自身，默认false
	 */
	@Override
	public List<Org> listOrgChildrenOfRealms(String parentGuid, Integer childLevel, Integer orgType, Boolean containSelf) {
		if (StringUtils.isBlank(parentGuid)) {
			return new ArrayList<>();
		}
		// Null arguments take the defaults given in the Javadoc, and the realm is worked out from
		// the parent org.
		childLevel = childLevel == null ? 0 : childLevel;
		orgType = orgType == null ? 0 : orgType;
		containSelf = containSelf == null ? false : containSelf;
		return listOrgsOfRealm(getRealmGuidByOrgGuid(parentGuid), parentGuid, childLevel, orgType, containSelf);
	}

	@Override
	public String getRealmGuidByOrgGuid(String orgGuid) {
		// A unit is its own reference point; any other org uses the unit returned by getUnit, and
		// that unit's realm link gives the realm guid.
		Org parent = orgDmn.loadByGuid(orgGuid);
		Org unit;
		if (parent.getOrgType() == 1)
			unit = parent;
		else
			unit = getUnit(orgGuid);

		return realmOrgDmn.getRealmGuidByOrgUnitGuid(unit.getGuid());
	}

    @Override
    public List<Org> listUnitByGuids(Collection<String> guid) {
        // Takes the ancestors (with unit pruning) plus the orgs themselves, then keeps only units,
        // walking backwards so that removals don't skip entries.
        List<Org> orgs = listParent(guid, true);
        if(!CollectionUtils.isEmpty(orgs)){
            for(int i = orgs.size() -  1; i > -1; i--){
                if(orgs.get(i).getOrgType() != 1){
                    orgs.remove(i);
                }
            }
            return orgs;
        }else{
            return new ArrayList<>();
        }
    }

    @Override
    public List<Org> listByUnitGuidsRecursion(List<String> guids) {
        return listChildren(guids);
    }

    @Override
    public Org getUnit(String guid) {
        // Returns the first unit after sortNo ordering, or null when there is none.
        List<Org> orgs = listUnitByGuids(Arrays.asList(guid));
        if(orgs != null && orgs.size() > 0)
            return orgs.get(0);
        else
            return null;
    }

    /**
     * 获取机构及其所有父机构，按层级自上而下排列。
     */
    List<Org> getParents(String orgGuid) {
        // Collects the org and all of its ancestors without unit pruning, then sorts them by the
        // number of ancestors each node has, so the topmost comes first and the org itself comes
        // last.
        Org org = orgDmn.loadByGuid(orgGuid);
        List<Org> orgs = listParentByOrgs(Arrays.asList(org), false);
        orgs = orgs == null ? new ArrayList<Org>() : orgs;
        Tree<Org, String> allOrgsTree = orgDmn.treeAll();
        if (!CollectionUtils.isEmpty(orgs))
            Collections.sort(orgs, Comparator.comparingInt(o -> allOrgsTree.get(o.getGuid()).getAncestors().size()));
        return orgs;
    }

    /**
     * 得到本级单位的上级单位。
     */
    @Override
    public Org getUintParentUnit(String unitGuid) {
        // Walks from the deepest entry upward and returns the first unit other than unitGuid
        // itself. Example: U1 > U2 > D with unitGuid U2 gives [U1, U2], skips U2 and returns U1;
        // with no such unit it returns null.
        List<Org> orgs = getParents(unitGuid);
        Org unit = null;
        if (!CollectionUtils.isEmpty(orgs)){
            for(int i = orgs.size() -  1; i > -1; i--){
                Org org = orgs.get(i);
                if(org.getOrgType() == 1 && !StringUtils.equals(unitGuid, org.getGuid())){
                    unit = org;
                    break;
                }
            }

            return unit;
        } else
            return unit;
    }

    /**
     * 得到机构的顶级单位（第一级单位），存在本身即是的可能。
     */
    @Override
    public Org getRootUnit(String orgGuid) {
        // Returns the shallowest entry of getParents, which is the org itself when it has no
        // ancestors.
        List<Org> orgs = getParents(orgGuid);
        return CollectionUtils.isEmpty(orgs) ? null : orgs.get(0);
    }

    public List<Org> listParentByIds(Collection<Integer> orgIds, boolean stopWhileUnit) {
        List<Org> orgs = orgDmn.findByIds(orgIds);
        return listParentByOrgs(orgs, stopWhileUnit);
    }

	@Override
	public List<OrgDTO> listOrgChainByIds(Collection<Integer> orgIds) {
		// A null or empty id collection returns an empty list.
		if(orgIds == null || orgIds.size() == 0) {
			return new ArrayList<>();
		}
		List<OrgDTO> rootList = new ArrayList<>();
		Map<Integer, OrgDTO> map = new HashMap<>();
		// Ancestors are pruned at unit level as in listParentByOrgs, and the orgs themselves are
		// included.
		List<Org> orgs = listParentByIds(orgIds,true);
		for(Org org :orgs) {
			OrgDTO vo = BeanHelper.copyProperties(org, OrgDTO.class);
			// Keyed by id, so a repeated id keeps only the last copy.
			map.put(vo.getId(), vo);
		}
		for (OrgDTO org: map.values()) {
			// An org whose parent is not in the map becomes a root; any other org is added to its
			// parent's children. Example: U2 (parent not listed) and D (parent U2) give one root
			// U2 with child D. Child order follows HashMap iteration.
			if(org.getParentId() == null || !map.containsKey(org.getParentId())) {
				rootList.add(org);
			}else {
				OrgDTO parent = map.get(org.getParentId());
				if(parent.getChildren()== null) {
					parent.setChildren(new ArrayList<>());
				}
				parent.getChildren().add(org);
			}
		}

		return rootList;
	}



	@Override
	public List<Org> listUnitByOrgIds(Collection<Integer> orgIds) {
		// Same unit-only filter as listUnitByGuids, but keyed by ids.
		List<Org> orgs = listParentByIds(orgIds,true);
		if(!CollectionUtils.isEmpty(orgs)){
			for(int i = orgs.size() -  1; i > -1; i--){
				Org org = orgs.get(i);
				if(1 != org.getOrgType()){
					orgs.remove(i);
				}
			}
		}

		return orgs;
	}

	@Override
	public List<Org> listParentOrgList(String guid, boolean stopOnUnit) {
		// Returns the org preceded by its ancestors. With stopOnUnit, ancestors stop after the
		// first unit met in the order the ancestor nodes are visited.
		OrgEntity org = orgDmn.loadByGuid(guid);
		List<Tree<Org, String>> parentList = treeByGuid(guid).getAncestors();
		// LinkedHashSet drops repeated orgs and keeps the order in which they were first
		// collected.
		Set<Org> parentOrgs = new LinkedHashSet<>();
		for (Tree<Org, String> parent : parentList) {
			parentOrgs.addAll(parent.filterToDatas(null));
		}

		List<Org> orgList = new LinkedList<>(Arrays.asList(org));
		if (CollectionUtil.isNotEmpty(parentOrgs)) {
			if (stopOnUnit) {
				for (Org o : parentOrgs) {
					// Each ancestor is inserted at the front, so the collection order comes out
					// reversed and the org stays last.
					orgList.add(0, o);
					if (o.getOrgType() == 1) {
						break;
					}
				}
			} else {
				// Inserts all ancestors ahead of the org in collection order.
				orgList.addAll(0, parentOrgs);
			}
		}

		return orgList;
	}

	/**
	 * 该方法仅供此类使用。
	 */
	Tree<Org, String> treeByGuid(String guid) {
		// A blank guid gives null; an unknown guid gives whatever get returns for a missing key.
		if (StringUtil.isBlank(guid))
		    return  null;
		Tree<Org, String> orgTree = orgDmn.treeAll();
		return orgTree.get(guid);
	}

	/**
	 * @param realmGuid 如果为null或者空字符串，则返回null。
	 */
	@Override
	public Tree<Org, String> treeByRealmGuid(String realmGuid) {
		// 获取所有的组织机构
		Tree<Org, String> allOrgsTree = orgDmn.treeAll();
        // Stays null for a blank realm; otherwise holds the realm's units with all their
        // descendants.
        Tree<Org, String> orgsTreeOfRealm = null;
		if (!StringUtil.isBlank(realmGuid)) {
            // 获取域中的机构guid集合
            List<String> unitGuids = realmOrgDmn.getOrgGuidsByRealmGuid(realmGuid);
            // 过滤出域以及域下所有机构
            orgsTreeOfRealm = allOrgsTree.filter(unitGuids);
        }
		return orgsTreeOfRealm;
	}

    Integer[] getOrgStates(Integer... orgStates) {
        // Handles both an omitted varargs list (an empty array) and an explicit null by using
        // state 1.
        if (ArrayUtils.isEmpty(orgStates))
            orgStates = new Integer[]{1};
        return orgStates;
    }

	private Collection<Integer> getTypes(Collection<Integer> orgTypes) {
		// A null collection stands for all three org types.
		return orgTypes == null ? Arrays.asList(1, 2, 3) : orgTypes;
	}


	private Comparator<Org> getSorter() {
		return new Comparator<Org>() {
			@Override
			public int compare(Org o1, Org o2) {
				// A null sortNo counts as 0, so an org with sortNo 5 sorts after one with none,
				// since 5 - 0 = 5 is positive.
				int sortNo1 = o1.getSortNo() == null ? 0 : o1.getSortNo();
				int sortNo2 = o2.getSortNo() == null ? 0 : o2.getSortNo();
				return sortNo1 - sortNo2;
			}
		};
	}
}
