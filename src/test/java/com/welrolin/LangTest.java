/*
 * Checks the mod's language entries against its code. It collects every welrolin. key written as a
 * string literal under src/main/java, adds the category and role keys built at runtime, and fails
 * if any of them lacks a translation. It then renders each method_43469 call that names a literal
 * key, using numbered marker arguments, to catch translations that drop an argument or keep a
 * placeholder. Finally it pins two complete English sentences.
 */
package com.welrolin;

import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class LangTest {
    /**
     * The last character cannot be a dot, so a prefix literal such as welrolin.role. is never
     * collected; that is why the category and role keys are added by hand below.
     */
    private static final Pattern KEY = Pattern.compile("\"(welrolin\\.[A-Za-z0-9_.]*[A-Za-z0-9_])\"");
    private static final Pattern WITH_ARGS = Pattern.compile("method_43469\\(\\s*\"(welrolin\\.[A-Za-z0-9_.]+)\"");

    @Test
    void everyKeyTheCodeNamesHasItsWords() throws Exception {
        List<String> sources;
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            sources = files.filter(f -> f.toString().endsWith(".java")).map(f -> {
                try { return Files.readString(f); } catch (Exception e) { throw new RuntimeException(e); }
            }).collect(Collectors.toList());
        }
        Set<String> keys = new TreeSet<>();
        for (String src : sources) for (Matcher m = KEY.matcher(src); m.find(); ) keys.add(m.group(1));
        for (String c : List.of("all", "weapons", "armor", "tools", "resources", "blocks", "uncategorized")) keys.add("welrolin.category." + c);
        for (String r : List.of("server_buys", "server_sells", "buyer", "seller")) keys.add("welrolin.role." + r);
        // If the walk found no sources, only the eleven hand-added keys would remain, so this also
        // proves the scan read real files.
        assertTrue(keys.size() > 200, "keys found: " + keys.size());

        // A key whose rendered text comes back identical to the key counts as untranslated.
        List<String> missing = keys.stream().filter(k -> class_2561.method_43471(k).getString().equals(k)).collect(Collectors.toList());
        assertEquals(List.of(), missing);

        // Every call site that gives arguments: each argument shows, and no placeholder is left.
        List<String> bad = new ArrayList<>();
        for (String src : sources) {
            for (Matcher m = WITH_ARGS.matcher(src); m.find(); ) {
                int n = countArgs(src, m.end());
                Object[] args = new Object[n];
                // Markers are distinct per position, so a dropped argument is reported by its
                // index, for example <a1> for the second.
                for (int i = 0; i < n; i++) args[i] = "<a" + i + ">";
                String text = class_2561.method_43469(m.group(1), args).getString();
                for (Object a : args) if (!text.contains((String) a)) bad.add(m.group(1) + " drops " + a + ": " + text);
                if (text.contains("%")) bad.add(m.group(1) + " keeps a placeholder: " + text);
            }
        }
        assertEquals(List.of(), bad);

        assertEquals("Backed up the Auction House data of Bob (2024-01-02_03-04-05).",
            class_2561.method_43469("welrolin.msg.backup_success", "Bob", "2024-01-02_03-04-05").getString());
        assertEquals("Buy order placed: 3 x Public at 7 c each.", class_2561.method_43469("welrolin.msg.buy_order_success",
            3, class_2561.method_43471("welrolin.gui.public"), 7L, "c").getString());
    }

    /** The number of top-level arguments after the key, from just past the key's closing quote. */
    private static int countArgs(String src, int i) {
        // Commas at depth 0 separate arguments, and the first unmatched closing bracket ends the
        // call. For ("k", name, f(a, b)) the walk counts the comma before name and the one before
        // f, skips the one inside f, and returns 2. With no arguments the first ')' returns 0.
        int depth = 0, n = 0;
        for (; ; i++) {
            char c = src.charAt(i);
            if (c == '"') {
                // An escaped character is stepped over, so a backslash-quote does not end the
                // literal, and commas or brackets inside quotes are never counted.
                for (i++; src.charAt(i) != '"'; i++) if (src.charAt(i) == '\\') i++;
            } else if (c == '\'') {
                for (i++; src.charAt(i) != '\''; i++) if (src.charAt(i) == '\\') i++;
            } else if (c == '(' || c == '[' || c == '{') depth++;
            else if (c == ')' || c == ']' || c == '}') {
                if (depth-- == 0) return n;
            } else if (c == ',' && depth == 0) n++;
        }
    }
}
