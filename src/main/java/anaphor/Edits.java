package anaphor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Replacements in a text, each on one line, and the way back from the new text's offsets to
 * the old one's.
 */
final class Edits {
    private record Edit(int start, int end, int rank, String text) {
    }

    private final List<Edit> edits = new ArrayList<>();
    /** For each edit applied: its start and end in the old text, then in the new one. */
    private final List<int[]> applied = new ArrayList<>();

    /**
     * Replaces the text from start to end; of the edits at one offset, the lower rank comes first.
     */
    void add(int start, int end, int rank, String text) {
        edits.add(new Edit(start, end, rank, text));
    }

    String apply(String text) {
        edits.sort(Comparator.comparingInt(Edit::start).thenComparingInt(Edit::rank));
        StringBuilder out = new StringBuilder();
        int at = 0;
        for (Edit edit : edits) {
            out.append(text, at, edit.start);
            int start = out.length();
            out.append(edit.text);
            applied.add(new int[] {edit.start, edit.end, start, out.length()});
            at = edit.end;
        }
        return out.append(text.substring(at)).toString();
    }

    /**
     * The old text's offset for one of the new text; inside an edit's text, the edit's start.
     */
    int map(int offset) {
        int[] last = null;
        for (int[] edit : applied) {
            if (offset < edit[2]) {
                break;
            }
            if (offset < edit[3]) {
                return edit[0];
            }
            last = edit;
        }
        return last == null ? offset : last[1] + offset - last[3];
    }
}
