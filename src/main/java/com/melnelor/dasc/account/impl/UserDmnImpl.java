package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserDmnImpl extends GenericDmnImpl<UserEntity, Integer> implements UserDmn {

    @Autowired
    UserRepo userRepo;

    @Override
    public String getEntityName() {
        return "用户";
    }

    public GuidCrudRepository<UserEntity, Integer> getRepository() {
        return userRepo;
    }

    @Override
    public User loadUserByLoginName(String loginName) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public User getUserByLoginName(String loginName) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public List<User> getUserByGuids(Collection<String> guids) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public Page<User> pageUsersOfRealms(Integer pageIndex, Integer pageSize, Set<String> sortProperties, String direction, String realmGuid, String searchContent, Collection<String> excludeGuids) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public boolean exists(User user) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public List<UserDTO> getAllUsers() {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public SimpleUserDTO getSimpleInfo(String loginName) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public Map<String, Object> prepare() {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public String prepareSearchBar() {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public Page<User> searchUser(int pageIndex, int pageSize, Integer state, Integer isLocked, String condition, List<String> realmGuids, Sort sort, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public void unlockUser(String userGuid) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public Page<User> pageUsersWithoutRealm(Integer pageIndex, Integer pageSize, int userType, String condition) {
        throw new UnsupportedOperationException("issue #5: Users");
    }
}
