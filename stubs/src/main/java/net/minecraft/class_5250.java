// Stand-in for Minecraft 1.21.1's MutableComponent (Mojang name), written from this mod's calls: literal or
// translatable contents, a style and appended siblings. Translations come from every
// assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    final String text, key, fallback;
    final Object[] args;
    class_2583 style = class_2583.field_24360;
    final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text, String key, String fallback, Object[] args) {
        this.text = text; this.key = key; this.fallback = fallback; this.args = args;
    }

    /** append(Component) */
    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }

    /** append(String) */
    public class_5250 method_27693(String s) { return method_10852(class_2561.method_43470(s)); }

    /** withStyle(UnaryOperator<Style>) */
    public class_5250 method_27694(UnaryOperator<class_2583> op) { style = op.apply(style); return this; }

    /** copy: same contents and style, siblings copied too. */
    @Override public class_5250 method_27661() {
        class_5250 c = new class_5250(text, key, fallback, args);
        c.style = style;
        for (class_2561 s : siblings) c.siblings.add(s.method_27661());
        return c;
    }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(key == null ? text : translate());
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    /**
     * Plain text here; the game's toString gives a debug form naming the contents, style and
     * siblings.
     */
    @Override public String toString() { return getString(); }

    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    /** The key's text with %s, %d and %1$s replaced by the arguments; the fallback or key when no file has it. */
    private String translate() {
        String pattern = lang().get(key);
        if (pattern == null) return fallback != null ? fallback : key;
        // Here any letter after % takes an argument, and an index out of range stays as written.
        // The game accepts only %s and %% and treats anything else as a format error.
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder b = new StringBuilder();
        int next = 0, last = 0;
        while (m.find()) {
            b.append(pattern, last, m.start());
            last = m.end();
            if ("%".equals(m.group(2))) { b.append('%'); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (i >= 0 && i < args.length) b.append(args[i] instanceof class_2561 c ? c.getString() : String.valueOf(args[i]));
            else b.append(m.group());
        }
        return b.append(pattern.substring(last)).toString();
    }

    private static Map<String, String> lang;

    /** Loads every assets/<namespace>/lang/en_us.json on the class path once (later files win on a clash). */
    static synchronized Map<String, String> lang() {
        if (lang != null) return lang;
        Map<String, String> map = new HashMap<>();
        try {
            ClassLoader cl = class_5250.class.getClassLoader();
            List<URL> files = new ArrayList<>();
            for (Enumeration<URL> e = cl.getResources("assets"); e.hasMoreElements(); ) {
                URL root = e.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] namespaces = new File(root.toURI()).listFiles();
                    if (namespaces != null) for (File ns : namespaces) {
                        File f = new File(ns, "lang/en_us.json");
                        if (f.isFile()) files.add(f.toURI().toURL());
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    jar.stream().filter(j -> j.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                        .forEach(j -> {
                        try { files.add(new URL(root.toString().substring(0, root.toString().indexOf("!/") + 2) + j.getName())); }
                        catch (java.net.MalformedURLException ex) { throw new RuntimeException(ex); }
                    });
                }
            }
            for (URL f : files) {
                try (Reader r = new InputStreamReader(f.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject o = new Gson().fromJson(r, JsonObject.class);
                    if (o != null) o.entrySet().forEach(en -> map.put(en.getKey(), en.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            System.err.println("[stand-in] Could not read language files: " + e);
        }
        return lang = map;
    }
}
