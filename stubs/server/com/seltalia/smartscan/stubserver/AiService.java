/*
 * Part of the stand-in for the app's server (see StubServer), not the real server: plain stand-ins
 * for the AI endpoints. No model runs here; every answer is computed from the request and the
 * uploaded image (its size, its mean colour, its dark blobs, its text-line bands, the words sent),
 * never a fixed reply. The image-to-table task writes a real .xlsx file that the app downloads.
 */
package com.seltalia.smartscan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltalia.smartscan.stubserver.ApiProtocol.Reply;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class AiService {

    /** Where the counting templates' icons and example pictures are, generated (StubServer.placeholderImage). */
    private static final String TEMPLATES = "/pkg_scan/template/";

    private final ObjectStore store;
    private final String baseUrl;
    private final Map<String, String> excelTasks = new ConcurrentHashMap<>();
    final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    final List<JsonObject> templateRequests = new CopyOnWriteArrayList<>();
    /** Each user's result-card recognitions, newest first. */
    private final Map<Long, List<JsonObject>> history = new ConcurrentHashMap<>();
    volatile String latestVersion;
    volatile String latestVersionUrl;

    AiService(ObjectStore store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /** The counting templates of a tab: 0 building site, 1 daily life. */
    Reply countPage(String type) {
        String[][] kinds = "1".equals(type)
                ? new String[][]{{"pill", "药片计数", "药片、胶囊平铺拍摄"}, {"coin", "硬币计数", "硬币不重叠平铺"},
                {"egg", "鸡蛋计数", "俯拍整托鸡蛋"}, {"cell", "细胞计数", "显微图像"}}
                : new String[][]{{"steel_pipe", "钢管计数", "拍摄钢管端面"}, {"rebar", "钢筋计数", "拍摄钢筋截面"},
                {"timber", "木方计数", "拍摄木方端面"}, {"brick", "砖块计数", "正面拍摄砖垛"}};
        JsonArray list = new JsonArray();
        for (String[] k : kinds) {
            JsonObject o = new JsonObject();
            o.addProperty("apiKey", k[0]);
            o.addProperty("title", k[1]);
            o.addProperty("remark", k[2]);
            o.addProperty("imageUrl", baseUrl + TEMPLATES + k[0] + "_icon.png");
            for (int i = 1; i <= 3; i++) {
                o.addProperty("img" + i, baseUrl + TEMPLATES + k[0] + "_example" + i + ".png");
            }
            list.add(o);
        }
        JsonObject bean = new JsonObject();
        bean.add("list", list);
        return new Reply(200, "success", bean);
    }

    Reply dealImage(ApiProtocol.Call call, long userId) throws IOException {
        String type = call.param("type");
        String imgUrl = call.param("imgUrl");
        ImageFacts facts = load(imgUrl);
        if (facts == null) {
            return new Reply(400, "图片不存在或无法识别", null);
        }
        if ("img_to_excel".equals(type)) {
            return excelTask(facts);
        }
        if ("countAi".equals(type)) {
            return count(facts, call.param("apiKey"), imgUrl);
        }
        Reply card = resultCard(facts, type, imgUrl);
        JsonObject entry = new JsonObject();
        entry.addProperty("historyId", UUID.randomUUID().toString().replace("-", ""));
        entry.add("result", card.data);
        entry.addProperty("imgUrl", imgUrl);
        entry.addProperty("time", System.currentTimeMillis() / 1000);
        history.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<>()).add(0, entry);
        return card;
    }

    /** The user's recognitions of one type (api/ai/historyList), newest first. */
    Reply historyList(long userId, String type) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : history.getOrDefault(userId, new CopyOnWriteArrayList<>())) {
            if (type.equals(entry.getAsJsonObject("result").get("type").getAsString())) {
                list.add(entry);
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("list", list);
        return new Reply(200, "success", bean);
    }

    /** Deletes one of the user's recognitions (api/ai/delHistory). */
    Reply deleteHistory(long userId, String historyId) {
        List<JsonObject> entries = history.getOrDefault(userId, new CopyOnWriteArrayList<>());
        for (JsonObject entry : entries) {
            if (historyId.equals(entry.get("historyId").getAsString())) {
                entries.remove(entry);
                return new Reply(200, "success", new JsonObject());
            }
        }
        return new Reply(400, "记录不存在", null);
    }

    private Reply excelTask(ImageFacts facts) throws IOException {
        List<List<Object>> rows = new ArrayList<>();
        rows.add(Arrays.asList("图片宽度", facts.width, "图片高度", facts.height, "平均颜色", facts.meanColourHex()));
        rows.add(Arrays.asList("序号", "左", "上", "宽", "高", "墨迹占比"));
        int i = 1;
        for (ImageFacts.Box line : facts.lines) {
            rows.add(Arrays.asList(i++, line.left, line.top, line.width, line.height,
                    Math.round(line.fill * 1000) / 1000.0));
        }
        String taskId = UUID.randomUUID().toString().replace("-", "");
        String key = "pkg_camera/excel/" + taskId + ".xlsx";
        store.put("excel", key, Xlsx.write("识别结果", rows),
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        excelTasks.put(taskId, baseUrl + "/" + key);
        JsonObject results = new JsonObject();
        results.addProperty("task_id", taskId);
        JsonObject bean = new JsonObject();
        bean.add("results", results);
        return new Reply(200, "success", bean);
    }

    Reply queryExcel(String taskId) {
        String url = excelTasks.get(taskId);
        if (url == null) {
            return new Reply(400, "任务不存在", null);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("code", 1);
        bean.addProperty("msg", "识别完成");
        bean.addProperty("excel", url);
        bean.addProperty("word", "");
        return new Reply(200, "success", bean);
    }

    private Reply count(ImageFacts facts, String apiKey, String imgUrl) {
        JsonArray results = new JsonArray();
        for (ImageFacts.Box blob : facts.blobs) {
            JsonObject location = new JsonObject();
            location.addProperty("left", blob.left);
            location.addProperty("top", blob.top);
            location.addProperty("width", blob.width);
            location.addProperty("height", blob.height);
            JsonObject r = new JsonObject();
            r.addProperty("name", apiKey.isEmpty() ? "object" : apiKey);
            r.addProperty("score", Math.round(blob.fill * 1000) / 1000.0);
            r.add("location", location);
            results.add(r);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("type", "countAi");
        bean.addProperty("showType", 0);
        bean.addProperty("innerUrl", imgUrl);
        bean.addProperty("tips", "共识别到 " + facts.blobs.size() + " 个");
        bean.add("results", results);
        return new Reply(200, "success", bean);
    }

    private Reply resultCard(ImageFacts facts, String type, String imgUrl) {
        JsonObject bean = new JsonObject();
        bean.addProperty("type", type);
        bean.addProperty("imgUrl", imgUrl);
        bean.addProperty("innerUrl", imgUrl);
        bean.add("sims", new JsonArray());
        JsonArray cards = new JsonArray();
        cards.add(entry("图片尺寸", facts.width + "×" + facts.height));
        cards.add(entry("主色", facts.meanColourName() + " " + facts.meanColourHex()));
        cards.add(entry("深色区域", facts.blobs.size() + " 处"));
        cards.add(entry("文字行", facts.lines.size() + " 行"));
        bean.add("cardList", cards);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < facts.lines.size(); i++) {
            ImageFacts.Box line = facts.lines.get(i);
            text.append("第").append(i + 1).append("行 (").append(line.left).append(",").append(line.top)
                    .append(" ").append(line.width).append("×").append(line.height).append(")\n");
        }
        bean.addProperty("fontText", text.toString());
        if ("advanced_general".equals(type)) {
            bean.addProperty("showType", 2);
            JsonObject wiki = new JsonObject();
            wiki.addProperty("name", facts.meanColourName() + "物体");
            wiki.addProperty("baikeDescription", "一张 " + facts.width + "×" + facts.height + " 的图片，主色"
                    + facts.meanColourName() + "，深色区域 " + facts.blobs.size() + " 处，深色占比 "
                    + Math.round(facts.darkShare * 100) + "%。");
            wiki.addProperty("baikeUrl", "");
            bean.add("wiki", wiki);
        } else {
            // text recognitions answer with the text (1), the card and licence types with the list (0)
            bean.addProperty("showType", type.endsWith("_basic") || "handwriting".equals(type) ? 1 : 0);
        }
        return new Reply(200, "success", bean);
    }

    /**
     * Translation: the words sent, or else the image's text-line bands, word by word; from and to
     * are the whole source text and its whole translation, the lines of all joined.
     */
    Reply translate(ApiProtocol.Call call) throws IOException {
        String to = call.param("to");
        String words = call.param("q", "text", "words");
        JsonArray all = new JsonArray();
        if (!words.isEmpty()) {
            for (String line : words.split("\n")) {
                all.add(translatedLine(line, translate(line, to), 1, ""));
            }
        } else {
            ImageFacts facts = load(call.param("imgUrl", "ossPath", "url", "image"));
            if (facts == null) {
                return new Reply(400, "图片不存在或无法识别", null);
            }
            for (int i = 0; i < facts.lines.size(); i++) {
                ImageFacts.Box line = facts.lines.get(i);
                String src = "[" + (i + 1) + "] " + line.width + "x" + line.height;
                all.add(translatedLine(src, "[" + (i + 1) + "] " + line.width + "×" + line.height + " (" + to + ")", 1,
                        line.left + "," + line.top + "," + line.width + "," + line.height));
            }
        }
        StringJoiner source = new StringJoiner("\n");
        StringJoiner translation = new StringJoiner("\n");
        for (JsonElement line : all) {
            source.add(line.getAsJsonObject().get("src").getAsString());
            translation.add(line.getAsJsonObject().get("dst").getAsString());
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("from", source.toString());
        bean.addProperty("to", translation.toString());
        bean.add("all", all);
        return new Reply(200, "success", bean);
    }

    private static JsonObject translatedLine(String src, String dst, int lineCount, String rect) {
        JsonObject o = new JsonObject();
        o.addProperty("src", src);
        o.addProperty("dst", dst);
        o.addProperty("lineCount", lineCount);
        o.addProperty("rect", rect);
        return o;
    }

    private static final String[][] GLOSSARY = {{"hello", "你好"}, {"world", "世界"}, {"scan", "扫描"},
            {"count", "计数"}, {"image", "图片"}, {"text", "文字"}, {"table", "表格"}, {"card", "卡片"},
            {"phone", "手机"}, {"good", "好"}, {"morning", "早上"}, {"thank", "谢谢"}, {"you", "你"}};

    private static String translate(String line, String to) {
        boolean toChinese = "zh".equals(to);
        StringBuilder out = new StringBuilder();
        for (String word : line.trim().split("\\s+")) {
            String found = null;
            for (String[] pair : GLOSSARY) {
                if (toChinese && pair[0].equalsIgnoreCase(word)) found = pair[1];
                if (!toChinese && pair[1].equals(word)) found = pair[0];
            }
            if (out.length() > 0 && !toChinese) out.append(' ');
            out.append(found != null ? found : word);
        }
        return out.toString();
    }

    Reply numFeedback(ApiProtocol.Call call) {
        feedback.add(call.params);
        JsonObject bean = new JsonObject();
        bean.addProperty("type", "feedback");
        bean.addProperty("tips", "已收到反馈：" + call.params.size() + " 项");
        bean.add("results", new JsonArray());
        return new Reply(200, "success", bean);
    }

    /** An upgrade is offered only when a test has set a version newer than the one asked about. */
    Reply checkUpgrade(ApiProtocol.Call call) {
        String current = call.param("version", "versionName", "appversion");
        JsonArray upgrades = new JsonArray();
        String latest = latestVersion;
        if (latest != null && compareVersions(latest, current) > 0) {
            JsonObject u = new JsonObject();
            u.addProperty("version", latest);
            u.addProperty("url", latestVersionUrl);
            u.addProperty("updatemsg", "新版本 " + latest);
            u.addProperty("updateid", ApiProtocol.hash(latest).substring(0, 8));
            u.addProperty("updatenum", 1);
            u.addProperty("forceflag", 0);
            upgrades.add(u);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("forceUpgrade", false);
        bean.add("upgrades", upgrades);
        return new Reply(200, "success", bean);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject entry(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** The image an uploaded-object or template-picture URL names, or null; other hosts are never fetched. */
    private ImageFacts load(String url) throws IOException {
        if (url.isEmpty()) return null;
        String path;
        try {
            path = URI.create(url).getPath();
        } catch (IllegalArgumentException e) {
            return null;
        }
        ObjectStore.StoredObject object = path == null ? null : store.find(path);
        byte[] bytes = object != null ? object.bytes
                : path != null && path.startsWith(TEMPLATES) ? StubServer.placeholderImage(path) : null;
        if (bytes == null) return null;
        try {
            return ImageFacts.of(bytes);
        } catch (IOException e) {
            return null;
        }
    }
}
