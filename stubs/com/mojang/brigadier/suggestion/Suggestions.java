// Stand-in for Brigadier's Suggestions: the completions offered for a typed line.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;

public class Suggestions {
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = List.copyOf(suggestions);
    }

    public static Suggestions empty() {
        return new Suggestions(List.of());
    }

    /**
     * Brigadier's merge widens each suggestion to one shared range before it removes duplicates
     * and sorts; this stub keeps each start as given.
     */
    public static Suggestions merge(List<Suggestions> all) {
        List<Suggestion> merged = new ArrayList<>();
        for (Suggestions s : all) {
            for (Suggestion suggestion : s.getList()) {
                if (!merged.contains(suggestion)) {
                    merged.add(suggestion);
                }
            }
        }
        merged.sort((a, b) -> a.text().compareToIgnoreCase(b.text()));
        return new Suggestions(merged);
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public boolean isEmpty() {
        return suggestions.isEmpty();
    }
}
