// Stand-in for the maker's sign-in service: takes the signed-in user from the request headers and checks no password.
package com.melnelor.dcc.security.auth.api.web;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

import com.melnelor.dcc.security.auth.api.CurrentAction;

public class CurrentActionArgumentResolver implements HandlerMethodArgumentResolver {
    public static final String LOGIN_NAME = "X-Login-Name";
    public static final String ORIGINAL_LOGIN_NAME = "X-Original-Login-Name";

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return CurrentAction.class.equals(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
        CurrentAction action = new CurrentAction();
        action.setCurrentUserLoginName(webRequest.getHeader(LOGIN_NAME));
        action.setOriginalUserLoginName(webRequest.getHeader(ORIGINAL_LOGIN_NAME));
        return action;
    }
}
