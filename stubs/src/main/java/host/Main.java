package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Console entry: starts a host on the run directory (first argument, default "run") and runs
 * each line of standard input, printing "> line" and then what the line printed, until EOF.
 */
public final class Main {
    public static void main(String[] args) throws IOException {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        Files.createDirectories(runDir);
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Host host = Host.start(runDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            out.println("> " + line);
            String output = host.run(line);
            if (!output.isEmpty()) {
                out.println(output);
            }
        }
    }
}
