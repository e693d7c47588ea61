package com.vallemex.advertsdk.core;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellExecutor {
    public static final String ELEVATED_SHELL = StringDecoder.decode("", "");
    public static final String NORMAL_SHELL = StringDecoder.decode("", "");
    public static final String TERMINATE_COMMAND = StringDecoder.decode("", "");

    public static synchronized CommandResult execCommand(final String command, final boolean elevated) {
        int result = -1;
        DataOutputStream dos = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(elevated ? ELEVATED_SHELL : NORMAL_SHELL);
            dos = new DataOutputStream(process.getOutputStream());
            if (command != null) {
                dos.write(command.getBytes());
                dos.writeBytes("\n");
                dos.flush();
            }

            dos.writeBytes(TERMINATE_COMMAND);
            dos.flush();
            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = successResult.readLine()) != null) successMsg.append(line);
            while ((line = errorResult.readLine()) != null) errorMsg.append(line);
            result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null) dos.close();
                if (successResult != null) successResult.close();
                if (errorResult != null) errorResult.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) process.destroy();
        }
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }

    public static class CommandResult {
        public int exitCode;
        public String successMsg;
        public String errorMsg;

        public CommandResult(final int anExitCode, final String anSuccessMsg, final String anErrorMsg) {
            super();
            this.exitCode = anExitCode;
            this.successMsg = anSuccessMsg;
            this.errorMsg = anErrorMsg;
        }

        @Override
        public String toString() {
            return StringDecoder.decode("", "") + exitCode + StringDecoder.decode("", "") + successMsg + "'" + StringDecoder.decode("", "") + errorMsg + "'}";
        }
    }
}
