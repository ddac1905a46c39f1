/*
 * Boots the Spring application, scanning components under the whole com.melnelor package tree, and
 * turns on annotation-driven caching backed by the single cache manager bean below.
 */
package com.melnelor.dasc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.cache.transaction.TransactionAwareCacheManagerProxy;
import org.springframework.context.annotation.Bean;

@SpringBootApplication(scanBasePackages = "com.melnelor")
@EnableCaching
public class DascApplication {

    public static void main(String[] args) {
        SpringApplication.run(DascApplication.class, args);
    }

    /** 缓存（"user"、"allRoles"）只在事务提交时变更，被拒绝的操作不会让缓存与数据库不一致 */
    @Bean
    public CacheManager cacheManager() {
        // The concurrent map manager creates each named cache in memory on first use; the proxy
        // holds back puts and evictions made inside a transaction until that transaction commits.
        return new TransactionAwareCacheManagerProxy(new ConcurrentMapCacheManager());
    }
}
