/*
 * Validates an object's fields against the rules defined for the named entity.
 */
package com.melnelor.dasc.fieldValidate.api;

import java.util.List;

public interface FieldValidateDefinitionDmn {

    void validate(Object object, String entityName);

    /** onlyFields为空时校验全部字段，ignoredFields中的字段不校验 */
    void validate(Object object, String entityName, List<String> onlyFields, List<String> ignoredFields);
}
