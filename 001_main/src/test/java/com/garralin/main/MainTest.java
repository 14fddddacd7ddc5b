/*
 * Boots the whole application and checks its shared parts through MockMvc. These are the
 * registered settings and scheduled tasks, the forbidden root path and CORS headers, and the API
 * doc groups. It also covers config updates and their rejections, the in-memory log with optional
 * traces, and the clean-up of expired uploads. update sends a raw JSON PUT to the config endpoint.
 * configs fetches the full list as text, so states before and after a request can be compared
 * exactly.
 */
package com.garralin.main;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.core.io.FileUtil;
import cn.hutool.cron.CronUtil;

import com.garralin.base.config.BaseConfig;
import com.garralin.base.helper.TempDataHelper;

import java.io.File;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class MainTest {
    @Resource
    private MockMvc mvc;
    @Resource
    private BaseConfig baseConfig;
    @Resource
    private TempDataHelper tempDataHelper;

    private ResultActions update(String json) throws Exception {
        return mvc.perform(put("/main/config").contentType(MediaType.APPLICATION_JSON).content(json));
    }

    private String configs() throws Exception {
        return mvc.perform(get("/main/configs")).andReturn().getResponse().getContentAsString();
    }

    @Test
    void startRunsInitTasksAndSchedules() throws Exception {
        // Seven settings are registered, and their keys are matched in any order.
        mvc.perform(get("/main/configs")).andExpect(status().isOk()).andExpect(jsonPath("$.data", hasSize(7)))
                .andExpect(jsonPath("$.data[*].key").value(containsInAnyOrder("minimum-should-match",
                        "pdf-zoom", "datasource.connect-params", "document.sqls", "document.datasource-index",
                        "notice.sqls", "notice.datasource-index")));
        // SMS (4), ES refresh, retry and clean-up
        assertThat(CronUtil.getScheduler().size()).isEqualTo(7);
    }

    @Test
    void rootIsForbiddenAndCorsAllowsAnyOrigin() throws Exception {
        // The root path answers 403, and the body code repeats the status next to the
        // disabled-module message.
        mvc.perform(get("/")).andExpect(status().isForbidden())
                .andExpect(jsonPath("$.code").value(403)).andExpect(jsonPath("$.message").value("当前模块已禁用"));
        // A preflight from an arbitrary origin has that origin echoed back in Allow-Origin. The
        // allowed methods are the four listed, and no credentials header is sent.
        mvc.perform(options("/main/config").header("Origin", "http://any.example")
                        .header("Access-Control-Request-Method", "PUT"))
                .andExpect(status().isOk()).andExpect(header().string("Access-Control-Allow-Origin", "http://any.example"))
                .andExpect(header().string("Access-Control-Allow-Methods", "GET,POST,PUT,DELETE"))
                .andExpect(header().doesNotExist("Access-Control-Allow-Credentials"));
    }

    @Test
    void swaggerGroupsListTheirControllers() throws Exception {
        // Each doc group is fetched by its name. The OCR group includes the JSON endpoint, and the
        // base-components group includes the main config path.
        mvc.perform(get("/v3/api-docs").param("group", "文字识别"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.paths['/ocr/json']").exists());
        mvc.perform(get("/v3/api-docs").param("group", "基础组件"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.paths['/main/config']").exists());
    }

    @Test
    void dynamicConfigUpdatesAndRejects() throws Exception {
        // Two keys are changed in one body, and the percent string and the 2.5 number keep their
        // JSON types when read back.
        update("{\"minimum-should-match\": \"80%\", \"pdf-zoom\": 2.5}").andExpect(status().isOk());
        mvc.perform(get("/main/config").param("key", "minimum-should-match")).andExpect(jsonPath("$.data.value").value("80%"));
        mvc.perform(get("/main/config").param("key", "pdf-zoom")).andExpect(jsonPath("$.data.value").value(2.5));

        // The full list is captured first so the rejected requests below can be shown to change
        // nothing.
        final String before = configs();
        // An unknown key is refused with a message that names the key.
        update("{\"nokey\": 1}").andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message").value("配置项 : nokey 不存在或不支持修改!"));
        // A JSON array body is refused as a format error, because updates must be an object of
        // key-value pairs.
        update("[\"minimum-should-match\"]").andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message", containsString("配置格式有误")));
        // document.sqls must be an array, so a bare string is refused.
        update("{\"document.sqls\": \"SELECT 1\"}").andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message").value("配置值类型有误, 应为数组"));
        // Reading an unknown key is answered with 500, not 404.
        mvc.perform(get("/main/config").param("key", "nokey")).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message").value("未找到对应配置!"));
        assertThat(configs()).isEqualTo(before);
    }

    @Test
    void logsKeepErrorsWithTraceOnRequestAndClear() throws Exception {
        // The failed lookup writes an ERROR entry to the in-memory log.
        mvc.perform(get("/main/config").param("key", "missing")).andExpect(status().isInternalServerError());
        // With limit 1 and no withTrace, the entry carries the lookup's message but a null trace.
        mvc.perform(get("/main/logs").param("level", "ERROR").param("limit", "1"))
                .andExpect(jsonPath("$.data[0].message", containsString("未找到对应配置!")))
                .andExpect(jsonPath("$.data[0].trace").value(nullValue()));
        // Asking for traces adds the stack text, which names the exception type thrown by the
        // failed lookup.
        mvc.perform(get("/main/logs").param("level", "ERROR").param("withTrace", "true"))
                .andExpect(jsonPath("$.data[0].trace", containsString("IllegalStateException")));
        // After clearing, even an ERROR query returns an empty list.
        mvc.perform(delete("/main/logs")).andExpect(status().isOk());
        mvc.perform(get("/main/logs").param("level", "ERROR")).andExpect(jsonPath("$.data", hasSize(0)));
    }

    @Test
    void tempDataCheckRemovesOnlyExpiredUploads() {
        // Both files are created in the real store directory. Only the image suffix of their names
        // matters, and their content is empty.
        final File old = FileUtil.touch(new File(baseConfig.storePath, "old.png"));
        final File fresh = FileUtil.touch(new File(baseConfig.storePath, "fresh.png"));
        // Eleven minutes back is past the default ten-minute expiry, while fresh keeps the current
        // time. Asserting the result makes a file system that refuses the change fail here.
        assertThat(old.setLastModified(System.currentTimeMillis() - 11 * 60_000)).isTrue();
        tempDataHelper.check();
        assertThat(old).doesNotExist();
        assertThat(fresh).exists();
        // fresh survives check, so it is removed by hand to avoid leaving it in the store
        // directory.
        FileUtil.del(fresh);
    }
}
