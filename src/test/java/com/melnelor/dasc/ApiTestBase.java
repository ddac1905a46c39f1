package com.melnelor.dasc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** One Spring context (in-memory H2) for every test class; requests go through the endpoints. */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:dasc;DB_CLOSE_DELAY=-1")
@AutoConfigureMockMvc
public abstract class ApiTestBase {

    @Autowired
    protected MockMvc mvc;

    /** GET as admin; params are name, value pairs */
    protected JSONObject doGet(String url, Object... params) throws Exception {
        return call(MockMvcRequestBuilders.get(url), "admin", null, params);
    }

    /** POST as admin with a JSON body (null: none) */
    protected JSONObject doPost(String url, Object body, Object... params) throws Exception {
        return call(MockMvcRequestBuilders.post(url), "admin", body, params);
    }

    protected JSONObject call(MockHttpServletRequestBuilder request, String loginName, Object body, Object... params) throws Exception {
        for (int i = 0; i < params.length; i += 2) {
            request.param((String) params[i], String.valueOf(params[i + 1]));
        }
        if (loginName != null) {
            request.header("X-Login-Name", loginName);
        }
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body));
        }
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }
}
