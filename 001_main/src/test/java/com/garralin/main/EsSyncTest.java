/*
 * Checks that editing the SQL settings through the config endpoint reindexes rows from a database
 * table into Elasticsearch. It also checks that a rejected edit leaves both the index and the
 * stored setting unchanged, and that a type whose sync failed is picked up again by
 * ContinueHelper. The helpers send the config update over HTTP, count the documents in an index
 * and rebuild a two-column table with numbered rows. Each test rebuilds its tables first, so
 * neither relies on data left by the other.
 */
package com.garralin.main;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garralin.es.constant.ObjectType;
import com.garralin.es.helper.ContinueHelper;
import com.garralin.es.helper.EsEntityConfigHelper;
import com.garralin.es.helper.EsEntityHelper;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.elasticsearch.core.ElasticsearchOperations;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.data.elasticsearch.core.query.Query;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class EsSyncTest {
    @Resource
    private MockMvc mvc;
    @Resource
    private JdbcTemplate jdbcTemplate;
    @Resource
    private ElasticsearchOperations elasticsearchOperations;
    @Resource
    private EsEntityHelper esEntityHelper;
    @Resource
    private ContinueHelper continueHelper;

    private ResultActions update(String json) throws Exception {
        return mvc.perform(put("/main/config").contentType(MediaType.APPLICATION_JSON).content(json));
    }

    private long count(String index) {
        // Counts every document in the named index through a match-all query.
        return elasticsearchOperations.count(Query.findAll(), IndexCoordinates.of(index));
    }

    private void table(String name, int rows) {
        // Dropping the table first lets the test rerun against the same database. The name is
        // concatenated into the SQL, and only the fixed literal names below are passed in.
        jdbcTemplate.execute("DROP TABLE IF EXISTS " + name);
        jdbcTemplate.execute("CREATE TABLE " + name + " (id int PRIMARY KEY, title text)");
        for (int i = 1; i <= rows; i++) {
            // Row i gets id i and a title made of the prefix plus i, so row 2 has the title
            // checked later under document id 2.
            jdbcTemplate.update("INSERT INTO " + name + " VALUES (?, ?)", i, "标题" + i);
        }
    }

    @Test
    void sqlsUpdateSyncsRowsAndFailuresChangeNothing() throws Exception {
        table("es_test_doc", 3);
        // The sqls setting takes an array. A working query is applied at once, and the three rows
        // land in the document index.
        update("{\"document.sqls\": [\"SELECT id, title FROM es_test_doc\"]}").andExpect(status().isOk());
        assertThat(count("document")).isEqualTo(3);
        // Document ids follow the table's id column, so fetching id 2 returns row 2's title.
        final Map<String, Object> source = (Map<String, Object>) elasticsearchOperations.get("2", Map.class, IndexCoordinates.of("document"));
        assertThat(source).containsEntry("title", "标题2");

        // A query naming a missing column fails the update with a message, but the document count
        // stays at 3 and the stored sqls value is still the earlier query.
        update("{\"document.sqls\": [\"SELECT nothing FROM es_test_doc\"]}").andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message", containsString("sql更新失败")));
        assertThat(count("document")).isEqualTo(3);
        mvc.perform(get("/main/config").param("key", "document.sqls"))
                .andExpect(jsonPath("$.data.value[0]").value("SELECT id, title FROM es_test_doc"));

        // A data source entry that cannot connect rejects the whole update, and the previous
        // connect-params entry is kept.
        update("{\"datasource.connect-params\": [\"postgres-atlas:wrong@127.0.0.1:5432/atlas\"]}")
                .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.message").value("数据源配置不可用, 更新配置失败!"));
        mvc.perform(get("/main/config").param("key", "datasource.connect-params"))
                .andExpect(jsonPath("$.data.value[0]").value("postgres-atlas:atlas@127.0.0.1:5432/atlas"));

        // Index 3 points past the configured data sources, so the update is refused and
        // datasource-index stays at 0.
        update("{\"document.datasource-index\": 3}").andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message").value("数据源索引 3 不存在"));
        mvc.perform(get("/main/config").param("key", "document.datasource-index")).andExpect(jsonPath("$.data.value").value(0));
    }

    @Test
    void failedTypeIsRetriedByContinueHelper() {
        table("es_test_doc", 2);
        table("es_test_notice", 4);
        EsEntityConfigHelper.getConfig(ObjectType.DOCUMENT).setSqls(Collections.singletonList("SELECT * FROM es_test_doc"));
        // The document query reads a real table, while the notice query reads a table that was
        // never created, so the notice sync fails during refreshAll.
        EsEntityConfigHelper.getConfig(ObjectType.NOTICE).setSqls(Collections.singletonList("SELECT * FROM es_test_notice_missing"));
        esEntityHelper.refreshAll();
        // refreshAll carries on past the failed notice type, so the documents are indexed anyway.
        assertThat(count("document")).isEqualTo(2);

        // Once notice points at the real table, calling check directly retries the failed type and
        // yields 4 notice documents without waiting for a schedule.
        EsEntityConfigHelper.getConfig(ObjectType.NOTICE).setSqls(Collections.singletonList("SELECT * FROM es_test_notice"));
        continueHelper.check();
        assertThat(count("notice")).isEqualTo(4);
    }
}
