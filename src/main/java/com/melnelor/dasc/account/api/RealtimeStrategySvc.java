package com.melnelor.dasc.account.api;

public interface RealtimeStrategySvc {
    boolean getDeleteRelationsWhenUserDimission();

    /** the password rules as JSON text */
    String getPasswordComplexityCheck();
}
