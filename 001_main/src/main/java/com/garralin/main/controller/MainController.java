/*
 * Exposes under /main the runtime-editable settings held by DynamicConfigHelper and the in-memory
 * log kept by LogUtil. Reads return the full list or a single entry, wrapped in an ObjectResponse.
 * An update passes the raw JSON body to the helper, then replies with the whole list so the caller
 * sees every value after the change. Log queries filter by level, time window and count, with
 * traces optional, and the delete call empties the log.
 */
package com.garralin.main.controller;

import com.garralin.base.response.BaseResponse;
import com.garralin.base.response.ObjectResponse;
import com.garralin.main.component.DynamicConfigHelper;
import com.garralin.main.log.LogUtil;

import io.swagger.annotations.Api;

import javax.annotation.Resource;

import org.apache.logging.log4j.Level;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = {"动态配置与日志"})
@RestController
@RequestMapping("main")
public class MainController {

    @Resource
    private DynamicConfigHelper dynamicConfigHelper;

    @GetMapping("configs")
    public ResponseEntity<BaseResponse> listConfigs() {
        return ObjectResponse.ok(dynamicConfigHelper.list());
    }

    @GetMapping("config")
    public ResponseEntity<BaseResponse> getConfig(@RequestParam String key) {
        // The key parameter is required. MainTest expects an unknown key to be answered with a 500
        // and a not-found message.
        return ObjectResponse.ok(dynamicConfigHelper.get(key));
    }

    /**
     * @param configJson 如 {"minimum-should-match": "80%"}
     */
    @PutMapping("config")
    public ResponseEntity<BaseResponse> updateConfig(@RequestBody String configJson) {
        // The body is passed as an unparsed string, so every format check (object form, known key,
        // array values) happens in the helper. The list is read only after update returns, so it
        // reflects the change.
        dynamicConfigHelper.update(configJson);
        return ObjectResponse.ok(dynamicConfigHelper.list());
    }

    /**
     * @param start 起始时间, 毫秒
     * @param end   结束时间, 毫秒
     */
    @GetMapping("logs")
    public ResponseEntity<BaseResponse> queryLogs(@RequestParam(defaultValue = "INFO") String level,
                                                  @RequestParam(defaultValue = "0") long start,
                                                  @RequestParam(defaultValue = "" + Long.MAX_VALUE) long end,
                                                  @RequestParam(defaultValue = "100") int limit,
                                                  @RequestParam(defaultValue = "false") boolean withTrace) {
        // The end default is Long.MAX_VALUE written as a string constant, so omitting both bounds
        // covers every timestamp. Level.toLevel maps an unknown or misspelt level name to DEBUG,
        // which widens the query instead of failing it.
        return ObjectResponse.ok(LogUtil.queryLogs(Level.toLevel(level), start, end, limit, withTrace));
    }

    @DeleteMapping("logs")
    public ResponseEntity<BaseResponse> clearLogs() {
        // Clears the shared log for every caller, and the reply carries null data.
        LogUtil.clear();
        return ObjectResponse.ok(null);
    }
}
