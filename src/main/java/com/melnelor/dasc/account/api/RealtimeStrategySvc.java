/*
 * Exposes configured account policy: relation removal on dimission and the password rule, both as
 * JSON text and as a check.
 */
package com.melnelor.dasc.account.api;

public interface RealtimeStrategySvc {
    boolean getDeleteRelationsWhenUserDimission();

    /** 密码规则，JSON文本 */
    String getPasswordComplexityCheck();

    /** 密码不符合规则时抛出BusinessException */
    void checkPasswordComplexity(String password);
}
