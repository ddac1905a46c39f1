package com.melnelor.dasc.fieldValidate.impl;

import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class FieldValidateDefinitionDmnImpl implements FieldValidateDefinitionDmn {

    @Override
    public void validate(Object object, String entityName) {
        throw new UnsupportedOperationException("issue #9: Roles and user agents");
    }

    @Override
    public void validate(Object object, String entityName, List<String> onlyFields, List<String> ignoredFields) {
        throw new UnsupportedOperationException("issue #9: Roles and user agents");
    }
}
