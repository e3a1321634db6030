/*
 * Adds the common parameters to a request map and signs it.
 */
package com.talleno.facesdk.helper;

import java.util.Map;

public class APIHelper {
    /**
     * 将公共参数和参数一起签名
     *
     * @param params 参数
     * @return 公共的参数
     */
    public static Map<String, Object> executeSign(final Map<String, Object> params) {
        //公共参数,必须设置
        params.put("appKey", SecurityUtils.sAppKey);
        params.put("v", "1.0.14");
        params.put("ttid", "1");

        // Computed before sign is put, over the caller's map, which is changed in place.
        params.put("sign", SecurityUtils.signParams(params));
        return params;
    }
}
