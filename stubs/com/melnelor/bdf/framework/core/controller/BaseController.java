// Stand-in for the maker's framework (com.melnelor.bdf): base of REST controllers, answering {success, message, data} as fastjson text.
package com.melnelor.bdf.framework.core.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.PropertyPreFilter;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.result.Result;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;

public class BaseController {
    private static final String JSON_UTF8 = "application/json;charset=UTF-8";
    private static final Logger LOG = LoggerFactory.getLogger(BaseController.class);

    /** Every answer of a controller is JSON text. */
    @ModelAttribute
    public void jsonContentType(HttpServletResponse response) {
        response.setContentType(JSON_UTF8);
    }

    protected String success() {
        return success(null);
    }

    protected String success(Object data) {
        return success(data, (List<String>) null);
    }

    /** jsonText: data is JSON text already and goes in as JSON. */
    protected String success(Object data, boolean jsonText) {
        return success(jsonText && data instanceof String ? JSON.parse((String) data, Feature.OrderedField) : data);
    }

    /** retrieveProperties: null keeps every property; else only the properties with those names, at any depth. */
    protected String success(Object data, List<String> retrieveProperties) {
        SerializeFilter[] filters = retrieveProperties == null ? new SerializeFilter[0]
                : new SerializeFilter[] {(PropertyPreFilter) (serializer, object, name) -> object instanceof Result || retrieveProperties.contains(name)};
        return JSON.toJSONString(new Result(true, null, data), filters, SerializerFeature.DisableCircularReferenceDetect);
    }

    @ExceptionHandler(BusinessException.class)
    public ResponseEntity<String> handleBusinessException(BusinessException e) {
        return failure(HttpStatus.BAD_REQUEST, e);
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<String> handleException(Exception e) {
        LOG.error(e.getMessage(), e);
        return failure(HttpStatus.INTERNAL_SERVER_ERROR, e);
    }

    private ResponseEntity<String> failure(HttpStatus status, Exception e) {
        return ResponseEntity.status(status).header("Content-Type", JSON_UTF8)
                .body(JSON.toJSONString(new Result(false, e.getMessage(), null)));
    }
}
