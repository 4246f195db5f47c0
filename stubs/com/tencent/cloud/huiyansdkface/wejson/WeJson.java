// Stand-in for the face-verification SDK's JSON library (not served by any registry): hands on
// to fastjson.
package com.tencent.cloud.huiyansdkface.wejson;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;

public class WeJson {
    public String toJson(Object value) {
        return JSON.toJSONString(value);
    }

    public <T> T fromJson(String json, Type type) {
        return JSON.parseObject(json, type);
    }
}
