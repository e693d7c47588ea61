/*
 * Starts one shell process and writes each command to its standard input as a line, followed by
 * exit. It then collects everything the shell prints and its exit status. Standard output is read
 * on the calling thread and standard error on a second thread, and the call blocks until the shell
 * ends and both reads finish. The process is destroyed on every path out. IO and interrupt
 * failures come back as a -1 result with the exception message as output.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs commands one after another in one shell ("su" when isRoot, else "sh").
 */
public class ShellUtils {

    public static class CommandResult {
        /** The shell's exit code, or -1 when the shell could not be run. */
        public final int result;
        /** What the commands printed, standard output then standard error. */
        public final String output;

        public CommandResult(int result, String output) {
            this.result = result;
            this.output = output;
        }
    }

    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        // Null or empty input returns -1 with null output and never starts a shell.
        if (commands == null || commands.length == 0) {
            return new CommandResult(-1, null);
        }
        Process process = null;
        try {
            process = new ProcessBuilder(isRoot ? "su" : "sh").start();
            final Process p = process;
            final ByteArrayOutputStream err = new ByteArrayOutputStream();
            // Standard error is drained on its own thread so a full pipe cannot stall the shell.
            Thread errReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    copy(p.getErrorStream(), err);
                }
            });
            errReader.start();
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped and the rest are written in order.
                if (command == null) {
                    continue;
                }
                os.write(command.getBytes());
                os.writeBytes("\n");
            }
            // The trailing exit ends the shell after the last command, so the stdout read below
            // reaches end of stream instead of blocking.
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(process.getInputStream(), out);
            // waitFor comes after the full stdout read, so the exit code is taken once all output
            // is in.
            int result = process.waitFor();
            // Joining the reader makes err complete before its contents are used.
            errReader.join();
            // The streams are concatenated, not interleaved: "a" on stdout and "b" on stderr give
            // "ab".
            return new CommandResult(result, out.toString() + err.toString());
        } catch (IOException e) {
            return new CommandResult(-1, String.valueOf(e.getMessage()));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return new CommandResult(-1, String.valueOf(e.getMessage()));
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        byte[] buf = new byte[1024];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException ignored) {
            // stream closed
        }
    }
}
