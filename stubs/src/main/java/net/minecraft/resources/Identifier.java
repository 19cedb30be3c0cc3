// Stand-in for Minecraft's Identifier: a namespace:path pair.
package net.minecraft.resources;

public final class Identifier implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!isValidNamespace(namespace) || !isValidPath(path)) {
            // Throws IllegalArgumentException, whereas Minecraft throws its own identifier
            // exception, a RuntimeException that is not an IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        return colon < 0
                ? withDefaultNamespace(text)
                : fromNamespaceAndPath(colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon), text.substring(colon + 1));
    }

    /** Null when the text is not a valid identifier. */
    public static Identifier tryParse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return parse(text);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    /**
     * Null and the empty string fail here; Minecraft checks only the characters, so an empty
     * namespace passes and null throws.
     */
    public static boolean isValidNamespace(String namespace) {
        return namespace != null && !namespace.isEmpty() && namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.'
                || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    public static boolean isValidPath(String path) {
        return path != null && path.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/'
                || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier identifier && namespace.equals(identifier.namespace) && path.equals(identifier.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(Identifier other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
