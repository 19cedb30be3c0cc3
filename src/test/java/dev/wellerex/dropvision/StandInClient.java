/*
 * Runs the client in a separate JVM for each call and returns what it printed. playIn builds a
 * java command on target/classes plus the classpath listed in target/classpath.txt, writes the
 * script lines to the child's standard input and collects its standard output into a Run. keys
 * lazily creates one key store and hosts file that every run in this JVM shares, and points the
 * child's name lookup and TLS trust at them. play and playWithConfig only prepare a fresh config
 * directory before delegating to playIn.
 */
package dev.wellerex.dropvision;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays typed lines in the stand-in client the way ./start does (the stand-in web APIs included,
 * reached through the same JVM settings) and returns what the player saw.
 */
public final class StandInClient {
    /**
     * Cached directory from keys(); null until the first run, or after a failed keytool call.
     */
    private static Path keys;

    private StandInClient() {
    }

    /**
     * Both queries scan the whole captured output, so shows can match across line breaks when the
     * text holds \n.
     */
    public record Run(String output, Path configDir) {
        public boolean shows(String text) {
            return output.contains(text);
        }

        /**
         * Returns whole lines, prefix included, in output order.
         */
        public List<String> lines(String prefix) {
            return output.lines().filter(line -> line.startsWith(prefix)).toList();
        }
    }

    public static Run play(String... lines) throws IOException, InterruptedException {
        return playWithConfig(null, lines);
    }

    /** A non-null configJson is written as dropvision.json before the client starts. */
    public static Run playWithConfig(String configJson, String... lines) throws IOException, InterruptedException {
        // A new temp directory on each call, so runs share saved state only when playIn is given
        // the same directory.
        Path configDir = Files.createTempDirectory("dropvision-run");
        if (configJson != null) Files.writeString(configDir.resolve("dropvision.json"), configJson);
        return playIn(configDir, lines);
    }

    /** Plays in an existing config dir, so a later run sees what an earlier one saved. */
    public static Run playIn(Path configDir, String... lines) throws IOException, InterruptedException {
        Path keyDir = keys();
        String javaBinary = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Throws an IOException when target/classpath.txt is absent.
        String classPath = "target/classes" + File.pathSeparator
                + Files.readString(Path.of("target", "classpath.txt")).trim();
        List<String> command = new ArrayList<>(List.of(javaBinary,
                "-Djdk.net.hosts.file=" + keyDir.resolve("hosts"),
                "-Djavax.net.ssl.trustStore=" + keyDir.resolve("stub.p12"),
                "-Djavax.net.ssl.trustStorePassword=changeit",
                "-Dstandin.webapis=" + keyDir.resolve("stub.p12"),
                "-Dstandin.configDir=" + configDir,
                "-cp", classPath, "standin.Client"));
        // Stderr goes to a file rather than a pipe, so the child cannot stall on a full error pipe
        // while stdout is being read.
        Path errors = Files.createTempFile("dropvision-stderr", ".txt");
        Process process = new ProcessBuilder(command).redirectError(errors.toFile()).start();
        // Closing the stream ends the child's input. The trailing newline makes the last script
        // line complete.
        try (OutputStream input = process.getOutputStream()) {
            input.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reading stdout to its end blocks until the child closes it, so the 120-second limit only
        // bounds the exit after that.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A timeout or a nonzero exit kills the child and fails with both stdout and stderr in the
        // message.
        if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
            process.destroyForcibly();
            throw new AssertionError("stand-in client failed:\n" + output + Files.readString(errors));
        }
        return new Run(output, configDir);
    }

    /**
     * Synchronized so concurrent tests generate the key store only once.
     */
    private static synchronized Path keys() throws IOException, InterruptedException {
        if (keys != null) return keys;
        Path dir = Files.createTempDirectory("dropvision-keys");
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        // Creates an EC key pair on secp256r1 whose certificate lists both API host names as
        // subject alternative names, valid for 30 days and stored as PKCS12.
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "EC",
                "-groupname", "secp256r1", "-validity", "30", "-dname", "CN=api.hypixel.net",
                "-ext", "SAN=dns:api.hypixel.net,dns:sky.coflnet.com", "-storetype", "PKCS12",
                "-keystore", dir.resolve("stub.p12").toString(), "-storepass", "changeit",
                "-keypass", "changeit", "-noprompt").inheritIO().start();
        // The field is set only after success, so a failed call leaves keys null and the next run
        // tries again.
        if (process.waitFor() != 0) throw new IOException("keytool failed");
        Files.writeString(dir.resolve("hosts"), "127.0.0.1 api.hypixel.net sky.coflnet.com localhost\n");
        keys = dir;
        return dir;
    }
}
