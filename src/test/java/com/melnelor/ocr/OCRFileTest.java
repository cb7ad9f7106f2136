/*
 * Drives file recognition end to end. Uploaded images pass through the application to a small HTTP
 * server the test starts, which plays the OCR endpoint. Each base info saved here points its url
 * at that server, which records every request's query and body and answers "answer n", n counting
 * requests since the last reset, with the status the test sets. The tests then check what was sent
 * (file part, rule fields, type), what came back (JSON list, attachment, zip) and how missing
 * configuration and failing answers are reported.
 */
package com.melnelor.ocr;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/**
 * Same database setup as the configuration tests, with all three tables cleared before each test.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:ocr")
@AutoConfigureMockMvc
@Sql(statements = {"DELETE FROM DC_OCR_REGRELATION", "DELETE FROM DC_OCR_REGULAREXP", "DELETE FROM DC_OCR_BASEINFO"})
class OCRFileTest {
    /** The test's own OCR endpoint: it keeps each request's query and body and answers with answerStatus. */
    static HttpServer endpoint;
    // Filled by the server thread and read by the tests; cleared before each test.
    static final List<String> queries = new ArrayList<>();
    static final List<String> bodies = new ArrayList<>();
    // Status sent back by the endpoint; set to 500 to make recognition calls fail.
    static int answerStatus;

    @Autowired
    MockMvc mvc;

    @BeforeAll
    static void startEndpoint() throws Exception {
        // Port 0 lets the system pick a free port, which saveBaseInfo reads back into each url.
        endpoint = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        endpoint.createContext("/ocr", exchange -> {
            // getQuery gives null when the request has no query string, which the upload test
            // expects.
            queries.add(exchange.getRequestURI().getQuery());
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // n is the count of bodies received so far, so numbering restarts each test: the
            // second call in a test gets "answer 2".
            byte[] answer = ("answer " + bodies.size()).getBytes(StandardCharsets.UTF_8);
            // The declared length equals the bytes written below.
            exchange.sendResponseHeaders(answerStatus, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        endpoint.start();
    }

    @AfterAll
    static void stopEndpoint() {
        // Stops at once without waiting for open exchanges.
        endpoint.stop(0);
    }

    @BeforeEach
    void reset() {
        queries.clear();
        bodies.clear();
        // Each test starts with no recorded requests and with 200 answers.
        answerStatus = 200;
    }

    String postJson(String url, String json) throws Exception {
        // No status check here, so fail replies can be inspected; the body is decoded as UTF-8 to
        // keep non-ASCII messages.
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    String save(String url, String json) throws Exception {
        return JsonPath.read(postJson(url, json), "$.id");
    }

    String saveBaseInfo(String name, String type) throws Exception {
        // Points the base info at this test's endpoint, so every recognition call for it lands
        // there.
        return save("/ocr/baseInfo/save", "{\"name\":\"" + name + "\",\"type\":\"" + type
                + "\",\"url\":\"http://localhost:" + endpoint.getAddress().getPort() + "/ocr\"}");
    }

    MockMultipartHttpServletRequestBuilder files(String url, String name, String... fileNames) {
        MockMultipartHttpServletRequestBuilder request = multipart(url);
        for (String fileName : fileNames) {
            // Every file goes in the part named files as image/png, with content "image of <name>"
            // so each recorded body can be traced to its file.
            request.file(new MockMultipartFile("files", fileName, "image/png", ("image of " + fileName).getBytes()));
        }
        // name selects the base info whose configuration is used.
        return (MockMultipartHttpServletRequestBuilder) request.param("name", name);
    }

    @Test
    void uploadSendsEachFileWithTheLinkedRulesAndReturnsTheAnswers() throws Exception {
        String base = saveBaseInfo("invoice", "excel");
        // The JSON escapes leave the rule text with a single backslash, which is the form the body
        // check below looks for.
        String rule = save("/ocr/regularExp/save", "{\"key\":\"invoiceNo\",\"rule\":\"发票号码[:：](\\\\d+)\"}");
        // A rule without a key is linked too, and the request must leave it out.
        String noKey = save("/ocr/regularExp/save", "{\"rule\":\"unsent\"}");
        postJson("/ocr/relation/save", "[{\"ocrInfoId\":\"" + base + "\",\"regularId\":\"" + rule + "\"},"
                + "{\"ocrInfoId\":\"" + base + "\",\"regularId\":\"" + noKey + "\"}]");
        // Two files give two endpoint calls, whose answers are returned in file order.
        mvc.perform(files("/ocr/file/upload/parsing", "invoice", "a.png", "scan.png"))
                .andExpect(jsonPath("$.status").value("success"))
                .andExpect(jsonPath("$.list").value(contains("answer 1", "answer 2")));
        assertEquals(2, bodies.size());
        // Each file reaches the endpoint as a part named image that keeps its original file name.
        assertThat(bodies.get(0), containsString("name=\"image\"; filename=\"a.png\""));
        assertThat(bodies.get(0), containsString("image of a.png"));
        // The keyed rule is sent as a field named by its key, with the rule text as its value.
        assertThat(bodies.get(0), containsString("name=\"invoiceNo\""));
        assertThat(bodies.get(0), containsString("发票号码[:：](\\d+)"));
        assertThat(bodies.get(0), not(containsString("unsent")));
        // Upload sends no query string, unlike export, which passes the type.
        assertNull(queries.get(0));

        // Deleting the keyless rule leaves a relation to a missing rule, and the upload must still
        // succeed.
        postJson("/ocr/regularExp/delete", "[\"" + noKey + "\"]");
        // Numbering continues from the two earlier calls, so this third call gets "answer 3".
        mvc.perform(files("/ocr/file/upload/parsing", "invoice", "a.png"))
                .andExpect(jsonPath("$.list").value(contains("answer 3")));
    }

    @Test
    void exportReturnsTheAnswerAsAnAttachmentOfTheTypeAndDeletesTheFile() throws Exception {
        // Each base info type paired with the extension its export file must carry.
        String[][] types = {{"excel", ".xlsx"}, {"word", ".docx"}};
        for (String[] type : types) {
            saveBaseInfo("export " + type[0], type[0]);
            MockHttpServletResponse response = mvc.perform(files("/ocr/exportParsingFile", "export " + type[0], "a.png"))
                    .andReturn().getResponse();
            String disposition = response.getHeader("Content-Disposition");
            // The attachment name begins with the uploaded file's stem, "a".
            assertThat(disposition, startsWith("attachment;filename=a"));
            assertThat(disposition, endsWith(type[1]));
            // The attachment holds the endpoint's latest answer unchanged.
            assertArrayEquals(("answer " + bodies.size()).getBytes(StandardCharsets.UTF_8), response.getContentAsByteArray());
            // Export sends the base info type as the whole query string.
            assertEquals(type[0], queries.get(queries.size() - 1));
            // Decodes the name from the header; a temporary file of that name must no longer exist
            // in java.io.tmpdir.
            String fileName = URLDecoder.decode(disposition.substring(disposition.indexOf('=') + 1), StandardCharsets.UTF_8);
            assertFalse(new File(System.getProperty("java.io.tmpdir"), fileName).exists());
        }

        // With two files the export becomes a single zip named after the base info.
        MockHttpServletResponse both = mvc.perform(files("/ocr/exportParsingFile", "export word", "a.png", "scan.png"))
                .andReturn().getResponse();
        // The space in "export word" appears as "+" in the header.
        assertEquals("attachment;filename=export+word.zip", both.getHeader("Content-Disposition"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(both.getContentAsByteArray()));
        // Entries follow file order, each named after its file stem, and hold answers 3 and 4
        // because the loop above made two calls.
        assertThat(zip.getNextEntry().getName(), startsWith("a_ocr_"));
        assertArrayEquals("answer 3".getBytes(StandardCharsets.UTF_8), zip.readAllBytes());
        assertThat(zip.getNextEntry().getName(), startsWith("scan_ocr_"));
        assertArrayEquals("answer 4".getBytes(StandardCharsets.UTF_8), zip.readAllBytes());
        // The zip holds exactly two entries.
        assertNull(zip.getNextEntry());
    }

    @Test
    void missingConfigurationAndNon200AnswersFail() throws Exception {
        // Upload with an unknown name replies with a fail status and a message instead of raising.
        mvc.perform(files("/ocr/file/upload/parsing", "nobody", "a.png"))
                .andExpect(jsonPath("$.status").value("fail"))
                .andExpect(jsonPath("$.message").value("nobody：OCR基本信息未配置！"));
        // Export with an unknown name raises out of MockMvc, and the message is carried in the
        // cause.
        Exception missing = assertThrows(Exception.class, () -> mvc.perform(files("/ocr/exportParsingFile", "nobody", "a.png")));
        assertThat(missing.getCause().getMessage(), containsString("nobody：OCR基本信息未配置！"));

        saveBaseInfo("broken", "excel");
        // From here on the endpoint answers 500.
        answerStatus = 500;
        for (String url : new String[] {"/ocr/file/upload/parsing", "/ocr/exportParsingFile"}) {
            Exception failed = assertThrows(Exception.class, () -> mvc.perform(files(url, "broken", "a.png")));
            // Both upload and export raise with the same message once the endpoint fails.
            assertEquals("broken调用OCR服务失败！", failed.getCause().getMessage());
        }
        // Only the two failing calls reached the endpoint; the unknown-name calls never called it.
        assertEquals(2, bodies.size());
    }
}
