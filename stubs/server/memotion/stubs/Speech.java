/*
 * Stand-in for the speech recognition service (www.google.com/speech-api): the posted FLAC is
 * resampled to 16 kHz with sox and recognised by Debian's pocketsphinx, answered in the service's
 * JSON form; status 5 when nothing was recognised.
 */
package memotion.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Recognises speech locally with pocketsphinx instead of calling the web service.
 */
final class Speech {

    static synchronized String recognise(byte[] flac) throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("speech").toFile();
        File in = new File(dir, "in.flac");
        File wav = new File(dir, "in.wav");
        File text = new File(dir, "out.txt");
        try {
            Files.write(in.toPath(), flac);
            run(new ProcessBuilder("sox", in.getPath(), "-r", "16000", "-c", "1", "-b", "16", wav.getPath()), null);
            run(new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null"), text);
            String utterance = new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).trim().replaceAll("\\s+", " ");
            if (utterance.isEmpty()) {
                return "{\"status\":5,\"id\":\"\",\"hypotheses\":[]}";
            }
            // Confidence is fixed at 0.5 and the id is left empty, unlike the service, which
            // reports a confidence for its best hypothesis.
            return "{\"status\":0,\"id\":\"\",\"hypotheses\":[{\"utterance\":\"" + utterance.replace("\"", "\\\"")
                    + "\",\"confidence\":0.5}]}";
        } finally {
            for (File f : dir.listFiles()) f.delete();
            dir.delete();
        }
    }

    private static void run(ProcessBuilder command, File output) throws IOException, InterruptedException {
        command.redirectErrorStream(output == null);
        if (output != null) {
            command.redirectOutput(output);
            command.redirectError(ProcessBuilder.Redirect.DISCARD);
        } else {
            command.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        }
        Process process = command.start();
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IOException(command.command().get(0) + " timed out");
        }
    }
}
