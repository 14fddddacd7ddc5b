/*
 * Keeps a registry of settings that can be read and changed while the application runs, each entry
 * holding its key, current value and a description. init fills the registry from the search, OCR
 * and datasource components and adds a sqls key and a datasource-index key for each object type.
 * update pushes a change into the owning component first and records the new value only
 * afterwards, restoring the component when a datasource or SQL change fails. Keys are fixed after
 * init, and get and update reject any key not registered there.
 */
package com.garralin.main.component;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.StaticLog;

import com.garralin.es.config.DatasourceConfig;
import com.garralin.es.config.EsConfig;
import com.garralin.es.config.EsEntityConfig;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.helper.EsEntityConfigHelper;
import com.garralin.es.helper.EsEntityHelper;
import com.garralin.main.dto.DynamicConfig;
import com.garralin.ocr.helper.OcrHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 可动态配置项维护
 */
@Component
public class DynamicConfigHelper {
    @Resource
    private EsConfig esConfig;
    @Resource
    private OcrHelper ocrHelper;
    @Resource
    private DatasourceConfig datasourceConfig;
    @Resource
    private EsEntityHelper esEntityHelper;

    private final static String SQL_SUFFIX = ".sqls";
    private final static String DATASOURCE_INDEX_SUFFIX = ".datasource-index";

    // 存放可动态配置项
    private final Map<String, DynamicConfig> configs = new ConcurrentHashMap<>();

    /**
     * 初始化配置
     */
    void init() {
        saveConfig("minimum-should-match",
                esConfig.getMsm(),
                "搜索最低匹配度, 参考地址 https://www.elastic.co/guide/en/elasticsearch/reference/7.9/query-dsl-minimum-should-match.html");

        saveConfig("pdf-zoom",
                ocrHelper.getPdfZoom(),
                "扫描pdf进行ocr识别时, 转换成图片的放大倍数, 类型float");

        saveConfig("datasource.connect-params", datasourceConfig.getConnectParams(),
                "数据抓取的数据源连接参数, 类型为String数组, 格式为type-user:pwd@ip:port/db, type可选值为postgres,kingbase,oracle");

        // list(false) decides which object types get entries; a type x contributes the keys x.sqls
        // and x.datasource-index.
        ObjectType.list(false)
                .forEach(objectType -> {
                    EsEntityConfig config = EsEntityConfigHelper.getConfig(objectType);
                    String sqlKey = objectType.type + SQL_SUFFIX;
                    saveConfig(sqlKey, config.getSqls(), "[" + objectType.type + "] 类型数据抓取对应的sql");
                    String datasourceIndexKey = objectType.type + DATASOURCE_INDEX_SUFFIX;
                    saveConfig(datasourceIndexKey, config.getDatasourceIndex(), "[" + objectType.type + "] 类型数据抓取对应的数据源索引");
                });
    }

    private void saveConfig(String key, Object value, String desc) {
        DynamicConfig dynamicConfig = new DynamicConfig(key, value, desc);
        configs.put(key, dynamicConfig);
    }

    public List<DynamicConfig> list() {
        // Returns a new list in no fixed order, so callers cannot add or remove registry entries
        // through it, though the entries themselves are shared.
        return new ArrayList<>(configs.values());
    }

    public DynamicConfig get(String key) {
        Assert.state(configs.containsKey(key), "未找到对应配置!");
        return configs.get(key);
    }

    public void update(String configJson) {
        Assert.state(JSONUtil.isTypeJSONObject(configJson), "配置格式有误, 格式如 {\"aa\":\"bb\"} ");
        JSONObject jsonObject = JSONUtil.parseObj(configJson);
        // Keys are applied one at a time with no rollback, so a key that fails leaves the keys
        // applied before it in iteration order already changed.
        jsonObject.keySet().forEach(k -> update(k, jsonObject.get(k)));
    }

    public void update(String key, Object value) {
        Assert.notNull(value, "配置值不能为空");
        Assert.state(configs.containsKey(key), "配置项 : " + key + " 不存在或不支持修改!");
        DynamicConfig dynamicConfig = configs.get(key);
        // Values are compared by their string forms, so 1.5 and "1.5" count as the same and the
        // update is skipped.
        if(String.valueOf(dynamicConfig.getValue()).equals(String.valueOf(value))){
            return;
        }

        // Hutool parses a JSON array into a JSONArray, which is a List, so array input passes this
        // check for list-valued entries.
        if(dynamicConfig.getValue() instanceof List){
            Assert.state(value instanceof List, "配置值类型有误, 应为数组");
        }

        //逐个判断 每个key的配置操作
        switch (key) {
            case "minimum-should-match":
                esConfig.setMsm(String.valueOf(value));
                dynamicConfig.setValue(value);
                break;
            case "pdf-zoom":
                // The value goes through its string form, so 2 or "2.5" are accepted, while
                // non-numeric text throws NumberFormatException before anything changes.
                ocrHelper.setPdfZoom(Float.parseFloat(String.valueOf(value)));
                dynamicConfig.setValue(value);
                break;
            case "datasource.connect-params":
                assert value instanceof List;
                List<String> connParams = JSONUtil.parseArray(value).toList(String.class);
                // The old parameters are kept so that, if init reports failure on the new ones,
                // the previous list is restored before the error is thrown and the registry keeps
                // its old value.
                List<String> connectParamsBak = datasourceConfig.getConnectParams();
                datasourceConfig.setConnectParams(connParams);
                boolean success = datasourceConfig.init();
                if (success) {
                    dynamicConfig.setValue(connParams);
                } else {
                    datasourceConfig.setConnectParams(connectParamsBak);
                    throw new RuntimeException("数据源配置不可用, 更新配置失败!");
                }
                break;
            default:
                // Only the per-type keys reach here, since the three named keys are handled above
                // and unknown keys were rejected earlier; a key can end with at most one of the
                // two suffixes.
                updateEsEntityConfig(key, value);
                break;
        }
    }

    private void updateEsEntityConfig(String key, Object value) {
        updateSqls(key, value);
        updateDsIndexes(key, value);
    }

    private void updateSqls(String key, Object value){
        if(StrUtil.endWith(key, SQL_SUFFIX)) {
            // Takes the text before the first occurrence of the suffix, so x.sqls yields type x.
            String type = StrUtil.subBefore(key, SQL_SUFFIX, false);
            ObjectType objectType = ObjectType.fromType(type);
            doUpdateSqls(key, value, objectType);
        }
    }

    private void updateDsIndexes(String key, Object value){
        if(StrUtil.endWith(key, DATASOURCE_INDEX_SUFFIX)) {
            String type = StrUtil.subBefore(key, DATASOURCE_INDEX_SUFFIX, false);
            ObjectType objectType = ObjectType.fromType(type);
            doUpdateDatasourceIndex(key, value, objectType);
        }
    }

    /**
     * 更新sql
     */
    private void doUpdateSqls(String key, Object value, ObjectType objectType){
        EsEntityConfig config = EsEntityConfigHelper.getConfig(objectType);
        if(!(value instanceof JSONArray)){
            throw new RuntimeException("配置项 : " + key + "格式有误! 配置值需要为字符串数组");
        }
        List<String> sqls = JSONUtil.toList((JSONArray) value, String.class);
        List<String> sqlsBak = config.getSqls();
        // The lists are compared as sets, so [b, a] against [a, b], or a list that only adds
        // duplicates, skips the refresh and leaves the registry value unchanged.
        if(sqls.containsAll(sqlsBak) && sqlsBak.containsAll(sqls))
            return;

        config.setSqls(sqls);
        // The config is changed before the refresh and restored if the refresh throws; the
        // registry records the new list only after a successful refresh.
        try {
            esEntityHelper.refresh(objectType);
        } catch (Exception e) {
            config.setSqls(sqlsBak);
            throw new RuntimeException("sql更新失败 : " + e.getMessage());
        }
        configs.get(key).setValue(sqls);
    }

    /**
     * 更新datasource index
     */
    private void doUpdateDatasourceIndex(String key, Object value, ObjectType objectType){
        EsEntityConfig config = EsEntityConfigHelper.getConfig(objectType);
        // Parsed from the string form, so 2 and "2" work, but 2.0 becomes "2.0" and throws
        // NumberFormatException.
        int index = Integer.parseInt(String.valueOf(value));
        // 验证是否有对应的数据源
        datasourceConfig.useConnection(index, conn -> {
            try {
                StaticLog.info("connection closed : " + conn.isClosed());
            } catch (SQLException e) {
                StaticLog.warn(e.getMessage());
            }
        });
        config.setDatasourceIndex(index);
        configs.get(key).setValue(index);
    }
}
