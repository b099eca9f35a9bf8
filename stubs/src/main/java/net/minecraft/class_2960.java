// Stand-in for Minecraft 1.21.1's ResourceLocation (Mojang name), written from this mod's calls.
package net.minecraft;

public final class class_2960 {
    private final String namespace, path;

    private class_2960(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]*") || !path.matches("[a-z0-9_.\\-/]*"))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    /** fromNamespaceAndPath */
    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

    /** withDefaultNamespace */
    public static class_2960 method_60656(String path) { return new class_2960("minecraft", path); }

    /** parse: "ns:path" or "path" (namespace minecraft); throws on a bad location. */
    public static class_2960 method_60654(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new class_2960("minecraft", id) : new class_2960(i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1));
    }

    /** tryParse: null on a bad location. */
    public static class_2960 method_12829(String id) {
        try { return id == null ? null : method_60654(id); } catch (IllegalArgumentException e) { return null; }
    }

    /** getNamespace */
    public String method_12836() { return namespace; }

    /** getPath */
    public String method_12832() { return path; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2960 r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
