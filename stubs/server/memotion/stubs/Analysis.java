/*
 * Stand-in for the emotion analysis service (beta.beyondverbal.com; no served package analyses
 * emotion): a recording session is started, its audio uploaded as gzip, then analysed. Each
 * analysis request processes ten more seconds of audio, after a first answer of "Processing";
 * once all is processed the answer is "Done" with one segment per ten seconds, its values
 * computed from that audio's loudness.
 * Votes are accepted for a known recording.
 */
package memotion.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Imitates the emotion analysis service without analysing emotion. The mood, composite mood,
 * temper and both meters of each ten-second segment come only from the loudness of that segment's
 * samples, so the same audio always gives the same answer.
 */
final class Analysis {

    static final String BASE = "https://beta.beyondverbal.com/v1/recording/";
    private static final int SAMPLE_RATE = 8000;
    private static final int SEGMENT_SECONDS = 10;
    private static final String[] GROUPS = { "Sad", "Calm", "Content", "Passionate", "Angry" };
    private static final String[] COMPOSITES = { "Loneliness", "Thoughtfulness", "Friendliness", "Enthusiasm", "Hostility" };

    private static final class Session {
        short[] samples = new short[0];
        int analysisRequests;
        int votes;
    }

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<String, Session>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);
    private static final Pattern RECORDING = Pattern.compile("/v1/recording/(r\\d+)(/analysis|/vote)?");

    static void handle(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws IOException {
        if (path.equals("/v1/recording/start")) {
            String id = "r" + NEXT.getAndIncrement();
            SESSIONS.put(id, new Session());
            WebStandIn.send(exchange, 200, "application/json", "{\"status\":\"success\",\"recordingId\":\"" + id
                    + "\",\"followupActions\":{\"upStream\":\"" + BASE + id + "\",\"analysis\":\"" + BASE + id + "/analysis\"}}");
            return;
        }
        Matcher m = RECORDING.matcher(path);
        Session session = m.matches() ? SESSIONS.get(m.group(1)) : null;
        if (session == null) {
            WebStandIn.send(exchange, 404, "application/json", "{\"status\":\"failure\",\"reason\":\"unknown recording\"}");
        } else if (m.group(2) == null) {
            session.samples = pcm(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes());
            WebStandIn.send(exchange, 200, "application/json", "{\"status\":\"success\"}");
        } else if (m.group(2).equals("/analysis")) {
            WebStandIn.send(exchange, 200, "application/json", analysis(m.group(1), session));
        } else {
            boolean valid = new String(body, "UTF-8").matches("(?s).*\"voteScore\"\\s*:\\s*\"?[0-5](\\.5)?\"?.*");
            if (valid) session.votes++;
            WebStandIn.send(exchange, 200, "application/json", "{\"status\":\"" + (valid ? "success" : "failure") + "\"}");
        }
    }

    private static synchronized String analysis(String id, Session session) {
        int requests = session.analysisRequests++;
        double seconds = session.samples.length / (double) SAMPLE_RATE;
        // The "Done" status follows a fixed count of polls, not real processing time. The first
        // analysis request always answers Processing, even for empty audio. Request n, counting
        // from 0, answers Done once n times ten seconds covers the recording, so 25 s of audio is
        // Done on the fourth request.
        boolean done = requests > 0 && requests * SEGMENT_SECONDS >= seconds;
        StringBuilder json = new StringBuilder("{\"status\":\"success\",\"followupActions\":{\"analysis\":\"")
                .append(BASE).append(id).append("/analysis\",\"vote\":\"").append(BASE).append(id)
                .append("/vote?api_key=\"},\"result\":{\"sessionStatus\":\"").append(done ? "Done" : "Processing").append('"');
        if (done) {
            json.append(",\"analysisSegments\":[");
            int perSegment = SAMPLE_RATE * SEGMENT_SECONDS;
            for (int start = 0; start < session.samples.length; start += perSegment) {
                int end = Math.min(session.samples.length, start + perSegment);
                if (start > 0) json.append(',');
                json.append(segment(session.samples, start, end));
            }
            json.append(']');
        }
        return json.append("}}").toString();
    }

    /** One segment: loudness (RMS) sets mood and temper, its variation over 100 ms frames composure. */
    static String segment(short[] samples, int start, int end) {
        double rms = rms(samples, start, end);
        int frame = SAMPLE_RATE / 10, frames = 0;
        double sum = 0, sumSquares = 0;
        for (int f = start; f + frame <= end; f += frame) {
            double r = rms(samples, f, f + frame);
            sum += r;
            sumSquares += r * r;
            frames++;
        }
        double mean = frames == 0 ? 0 : sum / frames;
        double variation = mean == 0 ? 0 : Math.sqrt(Math.max(0, sumSquares / frames - mean * mean)) / mean;
        int level = (int) Math.min(4, rms / 2000);
        int spread = (int) Math.min(4, variation * 5);
        String temper = rms < 2000 ? "low" : rms < 6000 ? "med" : "high";
        return String.format(Locale.US, "{\"offset\":\"%d\",\"duration\":\"%d\",\"analysis\":{"
                + "\"MoodGroup\":{\"value\":{\"Primary\":\"%s\",\"Secondary\":\"%s\"}},"
                + "\"CompositMood\":{\"value\":{\"Primary\":\"%s\",\"Secondary\":\"%s\"}},"
                + "\"TemperValue\":{\"value\":\"%s\"},\"TemperMeter\":{\"value\":\"%d\"},\"ComposureMeter\":{\"value\":\"%d\"}}}",
                start * 1000L / SAMPLE_RATE, (end - start) * 1000L / SAMPLE_RATE,
                GROUPS[level], GROUPS[spread], COMPOSITES[level], COMPOSITES[spread],
                temper, Math.round(Math.min(100, rms * 100 / 8000)), Math.round(Math.min(100, variation * 100)));
    }

    private static double rms(short[] samples, int start, int end) {
        double sum = 0;
        for (int i = start; i < end; i++) sum += samples[i] * (double) samples[i];
        return end > start ? Math.sqrt(sum / (end - start)) : 0;
    }

    /** The 16-bit little-endian samples after a 44-byte WAV header. */
    static short[] pcm(byte[] wav) {
        int count = Math.max(0, (wav.length - 44) / 2);
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            samples[i] = (short) ((wav[44 + 2 * i] & 0xFF) | (wav[45 + 2 * i] << 8));
        }
        return samples;
    }
}
