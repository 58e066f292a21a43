/*
 * Runs shell commands through a child sh or su process, and reads whole text files into strings.
 * runCommand wraps a single command for runCommands, which feeds every command to the shell's
 * stdin, ends with exit, and optionally collects stdout and stderr. It packs the exit code and
 * text into a CommandResult. Failures are printed rather than thrown, leaving an exit code of -1
 * and null text for whatever wasn't reached. readFileToString opens a FileReader, delegates to
 * readAllText, and closes the reader itself.
 */
package com.talsaro.sport.common.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;

public class ShellUtil {


    /**
     * 执行一条命令
     * @param needRoot 是否需要root
     */
    public static CommandResult runCommand(String commond, boolean needRoot) {
        // Always asks for output, so the result carries the stdout and stderr text.
        return runCommands(new String[]{commond}, needRoot, true);
    }

    /**
     * 执行命令集
     */
    public static CommandResult runCommands(String[] commands, boolean needRoot, boolean needResponse) {

        if (commands == null || commands.length == 0) {
            // With nothing to run, returns -1 and no output without starting a process.
            return new CommandResult(-1, null, null);
        }

        int result = -1;
        DataOutputStream da = null;
        Process process = null;
        BufferedReader outResult = null;
        StringBuilder commandMsg = null;
        BufferedReader errorResult = null;
        StringBuilder commandErrorMsg = null;
        try {
            // The shell reads commands from stdin, so every string runs as one line of a script
            // inside the same process.
            String command = needRoot ? "su" : "sh";
            process = Runtime.getRuntime().exec(command);
            da = new DataOutputStream(process.getOutputStream());

            for (String c : commands) {
                // Null entries are skipped so the remaining commands still run.
                if (c == null) {
                    continue;
                }
                da.write(c.getBytes());
                da.writeBytes("\n");
                da.flush();
            }

            // 提交命令
            da.writeBytes("exit\n");
            // Flushing pushes the exit line to the shell. Without it, the reads and waitFor below
            // could wait on a shell still expecting input.
            da.flush();

            if (needResponse) {
                commandMsg = new StringBuilder();
                commandErrorMsg = new StringBuilder();

                // Output is read before waiting for the exit, so a full stdout pipe can't stall
                // the shell; lines are appended without separators, so multi-line output comes
                // back joined.
                outResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));

                String line;
                while ((line = outResult.readLine()) != null) {
                    commandMsg.append(line);
                }
                // stderr is read only after stdout reaches end of stream.
                while ((line = errorResult.readLine()) != null) {
                    commandErrorMsg.append(line);
                }

            }

            // 执行
            result = process.waitFor();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                // Streams are closed and the process destroyed on every path, including after an
                // exception.
                StreamUtil.close(da, outResult, errorResult);
                if (process != null) {
                    process.destroy();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // When needResponse is false, both messages are null. exitCode stays -1 if anything threw
        // before waitFor returned.
        return new CommandResult(result, commandMsg == null ? null : commandMsg.toString(),
                commandErrorMsg == null ? null : commandErrorMsg.toString());
    }


    /**
     * 读取文件的全部内容
     * @param path 文件路径, 为空或文件不存在时返回null
     */
    public static String readFileToString(String path) {

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        FileReader reader = null;
        try {
            File file = new File(path);
            // A missing file falls through to the final null, the same result as a read error.
            if (file.exists()) {
                reader = new FileReader(file);
                return readAllText(reader);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String readAllText(Reader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        int len;
        char[] buffer = new char[4096];
        // Reads 4096-char chunks until read returns -1. readAllText leaves the reader open, so the
        // caller must close it.
        while ((len = reader.read(buffer)) >= 0) {
            sb.append(buffer, 0, len);
        }
        return sb.toString();
    }


    /**
     * 命令执行结果
     */
    static public class CommandResult {

        /**
         * Holds the value from waitFor, or -1 when no process ran or an error happened first.
         */
        public int exitCode;

        /**
         * Holds the joined stdout lines, null unless output was requested.
         */
        public String successMsg;

        public String errorMsg;

        public CommandResult(int exitCode, String successMsg, String errorMsg) {
            this.exitCode = exitCode;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }

    }
}
