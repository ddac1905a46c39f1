/*
 * Looks up and saves users through UserRepo while keeping Spring's "user" cache, keyed by login
 * name, in step. Reads are served from the cache after the first lookup of a login name, and each
 * save overwrites the cached entry with the user the repository returns.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.account.api.UserCache;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dcc.security.api.account.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
public class UserCacheImpl implements UserCache {
    Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    UserRepo userRepo;
    @Autowired
    ApplicationEventPublisher applicationEventPublisher;


    @Override
    @Cacheable(value = "user", key = "#loginName")
    public User getByLoginName(String loginName) {
        return userRepo.getByLoginName(loginName);
    }

    @Override
    @CachePut(value = "user", key = "#user.loginName")
    public User save(User user) {
        // Non-entity User implementations are copied into a new UserEntity because the repository
        // accepts only entities.
        if(!(user instanceof  UserEntity)) {
            user = BeanHelper.copyProperties(user, UserEntity.class);
        }
        return userRepo.save((UserEntity)user);
    }

}
