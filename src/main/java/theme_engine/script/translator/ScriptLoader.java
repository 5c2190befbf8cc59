/*
 * Reads a theme's script markup and expands it in a string buffer. A named <Script> tag pulls in a
 * file from the theme folder, and each CDATA block is translated line by line through
 * ScriptTranslator, with the translated copy inserted after the original. Problems are recorded in
 * the shared ScriptContext, whose error flag stops the scan, and the expanded text comes back as a
 * UTF-8 byte stream.
 */
package theme_engine.script.translator;

import theme_engine.script.ScriptContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScriptLoader {

    static final int BUFFER_SIZE = 4096;

    /**
     * Inlines external &lt;Script name="..."&gt; files and normalizes CDATA sections into the
     * buffer, repeating until none remain. Returns UTF-8 bytes, or null on failure. Always closes
     * in.
     */
    public static InputStream loadScript(InputStream in, String path) {
        String script;
        StringBuffer buffer;
        int bufferPos;
        try {
            script = readStream(in);
            buffer = new StringBuffer(script);
            bufferPos = 0;
            // The translator's declared-variable set starts empty for each load.
            ScriptTranslator.declaredVars.clear();

            //look for another script file.
            while (true) {
                // Each outer pass splices in at most one external file; the outer loop ends only
                // through a return.
                int subScriptStart = -1;
                int subScriptEnd = -1;
                StringBuffer translated;
                InputStream inputStream = null;
                File subFile = null;
                // Scans forward from bufferPos; if an error is already recorded, the scan is
                // skipped and the buffer is returned as it stands.
                while (!ScriptContext.getInstance().hasError()) {
                    subScriptStart = buffer.indexOf("<Script", bufferPos);
                    subScriptEnd = buffer.indexOf(">", subScriptStart);
                    if (subScriptStart == -1 || subScriptEnd == -1) {
                        break;
                    }
                    String subFileHead = buffer.substring(subScriptStart, subScriptEnd);
                    subFileHead = subFileHead.trim();
                    // The file name is the text between the first two double quotes of the tag
                    // head, resolved under path/theme.
                    if (subFileHead.contains("name")) {
                        int subNameStart = subFileHead.indexOf("\"") + 1;
                        int subNameEnd = subFileHead.indexOf("\"", subNameStart);
                        String subFileName = subFileHead.substring(subNameStart, subNameEnd);
                        subFileName = path + "/theme/" + subFileName.trim();
                        File candidate = new File(subFileName);
                        // Canonical paths resolve "..", so with path "/p" the name "../x.js"
                        // becomes "/p/x.js", which lies outside "/p/theme/", and the tag is passed
                        // over.
                        if (!isInsideFolder(new File(path + "/theme"), candidate)) {
                            bufferPos = subScriptEnd;
                            continue;
                        }
                        subFile = candidate;
                        break;
                    }
                    // Reached only for a <Script tag without a name; both CDATA markers are
                    // searched from bufferPos, not from the tag.
                    subScriptStart = buffer.indexOf("<![CDATA[", bufferPos);
                    subScriptEnd = buffer.indexOf("]]>", bufferPos);
                    if (subScriptStart == -1 || subScriptEnd == -1) {
                        break;
                    }
                    subScriptStart += "<![CDATA[".length();
                    translated = normalizeLines(buffer.substring(subScriptStart, subScriptEnd));
                    // The translated text goes right after the 3-character "]]>".
                    buffer.insert(subScriptEnd + 3, translated.toString());
                    // Non-empty translated text ends in "\r\n", so with "]]>" at 100 and 50
                    // characters inserted at 103 to 152, the scan resumes at 151, on that final
                    // line break.
                    bufferPos = subScriptEnd + 1 + translated.length();
                }

                // 没有外部脚本文件需要读取，返回处理后的内容
                if (subFile == null) {
                    return new ByteArrayInputStream(buffer.toString().getBytes("UTF-8"));
                }

                try {
                    inputStream = new FileInputStream(subFile);
                    translated = normalizeLines(readStream(inputStream));
                    // A self-closing tag, with "/" before ">", gets the file text right after ">";
                    // otherwise it goes after the next "</Script>". For example, ">" at 40 and 20
                    // characters inserted at 41 put bufferPos at 61, just past them.
                    if (buffer.substring(subScriptEnd - 1, subScriptEnd).equals("/")) {
                        subScriptStart = subScriptEnd + 1;
                    } else {
                        subScriptEnd = buffer.indexOf("</Script>", subScriptStart);
                        subScriptStart = subScriptEnd + "</Script>".length();
                    }
                    buffer.insert(subScriptStart, translated.toString());
                    bufferPos = subScriptEnd + 1 + translated.length();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A sub file that cannot be read is skipped, so its tag is not found again.
                    bufferPos = subScriptEnd;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, including a null from normalizeLines or an IOException from path
            // resolution, makes the whole load return null.
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The trailing separator keeps "/p/themes/a" from counting as inside "/p/theme", and the
     * folder is not inside itself.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    /**
     * Collects every byte before decoding once as UTF-8, so a character split across 4096-byte
     * reads still decodes; the stream is left open.
     */
    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[BUFFER_SIZE];
        while (true) {
            int read = in.read(bytes, 0, BUFFER_SIZE);
            if (read == -1)
                break;
            outputStream.write(bytes, 0, read);
        }
        return new String(outputStream.toByteArray(), "UTF-8");

    }

    /**
     * Splits on "\n" and trims each line, which also drops a trailing "\r", and translates it with
     * its 0-based index in this chunk. Blank results are dropped and kept lines end in "\r\n";
     * returns null once any error is recorded.
     */
    private static StringBuffer normalizeLines(String script) {
        String lines[] = script.split("\n");
        StringBuffer translated = new StringBuffer("");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            String formattedLine = ScriptTranslator.translateLine(line, i);
            if (ScriptContext.getInstance().hasError())
                return null;
            if (!formattedLine.equals("")) {
                translated.append(formattedLine);
                translated.append("\r\n");
            }
        }

        //未用"{"和"}"包住的function或判断语句视为语法错误
        if (ScriptContext.getInstance().hasPendingFunction()) {
            // lines[errorLine] treats the recorded line as an index into this chunk; an unclosed
            // function is reported before any open bracket, and either one sets the error flag.
            int errorLine = ScriptContext.getInstance().getPendingLine();
            ScriptContext.getInstance().addErrorAt(
                    ScriptContext.BIN_SCRIPT,
                    ScriptContext.SYNTAX_ERROR,
                    errorLine,
                    lines[errorLine],
                    ScriptContext.FUNCTION_BRACE_MSG
            );
            ScriptContext.getInstance().setError();
            return null;
        }

        if (ScriptContext.getInstance().hasBrackets()) {
            int errorLine = ScriptContext.getInstance().peekBracket();
            ScriptContext.getInstance().addErrorAt(
                    ScriptContext.BIN_SCRIPT,
                    ScriptContext.SYNTAX_ERROR,
                    errorLine,
                    lines[errorLine],
                    ScriptContext.JUDGEMENT_BRACE_MSG
            );
            ScriptContext.getInstance().setError();
            return null;
        }
        return translated;
    }
}
