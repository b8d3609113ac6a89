package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STUB SERVER: a small replacement for the app's backend, which cannot be had. It serves every
 * request the app sends from its data file (stubs/data/data.json) and the request's own fields:
 * tests and their JSON, search and assigned lists, category tests and videos, comments, answers
 * uploaded by the app and their analysis, reports, image zips and the web test page.
 * Purchases stay in force: every user is unpaid; only a test's own call to setPaid makes one paid.
 * JSON bodies are written as org.json writes them, slashes escaped as \/ (the app's decodeResponse).
 */
public class StubServer {

    public static final int PORT = 8765;
    private static final String BASE = "http://127.0.0.1:" + PORT;
    private static HttpServer server;
    private static JSONObject data;
    private static final Set<String> paidUsers = new HashSet<>();
    /** taken id -> {user_id, test_id, answers (question id -> answer) once uploaded}. */
    private static final Map<String, JSONObject> attempts = new LinkedHashMap<>();
    private static int nextTakenId = 5001;
    /** What markUrCorrect and mark_error_ques recorded. */
    public static final Map<String, String> markedCorrect = new HashMap<>();
    public static final Map<String, String> errorReports = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (server != null) return;
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/data.json")), StandardCharsets.UTF_8));
        JSONArray seeded = data.getJSONArray("attempts");
        for (int i = 0; i < seeded.length(); i++) attempts.put(seeded.getJSONObject(i).getString("ttaken_id"), seeded.getJSONObject(i));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Only a test calls this: the user has paid. */
    public static synchronized void setPaid(String userId) {
        paidUsers.add(userId);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json";
        int status = 200;
        try {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            synchronized (StubServer.class) {
                if (path.endsWith("/exam_prep.php/test_json")) body = json(testJson(p));
                else if (path.endsWith("/exam_prep.php/get_user_answers")) body = json(userAnswers(p));
                else if (path.endsWith("/exam_prep.php/markUrCorrect")) body = json(record(markedCorrect, p.get("ttaken_id"), p.get("question_id"), p.get("question_id")));
                else if (path.endsWith("/mode_test_questions.php/mark_error_ques")) body = json(record(errorReports, p.get("ttakenid"), p.get("ques_id"), p.get("comment")));
                else if (path.endsWith("/exam_prep.php/upload_result")) body = json(upload(p));
                else if (path.endsWith("/mobapp_search.php") && "comment_list".equals(p.get("action"))) body = json(comments(p));
                else if (path.endsWith("/mobapp_search.php") && "search_tests".equals(p.get("action"))) body = json(search(p));
                else if (path.endsWith("/mob_services_11.php") && "report".equals(p.get("action"))) body = json(report(p));
                else if (path.endsWith("/mob_services_11.php") && "assigned_tests".equals(p.get("action"))) body = json(assigned(p));
                else if (path.endsWith("/api_init.php") && "test_list".equals(p.get("action"))) body = json(categoryList(p));
                else if (path.startsWith("/files/images/")) {
                    body = imageZip(test(path.replaceAll(".*/|\\.zip$", "")));
                    type = "application/zip";
                } else if (path.startsWith("/files/reports/")) {
                    body = reportPdf(path.replaceAll(".*_|\\.pdf$", ""));
                    type = "application/pdf";
                } else if (path.endsWith("/html.php")) {
                    body = webTest(test(p.get("test_id"))).getBytes(StandardCharsets.UTF_8);
                    type = "text/html";
                } else {
                    status = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String form : new String[]{query == null ? "" : query, body.toString("UTF-8")}) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static byte[] json(JSONObject object) {
        return object.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject test(String testId) throws Exception {
        JSONArray tests = data.getJSONArray("tests");
        for (int i = 0; i < tests.length(); i++) {
            if (tests.getJSONObject(i).getString("test_id").equals(testId)) return tests.getJSONObject(i);
        }
        return null;
    }

    private static boolean unlocked(JSONObject item, String userId) throws Exception {
        return item.getInt("paid") == 0 || paidUsers.contains(userId);
    }

    /** The user's taken id of the test: the latest one, made on the first test_json. */
    private static String takenId(String userId, String testId, boolean create) throws Exception {
        String found = null;
        for (Map.Entry<String, JSONObject> a : attempts.entrySet()) {
            if (a.getValue().getString("user_id").equals(userId) && a.getValue().getString("test_id").equals(testId)) found = a.getKey();
        }
        if (found == null && create) {
            found = String.valueOf(nextTakenId++);
            attempts.put(found, new JSONObject().put("user_id", userId).put("test_id", testId));
        }
        return found;
    }

    private static boolean submitted(String takenId) throws Exception {
        return attempts.containsKey(takenId) && attempts.get(takenId).has("answers");
    }

    private static JSONObject testJson(Map<String, String> p) throws Exception {
        JSONObject test = test(p.get("test_id"));
        if (test == null) return new JSONObject().put("success", 0).put("message", "No such test.");
        JSONArray sections = new JSONArray();
        int questions = 0;
        long time = 0;
        JSONArray source = test.getJSONArray("sections");
        for (int s = 0; s < source.length(); s++) {
            JSONObject section = source.getJSONObject(s);
            JSONArray array = new JSONArray();
            JSONArray qs = section.getJSONArray("questions");
            for (int q = 0; q < qs.length(); q++) {
                JSONObject question = new JSONObject(qs.getJSONObject(q).toString());
                question.put("answer", Base64.getEncoder().encodeToString(question.getString("answer").getBytes(StandardCharsets.UTF_8)));
                if (!"1".equals(p.get("sol_required"))) question.remove("solution");
                array.put(question);
            }
            questions += qs.length();
            time += section.getLong("time_sec");
            sections.put(new JSONObject().put("name", section.getString("name")).put("time_sec", section.getLong("time_sec"))
                    .put("section_no", s + 1).put("correct", section.getDouble("correct")).put("incorrect", section.getDouble("incorrect"))
                    .put("questions", qs.length()).put("question_array", array));
        }
        String takenId = p.get("testtaken_id");
        if (takenId == null || !attempts.containsKey(takenId)) takenId = takenId(p.get("user_id"), p.get("test_id"), true);
        return new JSONObject().put("success", 1).put("test_name", test.getString("test_name")).put("totalquestions", String.valueOf(questions))
                .put("total_time_in_sec", time).put("test_taken_id", takenId)
                .put("test_images_link", test.getBoolean("images") ? BASE + "/files/images/" + test.getString("test_id") + ".zip" : "")
                .put("sections", sections);
    }

    /** 1 correct, 2 incorrect, 0 not answered ("u" or empty). */
    private static int result(String answer, String correct) {
        if (answer == null || answer.isEmpty() || answer.equals("u")) return 0;
        return answer.equalsIgnoreCase(correct) ? 1 : 2;
    }

    private static JSONObject userAnswers(Map<String, String> p) throws Exception {
        JSONObject attempt = attempts.get(p.get("ttakenid"));
        if (attempt == null || !attempt.has("answers")) {
            return new JSONObject().put("success", 2).put("message", "You have not attempted this test yet.<br>Take the test to see its analysis.");
        }
        JSONObject test = test(attempt.getString("test_id"));
        if (!unlocked(test, attempt.getString("user_id"))) {
            return new JSONObject().put("success", 1).put("user_subscribed", 0).put("message", "Subscribe to a plan to see the question-wise analysis of this test.");
        }
        JSONObject answers = attempt.getJSONObject("answers");
        JSONObject resume = new JSONObject();
        JSONArray sections = test.getJSONArray("sections");
        for (int s = 0; s < sections.length(); s++) {
            JSONArray qs = sections.getJSONObject(s).getJSONArray("questions");
            for (int q = 0; q < qs.length(); q++) {
                JSONObject question = qs.getJSONObject(q);
                String answer = answers.optString(question.getString("question_id"), "u");
                boolean marked = markedCorrect.containsKey(p.get("ttakenid") + "/" + question.getString("question_id"));
                resume.put(question.getString("question_id"), new JSONObject().put("answer", answer)
                        .put("answered", String.valueOf(marked ? 1 : result(answer, question.getString("answer"))))
                        .put("correct_ans", question.getString("answer"))
                        .put("soluation", new JSONObject().put("solution", question.getString("solution"))));
            }
        }
        return new JSONObject().put("success", 1).put("user_subscribed", 1).put("lang_id", test.getInt("language"))
                .put("link", test.getBoolean("images") ? BASE + "/files/images/" + test.getString("test_id") + ".zip" : "")
                .put("message", "").put("resume", resume);
    }

    /** Records a value for a question of a submitted attempt. */
    private static JSONObject record(Map<String, String> records, String takenId, String questionId, String value) throws Exception {
        if (!submitted(takenId) || questionId == null || value == null || value.isEmpty()) {
            return new JSONObject().put("success", 0).put("message", "This question is not part of a submitted test.");
        }
        records.put(takenId + "/" + questionId, value);
        return new JSONObject().put("success", 1).put("message", records == markedCorrect ? "Your answer is marked as correct." : "Thank you, your report is sent.");
    }

    private static JSONObject upload(Map<String, String> p) throws Exception {
        JSONObject attempt = attempts.get(p.get("ttakenid"));
        if (attempt == null || !attempt.getString("user_id").equals(p.get("user_id")) || !attempt.getString("test_id").equals(p.get("test_id"))) {
            return new JSONObject().put("success", 0).put("message", "Unknown test attempt.");
        }
        JSONArray sent = new JSONArray(p.get("answers"));
        JSONObject answers = new JSONObject();
        for (int i = 0; i < sent.length(); i++) answers.put(sent.getJSONObject(i).getString("question_id"), sent.getJSONObject(i).getString("answer"));
        attempt.put("answers", answers).put("score", p.get("score"));
        return new JSONObject().put("success", 1);
    }

    private static JSONObject comments(Map<String, String> p) throws Exception {
        JSONObject test = test(p.get("testId"));
        JSONArray all = test == null ? new JSONArray() : test.getJSONArray("comments");
        if (all.length() == 0) return new JSONObject().put("message", "There are no comments yet for this test &ndash; be the first to comment.");
        int pages = (all.length() + 4) / 5;
        int page = Math.max(1, Math.min(pages, Integer.parseInt(p.get("pg"))));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 5; i < Math.min(all.length(), page * 5); i++) {
            list.put(new JSONObject(all.getJSONObject(i).toString()).put("image", ""));
        }
        return new JSONObject().put("current_page", page).put("total_pages", pages).put("comments", list);
    }

    private static int questionCount(JSONObject test) throws Exception {
        int count = 0;
        for (int s = 0; s < test.getJSONArray("sections").length(); s++) count += test.getJSONArray("sections").getJSONObject(s).getJSONArray("questions").length();
        return count;
    }

    private static long seconds(JSONObject test) throws Exception {
        long time = 0;
        for (int s = 0; s < test.getJSONArray("sections").length(); s++) time += test.getJSONArray("sections").getJSONObject(s).getLong("time_sec");
        return time;
    }

    private static JSONObject search(Map<String, String> p) throws Exception {
        String keyword = p.getOrDefault("keyword", "").toLowerCase();
        String userId = p.get("user_id");
        JSONArray tests = data.getJSONArray("tests");
        JSONArray list = new JSONArray();
        for (int i = 0; i < tests.length(); i++) {
            JSONObject test = tests.getJSONObject(i);
            if (!test.getString("test_name").toLowerCase().contains(keyword)) continue;
            String takenId = takenId(userId, test.getString("test_id"), false);
            list.put(new JSONObject().put("test_id", test.getString("test_id")).put("test_name", test.getString("test_name"))
                    .put("type", test.getInt("type")).put("unlock_status", unlocked(test, userId) ? "1" : "0")
                    .put("attempted", submitted(takenId) ? 1 : 0).put("taken_id", takenId == null ? "0" : takenId)
                    .put("is_mock", test.getInt("is_mock")).put("language", test.getInt("language")).put("analysis_type", test.optInt("analysis_type"))
                    .put("section_count", test.getJSONArray("sections").length()).put("date", test.getString("date"))
                    .put("link", test.getString("link")).put("is_header", test.getInt("is_header"))
                    .put("comment_count", String.valueOf(test.getJSONArray("comments").length())).put("rating", test.getString("rating"))
                    .put("question_count", questionCount(test)).put("duration", String.valueOf(seconds(test) / 60)));
        }
        return new JSONObject().put("success", 1).put("tests", list);
    }

    private static JSONObject report(Map<String, String> p) throws Exception {
        if (!submitted(p.get("tTakenId")) || !attempts.get(p.get("tTakenId")).getString("user_id").equals(p.get("user_id"))) {
            return new JSONObject().put("success", 0).put("message", "The report of this test is not ready yet.");
        }
        return new JSONObject().put("success", 1).put("link", BASE + "/files/reports/Test-Report_" + p.get("tTakenId") + ".pdf");
    }

    private static JSONObject assigned(Map<String, String> p) throws Exception {
        String userId = p.get("user_id");
        LocalDate today = LocalDate.now();
        JSONArray assigned = data.getJSONArray("assigned");
        JSONArray list = new JSONArray();
        for (int i = 0; i < assigned.length(); i++) {
            JSONObject a = assigned.getJSONObject(i);
            JSONObject test = test(a.getString("test_id"));
            String takenId = takenId(userId, test.getString("test_id"), false);
            String status = today.isAfter(LocalDate.parse(a.getString("due_date"))) ? "Expired"
                    : today.isBefore(LocalDate.parse(a.getString("start_date"))) ? "Upcoming" : "Active";
            list.put(new JSONObject().put("test_id", test.getString("test_id")).put("test_name", test.getString("test_name"))
                    .put("due_date", "Due " + a.getString("due_date")).put("duration", String.valueOf(seconds(test)))
                    .put("question_count", questionCount(test)).put("status", status)
                    .put("test_taken_id", submitted(takenId) ? takenId : "0").put("test_mode", test.getInt("type") == 1 ? 1 : 0)
                    .put("link", BASE + "/app/test_platform/html.php?test_id=" + test.getString("test_id") + "&user_id=" + userId)
                    .put("is_header", test.getInt("is_header")).put("main_cat_id", a.getString("main_cat_id"))
                    .put("main_cat_name", data.getJSONObject("categories").getString(a.getString("main_cat_id")))
                    .put("is_mock", test.getInt("is_mock")).put("lang", test.getInt("language"))
                    .put("section_count", test.getJSONArray("sections").length()).put("date", test.getString("date")).put("download_status", 0));
        }
        return new JSONObject().put("success", 1).put("tests", list);
    }

    private static JSONObject categoryList(Map<String, String> p) throws Exception {
        String userId = p.get("user_id");
        boolean videos = "1".equals(p.get("feature_type"));
        JSONArray source = data.getJSONArray(videos ? "videos" : "tests");
        JSONArray list = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = source.getJSONObject(i);
            if (!item.getString("category_id").equals(p.get("category_id"))) continue;
            if (videos) {
                list.put(new JSONObject().put("test_id", item.getString("test_id")).put("test_name", item.getString("test_name"))
                        .put("date", item.getString("date")).put("video_link", item.getString("video_link")).put("author_id", item.getString("author_id"))
                        .put("author_name", item.getString("author_name")).put("locked", unlocked(item, userId) ? 0 : 1));
                continue;
            }
            String takenId = takenId(userId, item.getString("test_id"), false);
            list.put(new JSONObject().put("test_id", item.getString("test_id")).put("test_name", item.getString("test_name"))
                    .put("num_ques", questionCount(item)).put("total_time", seconds(item)).put("ttaken_id", takenId == null ? "0" : takenId)
                    .put("locked", unlocked(item, userId) ? 0 : 1).put("test_type", item.getInt("type")).put("date", item.getString("date"))
                    .put("lang", item.getInt("language")).put("q_ids", "").put("handle", 0).put("is_header", item.getInt("is_header"))
                    .put("mobile_site_url", BASE + "/app/test_platform/html.php?test_id=" + item.getString("test_id") + "&user_id=" + userId)
                    .put("link", item.getString("link")));
        }
        return new JSONObject().put("success", 1).put(videos ? "video_list" : "test_list", list);
    }

    /** The test's images: one SVG per question, named by question id, under images/. */
    private static byte[] imageZip(JSONObject test) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JSONArray sections = test.getJSONArray("sections");
            for (int s = 0; s < sections.length(); s++) {
                JSONArray qs = sections.getJSONObject(s).getJSONArray("questions");
                for (int q = 0; q < qs.length(); q++) {
                    zip.putNextEntry(new ZipEntry("images/" + qs.getJSONObject(q).getString("question_id") + ".svg"));
                    zip.write(("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"40\"><rect width=\"120\" height=\"40\" fill=\"#1E88E5\"/>"
                            + "<text x=\"10\" y=\"26\" fill=\"#fff\">Q " + qs.getJSONObject(q).getString("question_id") + "</text></svg>").getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    /** A one-page PDF with the attempt's test name and score. */
    private static byte[] reportPdf(String takenId) throws Exception {
        JSONObject attempt = attempts.get(takenId);
        String text = "Test report " + takenId + ": " + test(attempt.getString("test_id")).getString("test_name") + ", score " + attempt.optString("score", "-");
        String stream = "BT /F1 14 Tf 50 750 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The web test page: the test's questions with their options. */
    private static String webTest(JSONObject test) throws Exception {
        StringBuilder html = new StringBuilder("<html><body><h2>" + test.getString("test_name") + "</h2><ol>");
        JSONArray sections = test.getJSONArray("sections");
        for (int s = 0; s < sections.length(); s++) {
            JSONArray qs = sections.getJSONObject(s).getJSONArray("questions");
            for (int q = 0; q < qs.length(); q++) {
                html.append("<li>").append(qs.getJSONObject(q).getString("question")).append("<br>");
                JSONArray options = qs.getJSONObject(q).getJSONArray("options");
                for (int o = 0; o < options.length(); o++) html.append("<label><input type=radio name=q").append(q).append("> ").append(options.getString(o)).append("</label> ");
                html.append("</li>");
            }
        }
        return html.append("</ol></body></html>").toString();
    }
}
