// Stand-in for the face-verification SDK's will server (the SDK's backend, not to be had here): a
// small HTTP server on 127.0.0.1 that holds the RSA private key, takes the AES-encrypted requests
// of WbFaceWillImpl and answers with AES-encrypted JSON computed from them.
package willserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class WillServer {
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCkWRLO6iUV/I96XH1nguOcOskFz8nlynaCD6xTn++ilPkW1cfACHwNRUAgtKCEHgIdQbZy7qR8KO5qYk4UcQzWDx40a9SQNQ2wdM4wH0lRUntzp75yNV8GUaTliZVtVz+LXhgyjSxlLmc1aC2Lh5UtOto2v9/53uJ2Ae8jSbN+0qJLVrGluKa7jtd/iuV+uUTS4yfNMx+BTPZBkaJ9q6ofavC162tFIwHqYDFSmDQox12PcDjIdmFp1h4EtWdfdEpUDQKW+u+tpmUoMudiSG4NfBBFj6aqvjY6KGDnbH5L4KHYuxyhr8a4yPcDc5hz2XHM1RUhbYoY3VHOKPPxLYKBAgMBAAECggEAOueoG5yFjVNYE5nJ4sthjDHvshMPQLrn7ebzM4fcCpBNlRcrgJMp71G2UeKbs67TwCu42onZT50WEvBIHwCEAscpYs2RQtyZGvlKm6njC/A9yi7Bzkp91BR4P0MoWSfP4UJo9tlto5hVqqk7xcpjN/JjmwL7oqH11ikMTsAQQzBllLosTyjdeNh+vOqVfkGYJuIDTbZtjDafYX3vyXtudw/rhJndXlHRGsHf3wGDBLKFpKJv56yH/Zf1Jr+cWB/w2Zo4pbBSiCI755Fv3bA/RanboHzV8h28l6UfKxP4RAE2Ge2Y0I3JI9G2OJBFqU3z6/w+6R/6rKTR0TmudtrcPwKBgQDUj3Ua2YRgHBUNG5ACpRDK0gw15KG2vbbWCTg/+Qvu4w30AYWLckxYsWoLYKwLtLc052aN9nYBRQaeZSuJukOfuyRGE+tSGZbqYpU8r4GpJyyQ7YlRnCnbW4ncoHainwJmFchhuKbIGF9DPMsRxergey7uls4vH+KZ7eQTJb1EkwKBgQDF70f5eAy1HW4OtWvAeQJmpzxlnYCNSIY5VDf0xWyJTIsU1tJ0zcvDa/HisRazMyEmuynqW3b7ZDD2BajygJ374339CZTTSV1jEeQDBLAwGoSwlbt81N1Vm1+KtefM/srSdBAQ8l5cQR4/AxcqQmlhVsqRqJ8sGi/nPu7uOgb9GwKBgH66XQY6AytN8tsSwMRi52UU4ETNYADUkQqBCrFRaWTuqCX/NkCST6Rdeiz4YPrFrqjzAXjIJUjSf4S2KsP9ck3sRE8nlxgmu4xYZEN/G93exjpN9J3cbjQjGkmYvcJs7QAyInronT8VEM7Ekwmwpz1ZE/0ZmioMZ4yAgYdM68/TAoGADG/qn9xRQBgnUDlKGgAAjJ65htEMwNPryzJlibXWChKLMrYE513/Dbp8qnfiK0RtMtfT3Gv+3/D9upfEc+htBOTYh8vQVC5p9c2r/ByRTZR8/fOKol9lwPlQWZDwjcr8x5iPYeE42Kcm1WLGU9t0b69abyifR9Albmxf6wwuYD0CgYEA0a86BlOf9SwxlXX0O0wmiLye1JHcS8u3VxFunYzGkHkfYgUZJs3QhkR6XjjWRWDVoR5kkQlEyZrYrshPcI45IWz7N1VXtJ7NtD0KwRSAVh+V6Q7No/I55Gl3uCJFak43bvPO3u84M0Zn2E63GRaof9b/cGqCwcKwgs9cUSKBmj4=";

    private static final String VERSION = "1.0.0";

    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, String> csrfTokens = new ConcurrentHashMap<>();
    private HttpServer server;
    private volatile int busyAnswers;
    private volatile int nullAnswers;
    private volatile boolean nullSealed;

    public static class Order {
        final String question;
        final String answer;
        final byte[] questionAudio;

        Order(String question, String answer, byte[] questionAudio) {
            this.question = question;
            this.answer = answer;
            this.questionAudio = questionAudio;
        }
    }

    /** An order's will question, its expected answer and the question audio (null: none). */
    public void putOrder(String orderNo, String question, String answer, byte[] questionAudio) {
        orders.put(orderNo, new Order(question, answer, questionAudio));
    }

    /** The next n requests are answered 503, as an overloaded server does. */
    public void answerBusy(int n) {
        busyAnswers = n;
    }

    /** The next n answers are JSON null: the whole body, or with sealed the result inside enMsg. */
    public void answerNull(int n, boolean sealed) {
        nullAnswers = n;
        nullSealed = sealed;
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/idap/v2/willLoginEn", exchange -> answer(exchange, "login"));
        server.createContext("/api/asr/getWillResource", exchange -> answer(exchange, "resource"));
        server.createContext("/api/grade/willFacecompareEn", exchange -> answer(exchange, "compare"));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String api) throws IOException {
        JSONObject response;
        int status = 200;
        try {
            if (busyAnswers > 0) {
                busyAnswers--;
                status = 503;
                response = result("503", "busy");
            } else if (nullAnswers > 0 && !nullSealed) {
                nullAnswers--;
                response = null;
            } else {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                byte[] body = exchange.getRequestBody().readAllBytes();
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, byte[]> form = contentType != null && contentType.startsWith("multipart/form-data")
                        ? multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9)) : null;
                JSONObject envelope = form == null ? JSON.parseObject(new String(body, StandardCharsets.UTF_8))
                        : new JSONObject(new HashMap<>());
                if (form != null) {
                    for (Map.Entry<String, byte[]> part : form.entrySet()) {
                        envelope.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
                    }
                }
                response = handle(api, query, envelope, form);
            }
        } catch (Exception e) {
            status = 400;
            response = result("400", e.toString());
        }
        byte[] out = JSON.toJSONString(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject handle(String api, Map<String, String> query, JSONObject envelope, Map<String, byte[]> form)
            throws Exception {
        String version = api.equals("compare") ? envelope.getString("version") : query.get("version");
        if (!VERSION.equals(version)) {
            // checked before anything is decrypted: the answer has no enMsg
            return result("400002", "version not supported: " + version);
        }
        String key;
        JSONObject request;
        try {
            key = decryptKey(envelope.getString("encryptedAESKey"));
            request = JSON.parseObject(WbCloudNetSecurityManger.base64Decry(envelope.getString("requestBody"), key));
        } catch (Exception e) {
            // without the key nothing can be encrypted back: the answer has no enMsg
            return result("400001", "cannot decrypt request: " + e);
        }
        JSONObject result;
        if (api.equals("login")) {
            result = login(query, request);
        } else if (api.equals("resource")) {
            result = resource(query.get("order_no"));
        } else {
            result = compare(query.get("Tag_orderNo"), envelope.getString("csrfToken"), request, form);
        }
        JSONObject response = result("0", "success");
        if (nullAnswers > 0 && nullSealed) {
            nullAnswers--;
            result = null;
        }
        response.put("enMsg", WbCloudNetSecurityManger.base64Encry(JSON.toJSONString(result), key));
        return response;
    }

    private JSONObject login(Map<String, String> query, JSONObject request) {
        for (String name : new String[]{"app_id", "user_id", "nonce", "sign"}) {
            String value = query.get(name);
            if (value == null || value.isEmpty() || value.equals("null")) {
                return result("400101", name + " is empty");
            }
        }
        String orderNo = request.getString("orderNo");
        if (orderNo == null || !orders.containsKey(orderNo)) {
            return result("400102", "unknown order " + orderNo);
        }
        String token = UUID.randomUUID().toString();
        csrfTokens.put(orderNo, token);
        JSONObject result = result("0", "success");
        result.put("csrfToken", token);
        result.put("gradeCompareType", "WILLEXPRESSION");
        result.put("optimalGradeType", "WILL");
        return result;
    }

    private JSONObject resource(String orderNo) {
        Order order = orderNo == null ? null : orders.get(orderNo);
        if (order == null) {
            return result("400102", "unknown order " + orderNo);
        }
        JSONObject result = result("0", "success");
        result.put("orderNo", orderNo);
        result.put("bizSeqNo", UUID.randomUUID().toString());
        JSONObject[] contents = new JSONObject[0];
        if (order.question != null && !order.question.isEmpty()) {
            JSONObject content = new JSONObject(new HashMap<>());
            content.put("question", order.question);
            content.put("answer", order.answer);
            if (order.questionAudio != null) {
                content.put("questionAudio", Base64.getEncoder().encodeToString(order.questionAudio));
            }
            contents = new JSONObject[]{content};
        }
        result.put("willContentList", contents);
        return result;
    }

    private JSONObject compare(String orderNo, String csrfToken, JSONObject request, Map<String, byte[]> form) {
        if (csrfToken == null || !csrfToken.equals(csrfTokens.get(orderNo))) {
            return result("400103", "not logged in");
        }
        String answerAudio = request.getString("answerAudio");
        if (answerAudio == null || answerAudio.isEmpty()) {
            return result("400104", "no answer audio");
        }
        byte[] video = form == null ? null : form.get("wbVideo");
        JSONObject result = result("0", "answer audio " + Base64.getDecoder().decode(answerAudio).length + " bytes"
                + (video == null ? "" : ", will video " + video.length + " bytes rotate " + request.getString("rotate")));
        result.put("orderNo", orderNo);
        return result;
    }

    private static JSONObject result(String code, String msg) {
        JSONObject result = new JSONObject(new HashMap<>());
        result.put("code", code);
        result.put("msg", msg);
        return result;
    }

    private static String decryptKey(String encryptedKey) throws Exception {
        PrivateKey privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedKey)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
            parts.put(name, content.toByteArray());
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A WAV (16 kHz, 16-bit mono) reading the question: a 440 Hz tone, 250 ms a character. */
    public static byte[] questionWav(String question) {
        int samples = 16000 / 4 * question.length();
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
        }
        return wav.array();
    }
}
