// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses typed lines, runs them and suggests completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs a parsed line. Unread input gives the error of the one branch that failed, or "Unknown
     * command" / "Incorrect argument for command"; a line that stops on a node without a command gives
     * "Unknown or incomplete command".
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (parse.getContext().getRange().isEmpty()) {
                throw CommandSyntaxException.at(parse.getReader(), "Unknown command");
            }
            throw CommandSyntaxException.at(parse.getReader(), "Incorrect argument for command");
        }
        String command = parse.getReader().getString();
        CommandContext<S> context = parse.getContext().build(command);
        if (context.getCommand() == null) {
            throw CommandSyntaxException.at(parse.getReader(), "Unknown or incomplete command");
        }
        // Unlike Brigadier, redirects and forks are never followed and no result consumer is
        // called: the one command of the built context runs, and its return value is the result.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        return parseNodes(root, reader, new CommandContextBuilder<>(source, root, reader.getCursor()));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();

        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) {
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader.getString());
            reader.setCursor(cursor);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException ex) {
                errors.put(child, ex);
                continue;
            }
            context.withCommand(child.getCommand());
            // Unlike Brigadier, there is no redirect case here. A child is descended into only
            // when a separator and at least one more character remain.
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }

        if (!potentials.isEmpty()) {
            ParseResults<S> best = potentials.get(0);
            for (ParseResults<S> candidate : potentials) {
                boolean candidateDone = !candidate.getReader().canRead();
                boolean bestDone = !best.getReader().canRead();
                if (candidateDone && !bestDone
                        || candidateDone == bestDone && candidate.getExceptions().size() < best.getExceptions().size()) {
                    best = candidate;
                }
            }
            return best;
        }
        StringReader rest = new StringReader(originalReader.getString());
        rest.setCursor(cursor);
        return new ParseResults<>(contextSoFar, rest, errors);
    }

    /**
     * Completions for the last word of the line: the children of the node that the words before it
     * reach, filtered by their requirements (literals by prefix, arguments by their suggestion
     * provider or type).
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier's own method takes ParseResults and a cursor. This one takes the raw line,
        // reparses the text before the last space, and suggests only for the text after it. For
        // "pokegive Pika", start is 9, the index just after the space at 8.
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> parent = root;
        CommandContextBuilder<S> contextBuilder = new CommandContextBuilder<>(source, root, 0);
        if (start > 0) {
            ParseResults<S> prefix = parse(input.substring(0, start - 1), source);
            if (prefix.getReader().canRead() || prefix.getContext().getNodes().isEmpty()) {
                return CompletableFuture.completedFuture(Suggestions.empty());
            }
            List<ParsedCommandNode<S>> nodes = prefix.getContext().getNodes();
            parent = nodes.get(nodes.size() - 1).getNode();
            contextBuilder = prefix.getContext();
        }
        CommandContext<S> context = contextBuilder.build(input);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                all.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join());
            } catch (CommandSyntaxException ignored) {
                // a provider that fails offers nothing
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(all));
    }
}
