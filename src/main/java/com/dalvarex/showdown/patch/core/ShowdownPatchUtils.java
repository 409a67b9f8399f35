package com.dalvarex.showdown.patch.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class ShowdownPatchUtils {

    private ShowdownPatchUtils() {
    }

    /**
     * Only the first occurrence is replaced; if the target is absent the content comes back
     * unchanged, which lets callers run the same edit twice harmlessly.
     */
    public static String replaceOnce(String content, String target, String replacement) {
        int index = content.indexOf(target);
        if (index < 0) {
            return content;
        }
        return content.substring(0, index)
                + replacement
                + content.substring(index + target.length());
    }

    /**
     * Keeps the source map comment as the file's last line by putting the patch block before it.
     * Example: "a\n//# sourceMappingURL=x" becomes "a\n\nBLOCK\n\n//# sourceMappingURL=x".
     */
    public static String insertBeforeSourceMap(String content, String patchBlock) {
        String anchor = "\n//# sourceMappingURL=";
        // The last match is used so an earlier occurrence inside the code is not taken as the
        // anchor.
        int index = content.lastIndexOf(anchor);

        String normalizedPatch = "\n\n" + patchBlock.strip() + "\n";

        if (index < 0) {
            // With no source map comment the block is simply appended.
            return content.stripTrailing() + normalizedPatch;
        }

        return content.substring(0, index).stripTrailing()
                + normalizedPatch
                + content.substring(index);
    }

    /**
     * The first backup is never overwritten, so it keeps the file as it was before any patching.
     */
    public static void backupOnce(Path file) throws IOException {
        Path backup = file.resolveSibling(file.getFileName().toString() + ".bossbak");
        if (Files.exists(backup)) {
            return;
        }
        Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
    }

    public static String read(Path path) throws IOException {
        return Files.readString(path, StandardCharsets.UTF_8);
    }

    public static void write(Path path, String content) throws IOException {
        Files.writeString(path, content, StandardCharsets.UTF_8);
    }

    /**
     * Removes every startMarker..endMarker block along with the line breaks after it, so
     * reapplying a patch does not pile up blank lines; the line breaks before it stay, so the text
     * after the block is not joined onto the line before it. A start marker with no end after it
     * stops the loop and leaves that text in place.
     */
    public static String stripBlock(String content, String startMarker, String endMarker) {
        String result = content;

        while (true) {
            int start = result.indexOf(startMarker);
            if (start < 0) {
                return result;
            }

            int end = result.indexOf(endMarker, start);
            if (end < 0) {
                return result;
            }

            end += endMarker.length();

            int removeEnd = end;
            while (removeEnd < result.length()) {
                char c = result.charAt(removeEnd);
                if (c == '\n' || c == '\r') {
                    removeEnd++;
                    continue;
                }
                break;
            }

            result = result.substring(0, start) + result.substring(removeEnd);
        }
    }

}
