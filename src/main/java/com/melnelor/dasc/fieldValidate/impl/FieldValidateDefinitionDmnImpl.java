/*
 * Checks an object's properties against validation rules stored per entity name, and reports every
 * broken rule at once. Rules come from the repository. Each rule's field is read by bean property
 * access and checked for being required and for its maximum length. The messages are gathered and
 * thrown together as one BusinessException, so nothing is thrown when every rule passes.
 */
package com.melnelor.dasc.fieldValidate.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionEntity;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionRepo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FieldValidateDefinitionDmnImpl implements FieldValidateDefinitionDmn {

    @Autowired
    FieldValidateDefinitionRepo fieldValidateDefinitionRepo;

    @Override
    public void validate(Object object, String entityName) {
        // Passing null for both lists applies every rule of the entity.
        validate(object, entityName, null, null);
    }

    @Override
    public void validate(Object object, String entityName, List<String> onlyFields, List<String> ignoredFields) {
        BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(object);
        List<String> errors = new ArrayList<>();
        for (FieldValidateDefinitionEntity rule : fieldValidateDefinitionRepo.findByEntityName(entityName)) {
            String field = rule.getFieldName();
            // A rule is skipped in three cases: a non-empty onlyFields list leaves its field out,
            // ignoredFields names the field, or the object has no readable property of that name.
            // An empty onlyFields list restricts nothing.
            if ((onlyFields != null && !onlyFields.isEmpty() && !onlyFields.contains(field)) || (ignoredFields != null && ignoredFields.contains(field))
                    || !bean.isReadableProperty(field)) {
                continue;
            }
            Object value = bean.getPropertyValue(field);
            // Values are checked as their toString text, so the number 12345 has length 5 when
            // compared with maxLength.
            String text = value == null ? null : value.toString();
            // The required check comes first. A blank value gets only the "must not be blank"
            // message and never a length message as well.
            if (Boolean.TRUE.equals(rule.getRequired()) && StringUtils.isBlank(text)) {
                errors.add(rule.getFieldLabel() + "不能为空");
            } else if (rule.getMaxLength() != null && text != null && text.length() > rule.getMaxLength()) {
                errors.add(rule.getFieldLabel() + "长度不能超过" + rule.getMaxLength());
            }
        }
        // Messages are joined with a full-width semicolon. For example, two failures give
        // "A不能为空；B长度不能超过10".
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join("；", errors));
        }
    }
}
