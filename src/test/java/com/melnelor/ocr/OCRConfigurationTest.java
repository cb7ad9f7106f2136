/*
 * Drives the OCR configuration endpoints end to end through MockMvc against an in-memory H2
 * database. It covers saving, updating, reading, searching and deleting rules and base infos,
 * linking them through relations, and the generated API documentation. Each test starts from empty
 * tables because the class-level @Sql clears relations first, then rules, then base infos. A save
 * replies with the stored record, and later calls in the same test reuse its id.
 */
package com.melnelor.ocr;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:ocr")
@AutoConfigureMockMvc
@Sql(statements = {"DELETE FROM DC_OCR_REGRELATION", "DELETE FROM DC_OCR_REGULAREXP", "DELETE FROM DC_OCR_BASEINFO"})
class OCRConfigurationTest {
    @Autowired
    MockMvc mvc;

    ResultActions postJson(String url, String json) throws Exception {
        // Every call made through here must answer 200, so a failing endpoint stops the test at
        // that call.
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json)).andExpect(status().isOk());
    }

    String save(String url, String json) throws Exception {
        // Takes the id from the saved record's JSON reply, e.g. the id generated on a first save.
        return JsonPath.read(postJson(url, json).andReturn().getResponse().getContentAsString(), "$.id");
    }

    @Test
    void regularExpIsSavedUpdatedReadSearchedAndDeleted() throws Exception {
        // No id is given, so a new rule is created and its id generated.
        String id = save("/ocr/regularExp/save", "{\"name\":\"发票号码\",\"key\":\"invoiceNo\",\"rule\":\"a\"}");
        // Saving with the same id must update that rule and keep its id. The Java escapes leave
        // the JSON text "(\\d+)", which the server stores as (\d+).
        postJson("/ocr/regularExp/save", "{\"id\":\"" + id + "\",\"name\":\"发票号码\",\"key\":\"invoiceNo\",\"rule\":\"(\\\\d+)\"}")
                .andExpect(jsonPath("$.id").value(id));
        mvc.perform(get("/ocr/getRegularExpById").param("id", id))
                .andExpect(jsonPath("$.key").value("invoiceNo")).andExpect(jsonPath("$.rule").value("(\\d+)"));
        // The keyword matches part of the name, and exactly one row is found.
        postJson("/ocr/regularExp/search", "{\"keyword\":\"发票\"}")
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].id").value(id));
        postJson("/ocr/regularExp/delete", "[\"" + id + "\"]");
        // After the delete, a read by id answers an empty body.
        mvc.perform(get("/ocr/getRegularExpById").param("id", id)).andExpect(content().string(""));
    }

    @Test
    void baseInfoIsSavedUpdatedReadSearchedAndDeleted() throws Exception {
        String id = save("/ocr/baseInfo/save", "{\"name\":\"invoice\",\"url\":\"http://localhost:1/ocr\",\"type\":\"excel\"}");
        // Same id with a new url and type, so the read below must show the updated values.
        postJson("/ocr/baseInfo/save", "{\"id\":\"" + id + "\",\"name\":\"invoice\",\"url\":\"http://localhost:2/ocr\",\"type\":\"word\"}");
        mvc.perform(get("/ocr/getOcrBaseInfoById").param("id", id))
                .andExpect(jsonPath("$.url").value("http://localhost:2/ocr")).andExpect(jsonPath("$.type").value("word"));
        // "voice" sits inside "invoice", so a match anywhere in the name counts.
        postJson("/ocr/baseInfo/search", "{\"keyword\":\"voice\"}").andExpect(jsonPath("$.rows[0].id").value(id));
        postJson("/ocr/baseInfo/delete", "[\"" + id + "\"]");
        // An empty filter has no keyword and no page, so every row is counted; the total of 0
        // shows the delete took effect.
        postJson("/ocr/baseInfo/search", "{}").andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void relationsGiveTheLinkedRulesInRelationOrder() throws Exception {
        String base = save("/ocr/baseInfo/save", "{\"name\":\"invoice\"}");
        // Rule sortNo values run opposite to the relation sortNo values below, so the expected
        // order can only come from the relation.
        String first = save("/ocr/regularExp/save", "{\"key\":\"first\",\"sortNo\":2}");
        String second = save("/ocr/regularExp/save", "{\"key\":\"second\",\"sortNo\":1}");
        // The relation save takes an array, so several links are stored in one call.
        postJson("/ocr/relation/save", "[{\"ocrInfoId\":\"" + base + "\",\"regularId\":\"" + second + "\",\"sortNo\":2},"
                + "{\"ocrInfoId\":\"" + base + "\",\"regularId\":\"" + first + "\",\"sortNo\":1}]");
        // Each row joins fields from the relation, the rule and the base info: key comes from the
        // rule, baseName from the base info and rid from the relation.
        String rows = mvc.perform(get("/ocr/relation/get").param("ocrInfoId", base))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[*].key").value(contains("first", "second")))
                .andExpect(jsonPath("$.rows[0].baseName").value("invoice"))
                .andReturn().getResponse().getContentAsString();
        // rid is the relation's own id, so deleting it removes only that link while the rule
        // "first" stays.
        postJson("/ocr/relation/delete", "[\"" + JsonPath.read(rows, "$.rows[0].rid") + "\"]");
        mvc.perform(get("/ocr/relation/get").param("ocrInfoId", base))
                .andExpect(jsonPath("$.rows", hasSize(1))).andExpect(jsonPath("$.rows[0].key").value("second"));
    }

    @Test
    void apiDocumentationShowsTheOperations() throws Exception {
        // Read as UTF-8 so the non-ASCII tag and summary compare correctly.
        String docs = mvc.perform(get("/v3/api-docs")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // The generated OpenAPI document must list the rule save under its tag and summary.
        assertThat(docs, containsString("\"/ocr/regularExp/save\":{\"post\":{\"tags\":[\"组件-OCR\"],\"summary\":\"保存：正则表达式\""));
        // The UI page is expected to answer with a redirect.
        mvc.perform(get("/swagger-ui.html")).andExpect(status().is3xxRedirection());
    }

    @Test
    void searchMatchesTheKeywordOnEitherFieldAndPagesInSortOrder() throws Exception {
        // sortNo values 3, 1, 2 make the sort order date, other, amount, which differs from
        // insertion order.
        save("/ocr/regularExp/save", "{\"name\":\"amount\",\"sortNo\":3}");
        save("/ocr/regularExp/save", "{\"name\":\"date\",\"prompt\":\"amount due\",\"sortNo\":1}");
        save("/ocr/regularExp/save", "{\"name\":\"other\",\"sortNo\":2}");
        // "amount" matches one rule by its name and another only by its prompt. Rows come by
        // ascending sortNo, so date (1) precedes amount (3).
        postJson("/ocr/regularExp/search", "{\"keyword\":\"amount\"}")
                .andExpect(jsonPath("$.rows[*].name").value(contains("date", "amount")));
        // Page 2 of size 2 skips the first two in sort order (date, other), leaving amount, while
        // total still counts all 3.
        postJson("/ocr/regularExp/search", "{\"pageNo\":2,\"pageSize\":2}")
                .andExpect(jsonPath("$.total").value(3))
                .andExpect(jsonPath("$.rows[*].name").value(contains("amount")));
        save("/ocr/baseInfo/save", "{\"name\":\"x\",\"remark\":\"发票\"}");
        save("/ocr/baseInfo/save", "{\"name\":\"y\"}");
        // The keyword appears only in x's remark, so base info search must match the remark too.
        postJson("/ocr/baseInfo/search", "{\"keyword\":\"发票\"}").andExpect(jsonPath("$.rows[*].name").value(contains("x")));
    }

    @Test
    void relationRowsAreOnlyTheBaseInfosAndOutliveADeletedRule() throws Exception {
        String base = save("/ocr/baseInfo/save", "{\"name\":\"invoice\"}");
        String other = save("/ocr/baseInfo/save", "{\"name\":\"other\"}");
        String rule = save("/ocr/regularExp/save", "{\"key\":\"k\"}");
        // One rule is linked to two base infos, and each relation gets its own row.
        postJson("/ocr/relation/save", "[{\"ocrInfoId\":\"" + base + "\",\"regularId\":\"" + rule + "\"},"
                + "{\"ocrInfoId\":\"" + other + "\",\"regularId\":\"" + rule + "\"}]");
        // Deleting the rule leaves both relations in place.
        postJson("/ocr/regularExp/delete", "[\"" + rule + "\"]");
        // Only the relation of base is returned for base. It keeps baseName and rid while the
        // rule's key is absent, so the deleted rule does not drop the row.
        mvc.perform(get("/ocr/relation/get").param("ocrInfoId", base))
                .andExpect(jsonPath("$.rows", hasSize(1)))
                .andExpect(jsonPath("$.rows[0].baseName").value("invoice"))
                .andExpect(jsonPath("$.rows[0].key").doesNotExist())
                .andExpect(jsonPath("$.rows[0].rid").isNotEmpty());
    }

    @Test
    void deleteRemovesOnlyTheGivenIds() throws Exception {
        String a = save("/ocr/regularExp/save", "{\"name\":\"a\"}");
        String b = save("/ocr/regularExp/save", "{\"name\":\"b\"}");
        save("/ocr/regularExp/save", "{\"name\":\"c\"}");
        // Deletes two of the three rules in one call.
        postJson("/ocr/regularExp/delete", "[\"" + a + "\",\"" + b + "\"]");
        // Only the rule left out of the delete list remains.
        postJson("/ocr/regularExp/search", "{}").andExpect(jsonPath("$.rows[*].name").value(contains("c")));
    }
}
