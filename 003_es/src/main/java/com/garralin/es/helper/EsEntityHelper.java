/*
 * Rebuilds one Elasticsearch index per type from SQL. refresh runs all of a type's queries, turns
 * each row into a JSON document, then drops and recreates the index with the default settings and
 * bulk-loads the documents. refreshAll does this for every type except ALL and hands any type
 * whose refresh throws to ContinueHelper, which later retries it through refresh. All rows are
 * read before the index is touched, so a failing query leaves the old index in place.
 */
package com.garralin.es.helper;

import cn.hutool.json.JSONUtil;
import cn.hutool.log.StaticLog;

import com.garralin.es.config.DatasourceConfig;
import com.garralin.es.config.EsEntityConfig;
import com.garralin.es.config.IndexDefaultConfig;
import com.garralin.es.constant.ObjectType;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.data.elasticsearch.core.ElasticsearchOperations;
import org.springframework.data.elasticsearch.core.IndexOperations;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.data.elasticsearch.core.query.IndexQuery;
import org.springframework.data.elasticsearch.core.query.IndexQueryBuilder;
import org.springframework.stereotype.Component;

/**
 * 按类型把 sql 查询结果同步到 ES
 */
@Component
public class EsEntityHelper {
    @Resource
    private ElasticsearchOperations elasticsearchOperations;
    @Resource
    private DatasourceConfig datasourceConfig;
    @Resource
    private IndexDefaultConfig indexDefaultConfig;
    @Resource
    private ContinueHelper continueHelper;

    /**
     * Syncs every type once; a failure is queued for retry instead of being thrown.
     */
    public void init() {
        refreshAll();
    }

    /**
     * 同步全部类型, 失败的类型交给 ContinueHelper 稍后重试
     */
    public void refreshAll() {
        ObjectType.list(false).forEach(objectType -> {
            try {
                refresh(objectType);
            } catch (Exception e) {
                StaticLog.error(e, "[{}] 同步失败 : {}", objectType.type, e.getMessage());
                // Queuing the type lets ContinueHelper.check retry it, and the loop goes on to the
                // next type.
                continueHelper.add(objectType);
            }
        });
    }

    /**
     * 执行类型的全部 sql, 以查询结果替换索引中的数据; 查询失败时抛出异常, 索引不变
     */
    public void refresh(ObjectType objectType) {
        final EsEntityConfig config = EsEntityConfigHelper.getConfig(objectType);
        final List<IndexQuery> queries = new ArrayList<>();
        // Rows from every statement of the type go into one list, so the index is rebuilt from
        // their union.
        datasourceConfig.useConnection(config.getDatasourceIndex(), conn -> {
            for (String sql : config.getSqls()) {
                try (Statement statement = conn.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
                    final ResultSetMetaData meta = rs.getMetaData();
                    while (rs.next()) {
                        final Map<String, Object> row = new LinkedHashMap<>();
                        // JDBC columns are 1-based, hence 1 to count. The column label (its alias)
                        // becomes the JSON key, so "select doc_id as id" makes that column the
                        // document id.
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            row.put(meta.getColumnLabel(i), rs.getObject(i));
                        }
                        // A column labelled id gives the document id, e.g. 42 becomes "42";
                        // without it the id is null and Elasticsearch generates one. Rows sharing
                        // an id overwrite each other in the bulk load.
                        final Object id = row.get("id");
                        queries.add(new IndexQueryBuilder().withId(id == null ? null : String.valueOf(id))
                                .withSource(JSONUtil.toJsonStr(row)).build());
                    }
                } catch (SQLException e) {
                    // Rethrowing as unchecked lets the error leave the lambda and reach refresh's
                    // caller before any index change.
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        });
        final IndexCoordinates index = IndexCoordinates.of(objectType.type);
        final IndexOperations indexOps = elasticsearchOperations.indexOps(index);
        // Dropping and recreating removes documents whose rows were deleted; between delete and
        // bulkIndex the index is empty to searches.
        if (indexOps.exists()) {
            indexOps.delete();
        }
        indexOps.create(indexDefaultConfig.getSettings());
        // With no rows the bulk call is skipped, leaving an empty index with the default settings.
        if (!queries.isEmpty()) {
            elasticsearchOperations.bulkIndex(queries, index);
        }
        // Makes the new documents searchable at once.
        indexOps.refresh();
        StaticLog.info("[{}] 同步完成, 共 {} 条", objectType.type, queries.size());
    }
}
