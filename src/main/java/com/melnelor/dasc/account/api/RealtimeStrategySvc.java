package com.melnelor.dasc.account.api;

public interface RealtimeStrategySvc {
    boolean getDeleteRelationsWhenUserDimission();

    /** the password rules as JSON text */
    String getPasswordComplexityCheck();

    /** throws BusinessException when the password breaks the rule */
    void checkPasswordComplexity(String password);
}
