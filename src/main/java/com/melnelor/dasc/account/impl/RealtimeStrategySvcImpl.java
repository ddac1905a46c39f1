/*
 * Reads account policy from dist.dasc.strategy properties, with defaults, and serves it: a
 * dimission flag, and a password rule that combines a minimum length with an optional regular
 * expression, exposed as JSON and enforced by checkPasswordComplexity.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RealtimeStrategySvcImpl implements RealtimeStrategySvc {

    @Value("${dist.dasc.strategy.deleteRelationsWhenUserDimission:true}")
    private boolean deleteRelationsWhenUserDimission;
    @Value("${dist.dasc.strategy.passwordMinLength:8}")
    private int passwordMinLength;
    /**
     * Empty by default, which switches the pattern test off.
     */
    @Value("${dist.dasc.strategy.passwordPattern:}")
    private String passwordPattern;
    @Value("${dist.dasc.strategy.passwordPatternDescription:}")
    private String passwordPatternDescription;

    @Override
    public boolean getDeleteRelationsWhenUserDimission() {
        return deleteRelationsWhenUserDimission;
    }

    @Override
    public String getPasswordComplexityCheck() {
        // The true flag makes the JSON object ordered, so keys serialise as minLength, pattern,
        // description.
        JSONObject rule = new JSONObject(true);
        rule.put("minLength", passwordMinLength);
        rule.put("pattern", passwordPattern);
        rule.put("description", passwordPatternDescription);
        return rule.toJSONString();
    }

    @Override
    public void checkPasswordComplexity(String password) {
        // Null counts as too short. Example: with the default 8, a seven-character password fails
        // here and the pattern is never checked.
        if (password == null || password.length() < passwordMinLength) {
            throw new BusinessException("密码长度不能少于{0}位", passwordMinLength);
        }
        // String.matches requires the whole password to match the pattern, not just part of it.
        if (!passwordPattern.isEmpty() && !password.matches(passwordPattern)) {
            throw new BusinessException("密码不符合规则：{0}", passwordPatternDescription);
        }
    }
}
