// Stand-in for the interview company's backend, which can't be had here: an HTTPS server on
// 127.0.0.1:443 that answers every host in stubs/hosts with the JSON the app reads. Seed data
// (jobs' questions, invited candidates, practice questions) comes from the .tsv files beside it;
// profiles and feedback are kept while it runs. Run from the project root:
//   java stubs/backend/Backend.java
// On its first start it makes a self-signed certificate for those hosts (stubs/backend/backend.p12,
// password changeit), which the app's JVM trusts through -Djavax.net.ssl.trustStore.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final String DIR = "stubs/backend/";
    static final char[] PASSWORD = "changeit".toCharArray();
    static final String API_KEY = "46000001";
    static final SecureRandom random = new SecureRandom();
    static final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    static final List<Map<String, String>> feedback = new ArrayList<>();
    static List<Map<String, String>> questions, candidates, practice;

    public static void main(String[] args) throws Exception {
        questions = table("questions.tsv");
        candidates = table("candidates.tsv");
        practice = table("practice.tsv");
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("ready");
    }

    static void handle(HttpExchange exchange) {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            String body = answer(path, query);
            byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static String answer(String path, Map<String, String> q) {
        // Only the last path segment picks the answer. The host, the rest of the path and the HTTP
        // method are ignored, so an endpoint name answers the same way on every host.
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "practice": {
                List<String> items = new ArrayList<>();
                for (Map<String, String> row : practice) items.add(json(row, "ques_descrip", "ques_polly", "resp_time", "prep_time", "retake"));
                return "{\"PracticeQuestions\":[" + String.join(",", items) + "]}";
            }
            case "Appquestionares":
            case "Appquestionarescl":
            case "AppquestionaresDemo": {
                List<String> items = new ArrayList<>();
                String appId = q.getOrDefault("app_id", "");
                for (Map<String, String> row : questions) {
                    if (row.get("job_id").equals(q.get("job_id"))) {
                        Map<String, String> item = new LinkedHashMap<>(row);
                        item.put("job_app_id", appId.matches("\\d+") ? appId : "0");
                        items.add(json(item, "job_app_id", "quenareId", "resp_time", "ques_descrip", "ques_polly", "prep_time", "resp_type", "retake"));
                    }
                }
                return "[" + String.join(",", items) + "]";
            }
            case "createCandidateData.php":
            case "createCandidateDataCL.php":
            case "createCandidateDataDemo.php": {
                for (Map<String, String> row : candidates) {
                    if (row.get("job_id").equals(q.get("cn_job_id")) && row.get("msisdn").equals(q.get("msisdn"))
                            && sameDate(row.get("dob"), q.get("dob"))) {
                        String otp = String.format("%06d", random.nextInt(1000000));
                        // the real backend texts the OTP to the candidate; this one logs the text
                        System.out.println("sms to " + row.get("msisdn") + ": " + otp + " is your OTP");
                        return "{\"code\":0,\"otp\":\"" + otp + "\",\"candidateId\":" + row.get("candidateId") + "}";
                    }
                }
                return "{\"code\":1,\"message\":\"No invited candidate with these details\"}";
            }
            case "OTPVerify.php": {
                Map<String, String> profile = profiles.get(q.getOrDefault("candidateid", ""));
                return profile == null ? "{}" : json(profile, "name", "company_name", "designation", "highest_deg", "yr_of_exp",
                        "mnth_of_exp", "current_location", "linkedin_url", "photo_upload", "cv_upload");
            }
            case "updateCandidateData.php": {
                String id = q.getOrDefault("candidateid", "");
                if (!isCandidate(id)) return "{\"code\":1,\"message\":\"Unknown candidate\"}";
                // The whole query is stored as the profile, with no check of its fields.
                // OTPVerify.php later returns only its listed keys, giving an empty string for any
                // key that was never sent.
                profiles.put(id, q);
                System.out.println("stored profile " + q);
                return "{\"code\":0,\"message\":\"Profile saved\"}";
            }
            case "createCandidatefeedback.php": {
                if (!isCandidate(q.getOrDefault("candidate_id", ""))) return null;
                synchronized (feedback) {
                    feedback.add(q);
                }
                System.out.println("stored feedback " + q);
                return "{\"code\":0,\"message\":\"Feedback saved\"}";
            }
            case "androidSessionGenerate": {
                String sessionId = UUID.randomUUID().toString();
                System.out.println("session " + sessionId);
                // The API key is a fixed value, and the session id and token are fresh random
                // UUIDs, so they are not credentials that an OpenTok server would accept.
                return "{\"apiKey\":\"" + API_KEY + "\",\"sessionId\":\"" + sessionId + "\",\"token\":\"" + UUID.randomUUID() + "\"}";
            }
            default:
                return null;
        }
    }

    static boolean isCandidate(String id) {
        for (Map<String, String> row : candidates) {
            if (row.get("candidateId").equals(id)) return true;
        }
        return false;
    }

    // the app sends dates as 1990-5-07 as well as 1990-05-07
    static boolean sameDate(String a, String b) {
        try {
            return date(a).equals(date(b));
        } catch (RuntimeException e) {
            return false;
        }
    }

    static LocalDate date(String text) {
        String[] parts = text.trim().split("-");
        return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static List<Map<String, String>> table(String file) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(DIR + file), StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) continue;
            String[] cells = line.split("\t");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) row.put(header[i], cells[i]);
            rows.add(row);
        }
        return rows;
    }

    static String json(Map<String, String> row, String... keys) {
        List<String> fields = new ArrayList<>();
        for (String key : keys) {
            String value = row.getOrDefault(key, "");
            fields.add("\"" + key + "\":" + (value.matches("-?\\d{1,9}") ? value : "\"" + escape(value) + "\""));
        }
        return "{" + String.join(",", fields) + "}";
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    static SSLContext sslContext() throws Exception {
        File store = new File(DIR + "backend.p12");
        if (!store.exists()) {
            StringBuilder san = new StringBuilder("ip:127.0.0.1");
            for (String line : Files.readAllLines(Paths.get("stubs/hosts"))) {
                String[] names = line.trim().split("\\s+");
                for (int i = 1; i < names.length; i++) san.append(",dns:").append(names[i]);
            }
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=backend",
                    "-ext", "SAN=" + san, "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
